/*
 * Shows a top-anchored, full-width popup with the challenge's total bonus and the per-bomb award,
 * drawn in a font loaded from assets. onCreate inflates the layout, then initViews sizes the
 * window, the total block and the connector lines from the anchor height and width passed to the
 * constructor, and bindData fills the two amounts. A tap on the root view or outside the dialog
 * closes it.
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

public class Rules2Dialog extends Dialog implements View.OnClickListener {
    private TextView bonusView;
    private TextView totalBonusView;
    private RelativeLayout totalLayout;
    private Context context;
    private ChallengeAwardConfig awardConfig;
    private ChallengeModel challenge;
    private View rootView;
    private View verticalLine;
    private RelativeLayout horizontalLine;

    /**
     * Anchor size in pixels, supplied by the caller; the constructor takes height before width.
     */
    private int width;
    private int height;

    public Rules2Dialog(@NonNull Context context, ChallengeAwardConfig awardConfig, ChallengeModel challenge, int height, int width) {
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
        // The typeface is created each time initViews runs, i.e. once per dialog instance.
        Typeface bangFont = Typeface.createFromAsset(context.getAssets(), "fonts/BangBangBonus-Regular.ttf");
        rootView = findViewById(R.id.root);
        totalLayout = (RelativeLayout) findViewById(R.id.re_rules_total);
        bonusView = (TextView) findViewById(R.id.tv_rule2_bonus);
        bonusView.setTypeface(bangFont);
        totalBonusView = (TextView) findViewById(R.id.tv_total_bonus);
        totalBonusView.setTypeface(bangFont);
        rootView.setOnClickListener(this);
        ViewGroup.LayoutParams params = totalLayout.getLayoutParams();
        // Total block height is 190dp minus the status bar plus 12dp; e.g. at density 3 with a
        // 72px status bar: 570 - 72 + 36 = 534px.
        int barHeight = DensityUtil.dp2px(context, 190) - DensityUtil.getStatusBarHeight(context);
        int totalHeight = barHeight + DensityUtil.dp2px(context, 12);
        params.height = totalHeight;
        totalLayout.setLayoutParams(params);
        layoutDividers();
    }

    private void bindData() {
        totalBonusView.setText(StringUtils.formatMoney(challenge.getTotalBonus()));
        // Both amounts go through StringUtils.formatMoney as received; nothing is computed from
        // them here.
        bonusView.setText(StringUtils.formatMoney(awardConfig.getEveryBomb()) );
    }

    // Sizes the connector lines that point from the dialog to the anchor view
    private void layoutDividers() {
        verticalLine = findViewById(R.id.v_vertical);
        ViewGroup.LayoutParams params = verticalLine.getLayoutParams();
        // At density 3 on a 1080px screen: 540 - 48 = 492; with width 300, remain = 492 - 300 + 6
        // = 198 > 0, so the vertical line gets height/2 + 36px; with width 500 remain is -2 and
        // the line is only 36px.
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
        // Same quantity as remainScreenWidth, recomputed in ints, so in the example above the
        // horizontal line is 198px wide and sits width px from the right and height/2 + 12dp from
        // the bottom.
        horizontalParams.width = DensityUtil.getScreenWidth(context) / 2 - DensityUtil.dp2px(context, 16) - width + DensityUtil.dp2px(context, 2);
        horizontalParams.setMargins(0, 0, width, height / 2 + DensityUtil.dp2px(context, 12));
        horizontalLine.setLayoutParams(horizontalParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_rules_2);
        initViews();
        bindData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the root id is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.root:
                this.dismiss();
                break;
        }
    }
}
