/*
 * Draws a filled label with a slanted right edge and a single line of text inside it, sized to fit
 * the text. init takes the text, its size and the fill colour from attributes, and the text colour
 * and font from resources and assets. onMeasure measures the text and sets the width from it.
 * onDraw reuses that width to build the shape, so drawing relies on a measure pass having run
 * after the last text change.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norbelor.game.R;
import com.norbelor.game.util.DensityUtil;

public class PentagonTextView extends View {
    /**
     * Height of the label and also the extra width taken by the slant; init sets it to 20 dp.
     */
    private float pentagonSize;
    private Paint fillPaint;
    private float textSize;
    private Paint textPaint;
    private int color;
    private String text;
    /**
     * Computed in onMeasure and read in onDraw.
     */
    private float textWidth;
    /**
     * Raw pixels, not dp; used as the left inset of the text and added to the width.
     */
    private int horizontalPadding = 10;
    Path path;

    public PentagonTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public PentagonTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    public PentagonTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {
        pentagonSize = DensityUtil.dp2px(context, 20);
        fillPaint = new Paint();
        path = new Path();
        // Without attributes, textSize stays 0 and text stays null; with attributes, a missing
        // size falls back to 1.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PentagonTextView);
            textSize = typedArray.getDimension(R.styleable.PentagonTextView_pentagonTextSize, 1);
            text = typedArray.getString(R.styleable.PentagonTextView_pentagonText);
            color = typedArray.getColor(R.styleable.PentagonTextView_pentagonColor, Color.GREEN);
            typedArray.recycle();
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setColor(getResources().getColor(R.color.color_FDEB61));
        textPaint.setTextSize(textSize);

        // The font is loaded from the assets on each construction.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/BangBangBonus-Regular.ttf");
        textPaint.setTypeface(myTypeface); //此行代码也可以设置字体

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        path.reset();
        // Shape: top-left, bottom-left, then along the bottom edge out to the full measured width,
        // then back up to textWidth + padding, so the right edge slants inward by pentagonSize
        // from bottom to top.
        path.moveTo(0, 0);
        path.lineTo(0, pentagonSize);
        path.lineTo(pentagonSize + textWidth + horizontalPadding, pentagonSize);
        path.lineTo(textWidth + horizontalPadding, 0);
        path.close();
        canvas.drawPath(path, fillPaint);

        int baseLine;
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text's top-to-bottom box vertically: with pentagonSize 60, top −40 and
        // bottom 10, (60 − 10 − 40) / 2 + 40 = 45, leaving 5 px above and below.
        baseLine = ((int) pentagonSize - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        canvas.drawText(text, horizontalPadding, baseLine, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The final size ignores the parent's specs: the width is text plus padding plus slant,
        // and the height is pentagonSize.
        textWidth = textPaint.measureText(text);
        setMeasuredDimension((int) (textWidth + pentagonSize + horizontalPadding), (int) pentagonSize);

    }


    public void setText(String text) {
        // Measured again, so the width follows the new text.
        this.text = text;
        requestLayout();
        invalidate();
    }
}
