/*
 * Static helpers that open the app's screens from any Context. Models for the challenge, user and
 * video screens are not put in the Intent. They are stored in the shared GameVideoFacade under a
 * key read from string resources, while the web address and the video-player options travel as
 * Intent extras. Every video-player entry point ends with the same three extras: the isTop1 flag,
 * a start position in milliseconds and a VideoRelative source. Two checks report login state and
 * whether a context still belongs to a live screen.
 */
package com.norbelor.game.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norbelor.game.R;
import com.norbelor.game.activity.ChallengeDetailActivity;
import com.norbelor.game.activity.LoginActivity;
import com.norbelor.game.activity.UserProfileActivity;
import com.norbelor.game.activity.VideoPlayerActivity;
import com.norbelor.game.activity.WebActivity;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;

public class ActivityJumpHelper {
    /**
     * A failure to start the screen is logged and swallowed rather than thrown.
     */
    public static void startLoginActivity(Context context){
        try{
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }catch (Exception e){
            Log.e("activity", e.getMessage());
        }
    }

    /**
     * Opens the player from position 0 and not as top 1.
     */
    public static void startVideoPlayerFromRelative(Context context, DataFromEnum.VideoRelative relative, VideoModel videoModel){
        startVideoPlayerWithRelative(context, false, 0, relative, videoModel);
    }

    public static void startVideoPlayerFromEnum(Context context, DataFromEnum dataFromEnum, VideoModel videoModel){
        startVideoPlayerWithRelative(context, false, 0, new DataFromEnum.VideoRelative(dataFromEnum), videoModel);
    }

    public static void startChallengeDetail(Context context, ChallengeModel challengeModel){
        Intent intent = new Intent(context, ChallengeDetailActivity.class);
        // The model is stored in the facade before the activity is started.
        GameVideoFacade.shareInstance().putExtra(context.getString(R.string.key_challenge_model), challengeModel);
        context.startActivity(intent);
    }

    public static void startUserProfile(Context context, UserModel userModel){
        Intent intent = new Intent(context, UserProfileActivity.class);
        GameVideoFacade.shareInstance().putExtra(context.getString(R.string.key_user_model), userModel);
        context.startActivity(intent);
    }

    public static void startWebPage(Context context, String urlString){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", urlString);
        context.startActivity(intent);
    }

    /**
     * The three option keys are plain strings, so the code reading them must use exactly the same
     * spelling.
     */
    public static void startVideoPlayerWithRelative(Context context, boolean isTop1, long playMillis, DataFromEnum.VideoRelative videoRelative, VideoModel videoModel){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        GameVideoFacade.shareInstance().putExtra(context.getString(R.string.key_video_model), videoModel);
        intent.putExtra("action.videoplayer.isTop1", isTop1);
        intent.putExtra("action.videoplayer.play.position", playMillis);
        intent.putExtra("action.videoplayer.from", videoRelative);
        context.startActivity(intent);
    }

    /**
     * Same as startVideoPlayerWithRelative, after wrapping the enum in a new VideoRelative.
     */
    public static void startVideoPlayerWithEnum(Context context, boolean isTop1, long playMillis, DataFromEnum dataFromEnum, VideoModel videoModel){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        GameVideoFacade.shareInstance().putExtra(context.getString(R.string.key_video_model), videoModel);
        intent.putExtra("action.videoplayer.isTop1", isTop1);
        intent.putExtra("action.videoplayer.play.position", playMillis);
        intent.putExtra("action.videoplayer.from", new DataFromEnum.VideoRelative(dataFromEnum));
        context.startActivity(intent);
    }
    public static boolean isUserLoggedIn(){
        // Logged in means the facade holds a current user.
        return GameVideoFacade.shareInstance().currentUser != null;
    }

    public static boolean isActivityFinished(Context context){
        // A null context counts as finished, while a Context that is not an Activity, such as the
        // application context, never does.
        return context == null || (context instanceof Activity && ((Activity)context).isFinishing());
    }

}
