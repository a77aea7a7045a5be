package com.norbelor.game.util;

import android.content.Context;

import com.norbelor.game.view.dialog.LoadingDialog;

/**
 * One loading dialog for the whole app; showing a new one closes the last.
 */
public class DialogUtils {

    private static LoadingDialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        // The previous dialog is closed first, so its reference is never lost while it is still
        // showing.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is showing; skips a finishing activity.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissIfAttached();
        }
        // Cleared even when not showing, so a second dismiss does nothing.
        loadingDialog = null;
    }
}
