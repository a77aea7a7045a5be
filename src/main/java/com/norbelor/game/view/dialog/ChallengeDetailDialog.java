/*
 * Shows one challenge's title, date range and description in a transparent-background dialog, with
 * a continue button that calls back and then closes it. The challenge passed to the constructor is
 * read once, when onCreate binds the views. setContinueListener must be called before the button
 * is tapped, because the click calls the listener without a null check.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.util.DataUtil;

public class ChallengeDetailDialog extends Dialog {

    private ChallengeModel challenge;
    private OnContinueListener continueListener;

    public ChallengeDetailDialog(@NonNull Context context, ChallengeModel challenge) {
        super(context, R.style.TransparentBackgroundDialog);
        this.challenge = challenge;
    }

    private void bindViews() {
        TextView titleView = (TextView)findViewById(R.id.tv_title);
        TextView timeView = (TextView)findViewById(R.id.tv_time);
        TextView introView = (TextView)findViewById(R.id.tv_introduction);
        TextView continueView = (TextView)findViewById(R.id.btn_continue);

        titleView.setText(challenge.getTitle());
        // The period reads as the formatted start date, " - ", then the formatted end date.
        timeView.setText(DataUtil.formatDate(challenge.getStartDate()) + " - " + DataUtil.formatDate(challenge.getEndDate()));
        introView.setText(challenge.getDesc());
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes.
                continueListener.onContinue();
                dismiss();
            }
        });
    }

    public void setContinueListener(OnContinueListener continueListener) {
        this.continueListener = continueListener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.dialog_challenge_detail);
        bindViews();
        super.onCreate(bundle);
    }

    public interface OnContinueListener {
        void onContinue();
    }
}
