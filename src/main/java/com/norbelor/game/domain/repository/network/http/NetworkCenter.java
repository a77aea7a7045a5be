/*
 * Sends the app's REST calls to the game server and turns each reply into a success or failure
 * callback. Each public method checks its inputs, builds query or form parameters, and often adds
 * an "Authentication" header holding the user's token. It then hands the request to sendGet or
 * sendPost, which put HttpConstants.apiBaseUrl in front of the path. Replies reach a
 * BangbangWebApiListener subclass, which reads the JSON envelope ("code", "ts", "result"), updates
 * the shared lastServerTime, and calls handleSuccess or handleFailed. Two server codes also wipe
 * the stored login through clearLoginState.
 */
package com.norbelor.game.domain.repository.network.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.application.GameApplication;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.FeedbackModel;
import com.norbelor.game.data.entity.TagModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.util.Utils;
import com.norbelor.sdk.okhttp.CommonOkHttpClient;
import com.norbelor.sdk.okhttp.exception.OkHttpException;
import com.norbelor.sdk.okhttp.listener.DisposeDataHandle;
import com.norbelor.sdk.okhttp.listener.DisposeDataListener;
import com.norbelor.sdk.okhttp.request.CommonRequest;
import com.norbelor.sdk.okhttp.request.RequestParams;
import com.norbelor.sdk.realm.RealmManager;
import com.norbelor.sdk.util.JLog;
import com.urbanairship.UAirship;

