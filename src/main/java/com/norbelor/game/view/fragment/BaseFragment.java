/*
 * Base fragment that calls onPermissionGranted when permission request code 1 is granted;
 * subclasses override that hook, which does nothing by default.
 */
package com.norbelor.game.view.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected Activity activity;

    public void onPermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked, and an empty result array triggers nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                }
                break;
        }
    }
}
