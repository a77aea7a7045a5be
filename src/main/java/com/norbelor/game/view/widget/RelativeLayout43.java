/*
 * Makes a RelativeLayout whose height is 3/4 of the width it is given, and its children are
 * measured against that height.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayout43 extends RelativeLayout {

    public RelativeLayout43(Context context) {
        super(context);
    }

    public RelativeLayout43(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout43(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 gives 810. The children are measured at that height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * 3f / 4f), MeasureSpec.EXACTLY));
        // The cast truncates, so a width of 1001 gives 750 rather than 750.75.
        setMeasuredDimension(width, (int) (width * 3f / 4f));
    }
}
