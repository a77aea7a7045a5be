/*
 * Describes the active network with a short string built from ConnectivityManager's NetworkInfo.
 * The type name and subtype name are joined with a space when a subtype is present.
 */
package com.norbelor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetWorkUtils {

    /**
     * The active network's type, e.g. "WIFI" or "MOBILE LTE"; "NONE" when not connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and a network that is not yet
        // connected is reported the same way.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        String subtype = info.getSubtypeName();
        // An empty or null subtype leaves only the type name, for example "WIFI".
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + " " + subtype;
    }
}
