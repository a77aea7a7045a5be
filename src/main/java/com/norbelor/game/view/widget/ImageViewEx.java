/*
 * Draws an ImageView clipped to a circle. onSizeChanged rebuilds the circular path whenever the
 * view's size changes, and onDraw clips the canvas to that path around the normal image drawing.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for avatars: the picture is clipped to a circle inside the view bounds.
 */
public class ImageViewEx extends ImageView {
    private Path clipPath = new Path();

    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The circle fits the shorter side; for example, a 200x120 view gets centre (100, 60) and
        // radius 60, so the left and right ends are cut off.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restores the canvas so the clip does not apply to anything drawn after onDraw.
        canvas.restoreToCount(saveCount);
    }
}
