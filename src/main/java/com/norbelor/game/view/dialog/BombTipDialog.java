/*
 * Shows the bomb tip layout in a transparent-background dialog and turns the bomb tip setting off
 * through AppSettings once the dialog is dismissed.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norbelor.game.R;
import com.norbelor.game.application.AppSettings;

public class BombTipDialog extends Dialog {

    public BombTipDialog(@NonNull Context context) {
        super(context, R.style.TransparentBackgroundDialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.dialog_bomb_tip);
        // A dismiss listener fires however the dialog closes, whether by the back key or by a
        // dismiss() call.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppSettings.setBombTip(getContext(), false);
            }
        });
        super.onCreate(bundle);
    }
}
