/*
 * A LinearLayout whose width is always exactly 220 dp, whatever width the parent offers; the
 * height spec passes through unchanged.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbelor.game.util.DensityUtil;

public class FixedWidthLayout extends LinearLayout {

    public FixedWidthLayout(Context context) {
        super(context);
    }

    public FixedWidthLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(DensityUtil.dp2px(getContext(), 220), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
