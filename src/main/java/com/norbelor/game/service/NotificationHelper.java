/*
 * Maps a (type, value) pair from a push or a deep link to a screen. openByType sends "video" to
 * the video player with DataFromEnum.PUSH, "activity" or "challenge" to challenge detail, "user"
 * to a user profile by third id, and "web" to a web page; other types do nothing. Each opener
 * first finishes the calling activity when the application reports more than one activity, then
 * starts the target from it. startHomeWithExtra needs no activity and passes the pair to
 * HomeActivity as extras.
 */
package com.norbelor.game.service;

import android.app.Activity;
import android.content.Intent;

import com.norbelor.game.activity.HomeActivity;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.application.GameApplication;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;

public class NotificationHelper {
    public static void openByType(String type, String value, Activity activity) {
        // A null or finishing activity ends the dispatch, so no screen opens.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if ("video".equals(type)) {
            openVideo(value, activity);
        } else if ("activity".equals(type) || "challenge".equals(type)) {
            openChallenge(value, activity);
        } else if ("user".equals(type)) {
            openUser(value, activity);
        } else if ("web".equals(type)) {
            openWeb(value, activity);
        }
    }
    private static void openUser(String thirdId, Activity activity) {
        UserModel model = new UserModel();
        model.setThirdId(thirdId);
        // With a count of 1 the caller is kept; with 2 or more it is finished. In both cases the
        // caller is still used as the launching context right after finish().
        if (GameApplication.getInstance().getActivityCount() > 1) {
            activity.finish();
        }
        ActivityJumpHelper.startUserProfile(activity, model);
    }
    private static void openChallenge(final String challengeId, Activity activity) {
        final ChallengeModel challengeModel = new ChallengeModel();
        challengeModel.setId(challengeId);

        if (GameApplication.getInstance().getActivityCount() > 1) {
            activity.finish();
        }
        ActivityJumpHelper.startChallengeDetail(activity, challengeModel);
    }
    private static void openVideo(String videoId, Activity activity) {
        VideoModel model = new VideoModel();
        model.setId(videoId);
        if (GameApplication.getInstance().getActivityCount() > 1) {
            activity.finish();
        }
        ActivityJumpHelper.startVideoPlayerFromEnum(activity, DataFromEnum.PUSH, model);
    }

    private static void openWeb(String url, Activity activity) {
        if (GameApplication.getInstance().getActivityCount() > 1) {
            activity.finish();
        }
        ActivityJumpHelper.startWebPage(activity, url);
    }

    /**
     * 跳转到首页，并打开相应的Type 详情
     *
     * @param type
     * @param value
     */
    public static void startHomeWithExtra(String type, String value) {
        Intent intent = new Intent(GameApplication.getInstance().getApplicationContext(), HomeActivity.class);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // HomeActivity reads the pair from the "type" and "value" keys.
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        GameApplication.getInstance().getApplicationContext().startActivity(intent);
    }
}
