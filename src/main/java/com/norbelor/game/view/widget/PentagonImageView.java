/*
 * ImageView that clips its drawing to a quadrilateral whose bottom edge rises from the bottom-left
 * corner toward the right at a fixed 14 degree angle; the clip is rebuilt from the current size on
 * every draw.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PentagonImageView extends ImageView {
    private Context context;
    private float angle = 14;
    private Path clipPath;

    public PentagonImageView(Context context) {
        super(context);
        setContext(context);
    }

    public PentagonImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setContext(context);

    }

    public PentagonImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);

    }

    private void updateClipPath() {

        int height = getHeight();
        int width = getWidth();
        // Right-hand end of the slanted edge: for 400 by 300, 300 − tan 14° × 400 ≈ 300 − 99.7,
        // which the cast turns into 200.
        int h = (int) (height - Math.tan(Math.toRadians(angle)) * width);
        clipPath = new Path();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(0, height);
        clipPath.lineTo(width, h);
        clipPath.lineTo(width, 0);
        clipPath.close();


    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        updateClipPath();
        // Clipping before super.onDraw keeps the image inside the shape.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);


    }

}
