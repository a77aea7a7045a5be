/*
 * ImageView that keeps a 16:9 shape by deriving its height from the width it is offered.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView196 extends ImageView {
    public ImageView196(Context context) {
        super(context);
    }

    public ImageView196(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView196(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView196(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first, and its result is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the spec, not the image's own width: a 1080 px spec gives (int)(1080
        // × 9 / 16) = 607, truncating 607.5.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (w * 9f / 16);
        setMeasuredDimension(w, h);
    }
}
