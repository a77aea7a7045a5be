/*
 * Turns a challenge or a video into a shareable Firebase dynamic link and opens the system share
 * chooser with it. shareChallenge and shareVideo show the loading dialog, build a long link with
 * the item's id in its path and social preview tags, and pass it to shareShortLink. That method
 * asks Firebase to shorten the link asynchronously, and its completion callback always ends in
 * sendShareIntent, where the loading dialog is dismissed. The chooser is started from the Activity
 * found under the given context, and a failure there ends in a toast.
 */
package com.norbelor.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.norbelor.game.R;
import com.norbelor.game.constant.Constant;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.VideoModel;

public class ShareUtils {

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity, so
     * a ContextThemeWrapper around an Activity yields that Activity. A chain that ends without one
     * throws FacebookException, which sendShareIntent catches and turns into the failure toast.
     */
    private static Activity findActivity(Context context) {
        Context current = context;
        while (!(current instanceof Activity) && current instanceof ContextWrapper)
            current = ((ContextWrapper) current).getBaseContext();
        if (current instanceof Activity)
            return (Activity)current;
        throw new FacebookException("Unable to get Activity.");
    }

    /**
     * The listener is added without an executor, so it runs on the main thread once shortening
     * ends. The caller returns at once, and the loading dialog stays up until then.
     */
    private static void shareShortLink(final Context context, final Uri dynamicLinkUri, final String linkId, final String title) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLinkUri)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()){
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            Log.e("share","shortlink:" + shortLink.toString());
                            sendShareIntent(context, shortLink.toString(), title);
                        } else {
                            // When shortening fails, the long link is shared instead, so the user
                            // still gets a share and the dialog is still dismissed.
                            if (task.getException() != null) {
                                Log.e("share", task.getException().getMessage());
                            }
                            Log.e("share","dynamicLinkUri:" + dynamicLinkUri.toString());
                            sendShareIntent(context, dynamicLinkUri.toString(), title);
                        }
                    }
                });
    }

    /**
     * Returns without showing anything when either argument is null. The deep link path ends in
     * the challenge id, and the preview uses the challenge title and cover with a description from
     * a string resource. The cover URL must be non-null for Uri.parse.
     */
    public static void shareChallenge(final Context context, ChallengeModel challenge) {
        if (context == null || challenge == null) return;
        DialogUtils.showLoadingDialog(context);

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.share-site.example/activity/" + challenge.getId()))
                .setDynamicLinkDomain("your-app-id.app.goo.gl")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(context.getPackageName())
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(challenge.getTitle())
                                .setDescription(context.getString(R.string.share_challenge_desc))
                                .setImageUrl(Uri.parse(challenge.getCoverUrl()))
                                .build())
                .buildDynamicLink();

        Uri dynamicLinkUri = dynamicLink.getUri();
        shareShortLink(context, dynamicLinkUri, challenge.getId(), challenge.getTitle());

    }

    /**
     * Follows the same flow as shareChallenge. The preview title is the video title, " - " and the
     * uploader's name, so title "Jump" by user X gives "Jump - X". The description is filled with
     * the video's challenge title, so the video's user and challenge must both be set.
     */
    public static void shareVideo(final Context context, VideoModel video) {
        if (context == null || video == null) return;
        DialogUtils.showLoadingDialog(context);

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.share-site.example/video/" + video.getId()))
                .setDynamicLinkDomain("your-app-id.app.goo.gl")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(context.getPackageName())
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(video.getTitle() + " - " + video.getUser().getName())
                                .setDescription(context.getString(R.string.share_video_desc, video.getChallenge().getTitle()))
                                .setImageUrl(Uri.parse(video.getCover()))
                                .build())
                .buildDynamicLink();

        Uri dynamicLinkUri = dynamicLink.getUri();
        shareShortLink(context, dynamicLinkUri, video.getId(), video.getTitle());
    }


    /**
     * Dismisses the loading dialog first, on both the short-link and the fallback path. The shared
     * text is the title, a space and the link, so title "Jump" and link L give "Jump L". The
     * chooser is started for result with Constant.defaultCode, which the host Activity sees as the
     * request code.
     */
    private static void sendShareIntent(Context context, String uri, String title) {
        DialogUtils.dismissLoadingDialog();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + uri);
        intent.setType("text/plain");

        try {
            findActivity(context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.share_title)), Constant.defaultCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
