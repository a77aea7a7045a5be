// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served here: builds long links,
// shortens them on the same domain (kept in memory so they resolve back) and reads the link an
// intent was opened with.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();
    // short link -> long link
    static final Map<String, Uri> shortLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link of the intent's data: a long link's "link" parameter (a short link is first
     * resolved to its long link), else the data itself. No data gives a null result.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null)
            return Tasks.forResult(null);
        Uri longLink;
        synchronized (shortLinks) {
            longLink = shortLinks.get(data.toString());
        }
        if (longLink == null)
            longLink = data;
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        // Data that is not a dynamic link comes back as the link; Firebase gives null there.
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