import io.realm.Realm;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCenter {

    // Server timestamp ("ts") taken from the latest response
    public static volatile long lastServerTime = System.currentTimeMillis();

    // Removes the stored logged-in user and asks the user to log in again
    private static void clearLoginState() {
        // Picks the first stored user whose token is non-empty, which is the record for the
        // logged-in account.
        Realm realm = RealmManager.getRealm();
        UserModel userModel = realm.where(UserModel.class).isNotEmpty("token").findFirst();
        if (userModel != null) {
            // A transaction is begun only when none is open, but the commit runs either way, so a
            // transaction a caller already had open is also committed here.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
            userModel.deleteFromRealm();
            realm.commitTransaction();
        }

        // Clears the in-memory user as well, so later reads of currentUser see null even if no
        // stored record was found.
        GameVideoFacade.shareInstance().currentUser = null;

        final Activity activity = GameApplication.getInstance().getCurrentActivity();
        // With no current activity the user data is still cleared, but no dialog is shown.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.error_message_logged_out))
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.button_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the login screen from the same activity the dialog was built
                            // on.
                            ActivityJumpHelper.startLoginActivity(activity);
                        }
                    });
            builder.show();
        }
    }

    /**
     * The URL is the base URL and the path joined with "%s%s", so "/tags" becomes apiBaseUrl +
     * "/tags". Every call in this class passes null for clazz.
     */
    private static void sendGet(String API, RequestParams params, RequestParams headers, BangbangWebApiListener listener, Class<?> clazz) {
        CommonOkHttpClient.get(CommonRequest.createGetRequest(String.format("%s%s", HttpConstants.apiBaseUrl, API), params, headers),
                new DisposeDataHandle(listener, clazz));
    }

    /**
     * Same as sendGet, but builds a POST request, so params travel in the request body.
     */
    private static void sendPost(String API, RequestParams params, RequestParams headers, BangbangWebApiListener listener, Class<?> clazz) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(String.format("%s%s", HttpConstants.apiBaseUrl, API), params, headers),
                new DisposeDataHandle(listener, clazz));
    }

    /**
     * type picks the endpoint: 1 user, 2 tag, 3 video, and 0 or any other value uses the general
     * "/search" (type 7 gives "/search"). A token header is added only when a user is given.
     */
    public static void search(UserModel user, String q, int type, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("q", q);

        String API = null;
        switch (type) {
            case 0:
                API = "/search";
                break;
            case 1:
                API = "/search/user";
                break;
            case 2:
                API = "/search/tag";
                break;
            case 3:
                API = "/search/video";
                break;
            default:
                API = "/search";
                break;
        }

        if (user != null) {
            sendGet(API, params, new RequestParams("Authentication", user.realmGet$token()), listener, null);
        } else {
            sendGet(API, params, null, listener, null);
        }
    }

    public static void getUser(UserModel user, BangbangWebApiListener listener) {
        // There is no guard here, so a null user throws NullPointerException; callers must pass a
        // logged-in user.
        sendGet(String.format("/user/%d", user.getId()), null, new RequestParams("Authentication", user.realmGet$token()), listener, null);
    }

    public static void deleteUser(UserModel user, BangbangWebApiListener listener) {
        // A null user or an empty token fails at once with EMPTY and sends no request; the
        // listener may be null.
        if (user == null || TextUtils.isEmpty(user.realmGet$token())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        // %d puts the numeric user id into the path, for example "/user/12/delete".
        sendPost(String.format("/user/%d/delete", user.getId()), null, new RequestParams("Authentication", user.realmGet$token()), listener, null);
    }

    public static void logout(UserModel user, BangbangWebApiListener listener) {
        // Uses the same local guard as deleteUser, so logout without a token never reaches the
        // server.
        if (user == null || TextUtils.isEmpty(user.realmGet$token())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        sendPost(String.format("/user/%d/logout", user.getId()), null, new RequestParams("Authentication", user.realmGet$token()), listener, null);
    }

    public static void registerUser(UserModel userModel, BangbangWebApiListener listener) {
        // Registration needs only thirdId. The request goes out with no Authentication header,
        // because no token is checked or sent.
        if (userModel == null || TextUtils.isEmpty(userModel.realmGet$thirdId())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("thirdId", userModel.realmGet$thirdId());
        params.put("name", userModel.realmGet$name());
        params.put("email", userModel.realmGet$email());
        params.put("phone", userModel.realmGet$phone());
        params.put("pictureUrl", userModel.realmGet$pictureUrl());
        params.put("source", userModel.realmGet$source());
        // Sends the device time zone ID, for example "Europe/Paris", rather than an offset.
        params.put("timeZone", Calendar.getInstance().getTimeZone().getID());

        params.put("FCMToken", FirebaseInstanceId.getInstance().getToken());
        params.put("channelId", UAirship.shared().getPushManager().getChannelId());
        // The device label joins maker and model with " - ", for example "Acme - X1".
        params.put("deviceID", String.format("%s - %s", Build.MANUFACTURER, Build.MODEL));
        JSONObject json = new JSONObject();
        try {
            json.put("systemVersion", Build.VERSION.RELEASE);
            json.put("appVersion", Utils.getVersionName(GameApplication.getInstance()));
            // extral carries a JSON string such as {"systemVersion":"9","appVersion":"1.2"}. If
            // building it throws, extral is left out and registration is still sent.
            params.put("extral", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendPost("/users", params, null, listener, null);
    }

    public static void updateUser(UserModel userModel, BangbangWebApiListener listener) {
        // Like registerUser, the guard checks thirdId but not the token, so a user without a token
        // still sends a header with that token value.
        if (userModel == null || TextUtils.isEmpty(userModel.realmGet$thirdId())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("thirdId", userModel.realmGet$thirdId());
        params.put("name", userModel.realmGet$name());
        params.put("email", userModel.realmGet$email());
        params.put("phone", userModel.realmGet$phone());
        params.put("pictureUrl", userModel.realmGet$pictureUrl());
        params.put("source", userModel.realmGet$source());
        params.put("timeZone", Calendar.getInstance().getTimeZone().getID());

        // The update goes to the numeric-id path and carries the profile fields only, with no push
        // or device data.
        sendPost(String.format("/user/%d", userModel.getId()), params,
                new RequestParams("Authentication", userModel.realmGet$token()),
                listener, null);
    }

    public static void getActiveAward(BangbangWebApiListener listener) {
        // Config reads need no user and send no header.
        sendGet("/config/active/award", null, null, listener, null);
    }

    public static void getChallengeAward(BangbangWebApiListener listener) {
        sendGet("/config/challenge/award", null, null, listener, null);
    }

    public static void getUserPublicInfo(UserModel userModel, UserModel publicUserModel, BangbangWebApiListener listener) {
        // A missing target user is reported as USER_NEED_LOGIN, not EMPTY.
        if (publicUserModel == null || TextUtils.isEmpty(publicUserModel.getThirdId())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.USER_NEED_LOGIN);
            }
            return;
        }

        if (userModel != null) {
            // The public profile is looked up by thirdId (a string), not by numeric id; the
            // viewer's token is attached only when a viewer is given.
            sendGet(String.format("/user/%s/public", publicUserModel.getThirdId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
        } else {
            sendGet(String.format("/user/%s/public", publicUserModel.getThirdId()), null, null, listener, null);
        }
    }

    public static void getVideoUploadToken(UserModel userModel, BangbangWebApiListener listener) {
        // Has no guard; a null user throws before any request is made.
        sendPost(String.format("/video/%d/uploadtoken", userModel.getId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void bombVideo(UserModel userModel, int videoId, BangbangWebApiListener listener) {
        // The path puts the video id first and the user id second, for example video 5 and user 9
        // give "/video/5/bomb/9".
        sendPost(String.format("/video/%d/bomb/%d", videoId, userModel.getId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void deleteVideo(UserModel userModel, int videoId, BangbangWebApiListener listener) {
        if (userModel == null) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        // Here the order is reversed, user id first and video id second: user 9 and video 5 give
        // "/video/9/delete/5".
        sendPost(String.format("/video/%d/delete/%d", userModel.getId(), videoId), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void getVideo(UserModel userModel, String videoId, BangbangWebApiListener listener) {
        // A null or empty videoId fails locally. Otherwise the id is used as-is, so "42" gives
        // "/video/42".
        if (TextUtils.isEmpty(videoId)) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        if (userModel != null) {
            sendGet(String.format("/video/%s", videoId), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
        } else {
            sendGet(String.format("/video/%s", videoId), null, null, listener, null);
        }
    }

    public static void followUser(UserModel userModel, UserModel toUser, BangbangWebApiListener listener) {
        // Only the target is checked, so userModel must be non-null or getId throws.
        if (toUser == null) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        sendPost(String.format("/user/%d/follow/%d", userModel.getId(), toUser.getId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void unfollowUser(UserModel userModel, UserModel toUser, BangbangWebApiListener listener) {
        if (toUser == null) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        sendPost(String.format("/user/%d/unfollow/%d", userModel.getId(), toUser.getId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void bombUser(UserModel userModel, int minutes, BangbangWebApiListener listener) {
        if (userModel == null || TextUtils.isEmpty(userModel.realmGet$token())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        RequestParams params = new RequestParams();
        // minutes goes into the path, not the body, so 30 minutes for user 7 gives
        // "/user/7/bomb/30"; params stays empty.
        sendPost(String.format("/user/%d/bomb/%d", userModel.getId(), minutes), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadUserVideos(UserModel userModel, int privateValue, int page, int size, BangbangWebApiListener listener) {
        if (userModel == null || TextUtils.isEmpty(userModel.realmGet$thirdId())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.EMPTY);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        // Paging and the private flag are sent as decimal strings, for example page 0, size 20 and
        // private 1 give "0", "20" and "1".
        params.put("private", String.valueOf(privateValue));

        // The user's videos are addressed by thirdId, but the request is signed with the same
        // user's token.
        sendGet(String.format("/user/%s/videos", userModel.getThirdId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadRelativeVideos(String id, DataFromEnum.VideoRelative videoRelative, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        // source is always sent as its numeric value; arg is added only when non-null.
        params.put("source", String.valueOf(videoRelative.source.value));
        if (videoRelative.arg != null) {
            params.put("arg", String.valueOf(videoRelative.arg));
        }

        sendGet(String.format("/video/%s/relative", id), params, null, listener, null);
    }

    public static void loadChallengeVideos(String id, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Challenge videos are public, so no header is sent.
        sendGet(String.format("/video/%s/challengevideos", id), params, null, listener, null);
    }

    public static void getUploadToken(UserModel userModel, BangbangWebApiListener listener) {
        // Calls a different endpoint from getVideoUploadToken ("/upload/{id}/token"), and also has
        // no null guard.
        sendPost(String.format("/upload/%d/token", userModel.getId()), null, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void updateVideo(VideoModel videoModel, UserModel userModel, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("title", videoModel.title);
        params.put("challengeId", videoModel.getChallengeId());

        // Tags are sent as a JSON array string such as [{"id":3,"title":"speedrun"}]. Null tags
        // give "[]", and if a JSONException stops the loop, the tags added before it are still
        // sent.
        JSONArray tagArray = new JSONArray();
        try {
            if (videoModel.tags != null) {
                for (TagModel tag : videoModel.tags) {
                    JSONObject object = new JSONObject();
                    object.put("id", tag.realmGet$id());
                    object.put("title", tag.realmGet$title());
                    tagArray.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("tags", tagArray.toString());
        params.put("timeZone", Calendar.getInstance().getTimeZone().getID());

        // The video id is formatted with %s and the user id with %d, for example
        // "/video/abc/update/9".
        sendPost(String.format("/video/%s/update/%d", videoModel.id, userModel.getId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadTagVideos(TagModel tagModel, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("tagId", String.valueOf(tagModel.realmGet$id()));
        params.put("title", tagModel.realmGet$title());
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Tag videos are fetched by POST with the tag id, title and paging in the body, and no
        // token.
        sendPost("/tag/videos", params, null, listener, null);
    }

    public static void withdrawMoney(UserModel userModel, String account, double money, BangbangWebApiListener listener) {
        // Uses StringUtils rather than TextUtils. A missing account also reports USER_NEED_LOGIN,
        // not only a missing user or token.
        if (userModel == null || StringUtils.isEmpty(account) || StringUtils.isEmpty(userModel.realmGet$token())) {
            if (listener != null) {
                listener.onFailure(GameVideoException.USER_NEED_LOGIN);
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("account", account);
        // money is sent as String.valueOf(double), so 10 becomes "10.0" and 12.5 becomes "12.5".
        params.put("money", String.valueOf(money));

        sendPost(String.format("/user/withdraw/%d", userModel.getId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadFollowers(UserModel userModel, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Calls the "followers" endpoint for the given user, with paging and the token.
        sendGet(String.format("/user/%d/followers", userModel.getId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadFans(UserModel userModel, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Same shape as loadFollowers but calls the "fans" endpoint.
        sendGet(String.format("/user/%d/fans", userModel.getId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void getChallenge(int id, BangbangWebApiListener listener) {
        // A challenge is fetched by numeric id with no header.
        sendGet(String.format("/challenge/%d", id), null, null, listener, null);
    }


    public static void loadNewestChallenges(int id, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Newest and hottest differ only in the last path segment.
        sendGet(String.format("/challenge/%d/newest", id), params, null, listener, null);
    }

    public static void loadHottestChallenges(int id, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        sendGet(String.format("/challenge/%d/hottest", id), params, null, listener, null);
    }

    /**
     * The parameters come in the order size, then page, unlike the page-then-size order of the
     * other paged methods; swapping the arguments swaps the values sent.
     */
    public static void loadChallenges(int size, int page, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        sendGet("/challenges", params, null, listener, null);
    }

    public static void postVideoComment(UserModel userModel, int id, String comment, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        // String.valueOf turns a null comment into the text "null" instead of leaving it out.
        params.put("content", String.valueOf(comment));

        // The video id comes before the user id, for example video 4 and user 9 give
        // "/video/4/comment/9".
        sendPost(String.format("/video/%d/comment/%d", id, userModel.getId()), params, new RequestParams("Authentication", userModel.realmGet$token()), listener, null);
    }

    public static void loadVideoComments(int id, int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        // Comments are read without a token.
        sendGet(String.format("/video/%d/comments", id), params, null, listener, null);
    }

    public static void loadTags(int page, int size, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        sendGet("/tags", params, null, listener, null);
    }

    public static void searchTags(String q, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("q", q);

        // Searching uses "/tag" (singular); the paged listing in loadTags uses "/tags".
        sendGet("/tag", params, null, listener, null);
    }

    public static void submitFeedback(UserModel userModel, FeedbackModel feedbackModel, BangbangWebApiListener listener) {
        RequestParams params = new RequestParams();
        params.put("title", feedbackModel.getTitle());
        params.put("content", feedbackModel.getContent());
        params.put("email", feedbackModel.getEmail());
        params.put("phone", feedbackModel.getPhone());
        params.put("extral", feedbackModel.getExtral());
        if (userModel != null) {
            // userId is added only for a known user, and no token header is sent, so feedback can
            // be anonymous.
            params.put("userId", String.valueOf(userModel.realmGet$id()));
        }

        sendPost("/feedback", params, null, listener, null);
    }

    /**
     * Adapter that the HTTP layer calls through DisposeDataHandle. It turns raw replies and
     * transport errors into GameVideoException values for the two abstract callbacks. Subclasses
     * implement only handleSuccess and handleFailed.
     */
    public static abstract class BangbangWebApiListener implements DisposeDataListener {

        /**
         * url, method and params are written to the log on every callback.
         */
        public String url;
        public String method;
        public RequestParams params;

        @Override
        public void onFailure(Object reasonObj) {
            JLog.debug("url      \t", url);
            JLog.debug("method   \t", method);
            JLog.debug("params   \t", params);
            JLog.error("onFailure\t\t\t", reasonObj);

            // Transport failures map to 1004, except an OkHttpException with error code -1, which
            // maps to -24. A guard's Integer code (1003, 400) is passed on as it is.
            int status = GameVideoException.ERROR;
            if (reasonObj instanceof OkHttpException) {
                OkHttpException exception = (OkHttpException) reasonObj;
                if (exception.getErrorCode() == -1) {
                    status = GameVideoException.NETWORK_ERROR;
                }
            } else if (reasonObj instanceof Integer) {
                status = (Integer) reasonObj;
            }
            // The message is reasonObj.toString(), so reasonObj must be non-null here.
            handleFailed(new GameVideoException(status, reasonObj.toString()));
        }

        @Override
        public void onSuccess(Object responseObj) {
            JLog.debug("url      \t", url);
            JLog.debug("method   \t", method);
            JLog.debug("params   \t", params);
            JLog.debug("onSuccess ", responseObj);

            try {
                // The whole body must be a JSON object with "code" and "ts". If either is missing,
                // the catch below reports a format error and the server's own code is lost.
                JSONObject jsonObject = new JSONObject(responseObj.toString());
                int code = jsonObject.getInt("code");
                // ts is stored before code is checked, so error replies also update
                // lastServerTime.
                lastServerTime = jsonObject.getLong("ts");
                if (code == GameVideoException.OK) {
                    // get() throws when result is absent, so a success reply without it becomes a
                    // format error. The value is passed on as its parsed type (object, array or
                    // primitive).
                    Object result = jsonObject.get("result");
                    handleSuccess(result);
                } else {
                    int status = code;
                    // result is read as a string here; an error reply without it gives an empty
                    // message.
                    handleFailed(new GameVideoException(status, jsonObject.optString("result")));

                    // These codes mean the stored login is no longer valid
                    if (status == 2000200
                            || status == 2000300) {
                        clearLoginState();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON, or that lacks required keys, is reported with
                // JSON_FROMAT_ERROR and the parser's message.
                handleFailed(new GameVideoException(GameVideoException.JSON_FROMAT_ERROR, e.getMessage()));
            }
        }

        /**
         * Receives every failure, local, transport or from the server, as one GameVideoException.
         */
        public abstract void handleFailed(GameVideoException exception);

        /**
         * Receives only the envelope's result value, after code matched GameVideoException.OK.
         */
        public abstract void handleSuccess(Object result);
    }
}
