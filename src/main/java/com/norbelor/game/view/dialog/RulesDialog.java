/*
 * Shows a top-anchored popup that splits a challenge's total bonus across first, second and third
 * place and the remaining entries. onCreate inflates the layout, initViews sizes the window, the
 * total block and the connector lines from the caller's anchor height and width, and bindData
 * computes each share from the percentages in ChallengeAwardConfig. The view lookups must happen
 * before bindData, which writes into them. Tapping the root view or outside the dialog dismisses
 * it.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.data.entity.support.ChallengeAwardConfig;
import com.norbelor.game.util.DensityUtil;
import com.norbelor.game.util.StringUtils;

public class RulesDialog extends Dialog implements View.OnClickListener {
    private TextView firstPercentView;
    private TextView firstBonusView;
    private TextView secondPercentView;
    private TextView secondBonusView;
    private TextView thirdPercentView;
    private TextView thirdBonusView;
    private TextView otherTotalView;
    private TextView otherBonusView;
    private TextView otherCountView;
    private TextView totalBonusView;
    private RelativeLayout totalLayout;
    private Context context;
    private ChallengeAwardConfig awardConfig;
    private ChallengeModel challenge;
    private View rootView;
    private View verticalLine;
    private RelativeLayout horizontalLine;

    /**
     * Anchor size in pixels; the constructor takes height before width.
     */
    private int width;
    private int height;

    public RulesDialog(@NonNull Context context, ChallengeAwardConfig awardConfig, ChallengeModel challenge, int height, int width) {
        super(context, R.style.TransparentBackgroundDialog);
        this.context = context;
        this.awardConfig = awardConfig;
        this.challenge = challenge;
        this.height = height;
        this.width = width;
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.TOP);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        applyWindowLayout();
        setCanceledOnTouchOutside(true);
        // The font goes on the amount views only; the percent and count views keep the layout's
        // font.
        Typeface bangFont = Typeface.createFromAsset(context.getAssets(), "fonts/BangBangBonus-Regular.ttf");
        rootView = findViewById(R.id.root);
        firstPercentView = (TextView) findViewById(R.id.tv_first_percent);
        firstBonusView = (TextView) findViewById(R.id.tv_first_bonus);
        secondPercentView = (TextView) findViewById(R.id.tv_second_percent);
        secondBonusView = (TextView) findViewById(R.id.tv_second_bonus);
        thirdPercentView = (TextView) findViewById(R.id.tv_third_percent);
        thirdBonusView = (TextView) findViewById(R.id.tv_third_bonus);
        otherTotalView = (TextView) findViewById(R.id.tv_other_total);
        otherBonusView = (TextView) findViewById(R.id.tv_other_bonus);
        otherCountView = (TextView) findViewById(R.id.tv_other_count);
        totalBonusView = (TextView) findViewById(R.id.tv_total_bonus);
        totalLayout = (RelativeLayout) findViewById(R.id.re_rules_total);
        firstBonusView.setTypeface(bangFont);
        secondBonusView.setTypeface(bangFont);
        thirdBonusView.setTypeface(bangFont);
        otherTotalView.setTypeface(bangFont);
        otherBonusView.setTypeface(bangFont);
        totalBonusView.setTypeface(bangFont);
        // The root listener makes a tap anywhere on the content dismiss the dialog, in addition to
        // outside taps.
        rootView.setOnClickListener(this);
        ViewGroup.LayoutParams params = totalLayout.getLayoutParams();
        // Total block height is 190dp less the status bar plus 12dp, e.g. 570 - 72 + 36 = 534px at
        // density 3 with a 72px status bar.
        int barHeight = DensityUtil.dp2px(context, 190) - DensityUtil.getStatusBarHeight(context);
        int totalHeight = barHeight + DensityUtil.dp2px(context, 12);
        params.height = totalHeight;
        totalLayout.setLayoutParams(params);
        layoutDividers();
    }

    private void bindData() {
        totalBonusView.setText(StringUtils.formatMoney(challenge.getTotalBonus()));
        firstPercentView.setText(awardConfig.getFirst() + "%");
        // Dividing by 100.0 makes each share floating point; e.g. first 50% of a 1000 total gives
        // 500.0, and second 20% gives 200.0.
        firstBonusView.setText(StringUtils.formatMoney(awardConfig.getFirst() * challenge.getTotalBonus() / 100.0));
        secondPercentView.setText(awardConfig.getSecond() + "%");
        secondBonusView.setText(StringUtils.formatMoney(awardConfig.getSecond() * challenge.getTotalBonus() / 100.0));
        thirdPercentView.setText(awardConfig.getThird() + "%");
        thirdBonusView.setText(StringUtils.formatMoney(awardConfig.getThird() * challenge.getTotalBonus() / 100.0));
        // Bonus left over after the top three places, shared by the remaining videos
        double total = (100 - awardConfig.getFirst() - awardConfig.getSecond() - awardConfig.getThird()) * challenge.getTotalBonus() / 100.0;
        // With 50, 20 and 10 percent of 1000, the leftover is 20%, or 200.0.
        otherTotalView.setText(StringUtils.formatMoney(total) );
        // Only entries beyond the top three share the leftover, and the guard keeps the divisor
        // positive: 5 videos gives 2 others at 100.0 each, while 3 or fewer shows 0 and 0.0.
        if (challenge.getVideoCount() > 3) {
            otherCountView.setText((challenge.getVideoCount() - 3) + "");
            double otherEveryOne = total / (challenge.getVideoCount() - 3);
            otherBonusView.setText(StringUtils.formatMoney(otherEveryOne));
        } else {
            otherCountView.setText("0");
            otherBonusView.setText(StringUtils.formatMoney(0.0));
        }

    }

    // Sizes the connector lines that point from the dialog to the anchor view
    private void layoutDividers() {
        verticalLine = findViewById(R.id.v_vertical);
        ViewGroup.LayoutParams params = verticalLine.getLayoutParams();
        // At density 3 on a 1080px screen: 540 - 48 = 492, and for width 300 remain = 198, so the
        // vertical line is height/2 + 36px; a remain of zero or below leaves it at 36px.
        double rightScreenWidth = DensityUtil.getScreenWidth(context) / 2 - DensityUtil.dp2px(context, 16);
        double remainScreenWidth = rightScreenWidth - width + DensityUtil.dp2px(context, 2);
        if (remainScreenWidth > 0) {
            params.height = height / 2 + DensityUtil.dp2px(context, 12);
        } else {
            params.height = DensityUtil.dp2px(context, 12);
        }

        verticalLine.setLayoutParams(params);
        horizontalLine = (RelativeLayout) findViewById(R.id.v_horizontal);
        RelativeLayout.LayoutParams horizontalParams = (RelativeLayout.LayoutParams) horizontalLine.getLayoutParams();
        // Recomputes the same gap in integer pixels; the horizontal line spans it and is offset
        // width px from the right and height/2 + 12dp from the bottom, matching the vertical
        // line's taller case.
        horizontalParams.width = DensityUtil.getScreenWidth(context) / 2 - DensityUtil.dp2px(context, 16) - width + DensityUtil.dp2px(context, 2);
        horizontalParams.setMargins(0, 0, width, height / 2 + DensityUtil.dp2px(context, 12));
        horizontalLine.setLayoutParams(horizontalParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_rules);
        initViews();
        bindData();
        // super.onCreate runs last, after the content and data are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than root fall through without action.
        switch (v.getId()) {
            case R.id.root:
                this.dismiss();
                break;
        }
    }
}
