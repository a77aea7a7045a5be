/*
 * Confirmation dialog for account deletion whose confirm button counts down before it can be used.
 * onCreate binds the buttons and starts a countdown. Each tick writes the seconds left into the
 * confirm label and marks it unclickable, and the finish restores the plain label in the accent
 * color and makes it clickable. The cancel button only closes; the confirm button calls onConfirm
 * and then closes. dismiss cancels the countdown, so no tick or finish touches the buttons
 * afterward.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.norbelor.game.R;

public class DeleteAccountDialog extends Dialog {

    private Context context;
    private Button positiveButton;
    private Button negativeButton;
    private OnDeleteAccountListener listener;
    private MyCountDownTimer countDownTimer;

    public DeleteAccountDialog(@NonNull Context context, OnDeleteAccountListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void bindButtons() {
        positiveButton = (Button)findViewById(R.id.positive_button);
        negativeButton = (Button)findViewById(R.id.negative_button);
        positiveButton.setClickable(false);
        // Over 5500 ms with 1000 ms ticks, the ticks land near 5500, 4500, 3500, 2500 and 1500 ms
        // left. Integer division labels them 5 down to 1 before onFinish.
        countDownTimer = new MyCountDownTimer(5500, 1000);
        countDownTimer.start();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    /**
     * Needs onCreate to have run first, because countDownTimer is only set in bindButtons.
     */
    @Override
    public void dismiss() {
        countDownTimer.cancel();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.dialog_delete_account);
        bindButtons();
        super.onCreate(bundle);
    }


    public interface OnDeleteAccountListener {
        void onConfirm();
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            positiveButton.setTextColor(context.getResources().getColor(R.color.color_accent));
            positiveButton.setText(context.getString(R.string.account_delete_button_positive));
            positiveButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the confirm label followed by the whole seconds left in parentheses, so 3500
            // ms left gives (3).
            positiveButton.setText(context.getString(R.string.account_delete_button_positive) + " (" +millisUntilFinished/1000 +")");
            positiveButton.setClickable(false);
        }
    }
}
