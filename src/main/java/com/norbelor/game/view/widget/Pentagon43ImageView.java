/*
 * PentagonImageView with a 4:3 frame. The height is three quarters of the width spec size, so 400
 * px wide gives 300 px high, and the parent's slanted clip is then applied at that size.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class Pentagon43ImageView extends PentagonImageView {

    public Pentagon43ImageView(Context context) {
        super(context);
    }

    public Pentagon43ImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Pentagon43ImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (w * 3f / 4);
        setMeasuredDimension(w, h);
    }
}
