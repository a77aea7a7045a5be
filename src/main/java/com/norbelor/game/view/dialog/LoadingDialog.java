/*
 * Shows a centered, full-width loading overlay 330dp tall in the transparent-background dialog
 * style, which the user can cancel with back or an outside tap. dismissIfAttached closes it except
 * when its Activity context is already finishing.
 */
package com.norbelor.game.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norbelor.game.R;
import com.norbelor.game.util.DensityUtil;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.TransparentBackgroundDialog);
        this.context = context;
    }

    Context context;

    private void applyWindowParams() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.height = DensityUtil.dp2px(context, 330);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

    }

    /**
     * Skips dismiss when the context is an Activity that is finishing, while any other context
     * always dismisses; after finish() has been called on that Activity, this call does nothing.
     */
    public void dismissIfAttached() {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        applyWindowParams();
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
}
