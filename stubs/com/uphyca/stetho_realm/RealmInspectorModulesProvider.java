// Stand-in for stetho_realm (com.uphyca:stetho_realm), the Realm inspector for Stetho, not served here:
// a no-op.
package com.uphyca.stetho_realm;

import android.content.Context;

import com.facebook.stetho.InspectorModulesProvider;

/**
 * No Realm inspection, unlike stetho_realm.
 */
public class RealmInspectorModulesProvider implements InspectorModulesProvider {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {

        public RealmInspectorModulesProvider build() {
            return new RealmInspectorModulesProvider();
        }
    }
}
