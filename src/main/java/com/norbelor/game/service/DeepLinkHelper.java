/*
 * Resolves a Firebase Dynamic Link from an activity's launch intent and, when the link path
 * carries a type and a value, routes to the matching screen through NotificationHelper.openByType.
 * The listeners are registered with the activity, so the Tasks API detaches them when that
 * activity stops. finishCallback runs after a successful route or on failure. It does not run when
 * there is no link or the link has too few path segments.
 */
package com.norbelor.game.service;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

public class DeepLinkHelper {

    public static void handleDeepLink(final Activity activity, final Runnable finishCallback) {
        // A finishing activity cannot host the listeners or start the target screen, so nothing is
        // resolved.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The extras are only logged; routing uses the dynamic link alone.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            Log.i("DeepLinkHelper", "pushJumpForBackGround : content : " + bundle.toString());
        }
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;

                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }


                        String type = null, value = null;
                        if (deepLink != null) {
                            List<String> segments = deepLink.getPathSegments();

                            // A path such as /video/123 gives type "video" and value "123". A path
                            // with one segment gives no route, and segments beyond the second are
                            // ignored.
                            if (segments.size() >= 2) {
                                type = segments.get(0);
                                value = segments.get(1);
                            }
                        }

                        // When the link is absent or incomplete, neither a route nor the callback
                        // runs, so the caller gets no signal in that case.
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                            NotificationHelper.openByType(type, value, activity);
                            if (finishCallback != null) {
                                finishCallback.run();
                            }
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("DeepLinkHelper", "getDynamicLink:onFailure", e);
                        // Running the callback on failure lets the caller continue as if no link
                        // was present.
                        if (finishCallback != null) {
                            finishCallback.run();
                        }
                    }
                });
    }


}
