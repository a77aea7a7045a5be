package com.norbelor.sdk.realm;

import android.content.Context;

import io.realm.Realm;

/**
 * Holds the one Realm shared by the app.
 */
public class RealmManager {

    private static Realm sRealm;

    public static synchronized void init(Context context) {
        Realm.init(context);
        // A Realm is bound to the thread that opened it, so this shared one can be used only
        // there.
        sRealm = Realm.getDefaultInstance();
    }

    /**
     * Cheap, and usable before init (models call it from field initializers).
     */
    public static synchronized Realm getRealm() {
        if (sRealm == null) {
            sRealm = Realm.getDefaultInstance();
        }
        return sRealm;
    }
}
