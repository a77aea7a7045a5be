/*
 * Draws text with an outline by keeping a second, stroke-only TextView that mirrors this one. The
 * measure, layout and draw passes each pass their work to it, and both use the same bundled bold
 * font.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norbelor.game.util.DensityUtil;

public class StrokeTextView extends TextView {
    private TextView strokeView;

    public StrokeTextView(Context context) {
        super(context);
        initStroke(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStroke(context, attrs);
    }

    protected void initStroke(Context context, AttributeSet attrs) {
        // Built from the same attributes, so text size, padding and other XML settings match this
        // view.
        strokeView = new TextView(context, attrs);

        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(DensityUtil.dp2px(context, 1));
        tp.setAntiAlias(true);
        tp.setStyle(Paint.Style.STROKE);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BangBangLv-Bold.ttf");
        setTypeface(typeface);
        strokeView.setTypeface(typeface);

        // The outline colour is fixed to white and replaces any colour given in the attributes.
        strokeView.setTextColor(Color.parseColor("#ffffff"));
        strokeView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first, so the normal fill painted over it leaves only the outer part
        // of the stroke visible around the glyphs.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.setLayoutParams(getLayoutParams());
        CharSequence strokeText = strokeView.getText();
        // The text is copied over during measure, and when it changes a redraw is posted so the
        // outline follows the current text.
        if (strokeText == null || !strokeText.equals(this.getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        // Measured with the same specs, so both views lay out their text in the same way.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
