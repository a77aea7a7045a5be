/*
 * Makes a RelativeLayout whose height is always 9/16 of the width it is given.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayout196 extends RelativeLayout{

    public RelativeLayout196(Context context) {
        super(context);
    }

    public RelativeLayout196(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout196(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first with the original specs. Only this view's own height is then
        // replaced. Example: width 1080 gives 607, since 607.5 is truncated by the int cast.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width * 9f / 16f));
    }
}
