/*
 * Draws a text label inside a right-leaning parallelogram whose sides slope 30 degrees from
 * vertical, and accepts touches only inside that shape. onMeasure sizes the view from the text
 * bounds, padding and slant. onSizeChanged caches the assigned size and slant. onDraw builds the
 * outline path, stores it as a hit region and draws the centred label over it. The state field,
 * set by setActive and setDimmed, chooses between a stroked outline and two filled looks.
 * onTouchEvent tests against the region from the last draw.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.game.R;
import com.norbelor.game.util.DimenUtils;

public class AnomalyTextview extends View {

    private Paint strokePaint;
    private Paint textPaint;

    private Region pathRegion;

    /**
     * Horizontal shift of the top edge against the bottom edge, equal to height × tan 30°,
     * recomputed in onSizeChanged.
     */
    private int slantOffset;

    private int viewWidth;
    private int viewHeight;

    private int strokeColor;
    private int textColor;
    private float strokeWidth;
    private float textSize;
    private String text;
    private float paddingW;
    private float paddingH;

    private Context context;
    private OnClickListener clickListener;

    /**
     * This field initializer runs after the View constructor, so getContext() is already set.
     * onDown returns true so the detector keeps the gesture. onSingleTapConfirmed waits until a
     * double tap is ruled out before calling the stored listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (clickListener != null){
                clickListener.onClick(AnomalyTextview.this);
            }

            return true;
        }
    });

    private int state = 0;
    // 0 - default
    // 1 - active
    // 2 - dim

    private LinearGradient activeGradient;
    private LinearGradient dimGradient;

    public AnomalyTextview(Context context) {
        super(context);
        init(context, null);
    }

    public AnomalyTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are read only when an AttributeSet is given. A view built in code keeps zero
     * colours and sizes and a null text, so onMeasure gives 0 × 0 until the setters run. From XML
     * the defaults are white colours, 1 px border and text size, and zero padding.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnomalyTextview);
            strokeColor = array.getColor(R.styleable.AnomalyTextview_anomalyBorderColor, Color.WHITE);
            strokeWidth = array.getDimension(R.styleable.AnomalyTextview_anomalyBorderWidth, 1f);

            textColor = array.getColor(R.styleable.AnomalyTextview_anomalyLabelColor, Color.WHITE);
            textSize = array.getDimension(R.styleable.AnomalyTextview_anomalyLabelSize, 1f);

            text = array.getString(R.styleable.AnomalyTextview_anomalyLabelText);

            paddingH = array.getDimension(R.styleable.AnomalyTextview_anomalyPaddingVertical, 0f);
            paddingW = array.getDimension(R.styleable.AnomalyTextview_anomalyPaddingHorizontal, 0f);

            array.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);

        pathRegion = new Region();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

    }

    /**
     * In the active state the shape is filled with a top-to-bottom two-colour gradient. The dimmed
     * gradient has two identical stops, so that fill looks solid. The default state strokes the
     * outline with no shader. Gradients are rebuilt on each draw because they span the current
     * viewHeight.
     */
    private void drawOutline(Canvas canvas){
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        if (state == 1) {
            int colorTop = Color.parseColor("#ff3280fc");
            int colorBottom = Color.parseColor("#ffb166fe");
            activeGradient = new LinearGradient(0, 0, 0, viewHeight, new int[]{colorTop, colorBottom}, null, Shader.TileMode.CLAMP);
            strokePaint.setShader(activeGradient);
            strokePaint.setStyle(Paint.Style.FILL);
        } else if (state == 2) {
            int colorTop = Color.parseColor("#ff20233F");
            int colorBottom = Color.parseColor("#ff20233F");
            dimGradient = new LinearGradient(0, 0, 0, viewHeight, new int[]{colorTop, colorBottom}, null, Shader.TileMode.CLAMP);
            strokePaint.setShader(dimGradient);
            strokePaint.setStyle(Paint.Style.FILL);
        } else {
            strokePaint.setShader(null);
            strokePaint.setStyle(Paint.Style.STROKE);
        }


        Path path = new Path();
        // Corners run top-left shifted right by slantOffset, top-right, bottom-right shifted left,
        // then bottom-left. Top and bottom are inset by strokeWidth, which keeps a stroked edge
        // within the view's height.
        path.moveTo(slantOffset, strokeWidth);
        path.lineTo(viewWidth, strokeWidth);
        path.lineTo(viewWidth - slantOffset, viewHeight - strokeWidth);
        path.lineTo(0, viewHeight - strokeWidth);
        path.close();

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        // Clipping by the path's own bounds makes the region equal the filled shape. Before the
        // first draw the region is empty, so every touch-down is refused.
        pathRegion.setPath(path, new Region((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom));

        canvas.drawPath(path, strokePaint);
    }

    private void drawLabel(Canvas canvas){

        // Requires margin layout params, such as those AnomalyTextViewGrounp supplies. The left
        // margin shifts the centred text to the right.
        int leftMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (state == 1){
            textPaint.setShadowLayer(4, 0, 0, 0xFFA8F5FF);
        } else {
            textPaint.setShadowLayer(0, 0, 0, 0x00000000);
        }
        if (state == 0){
            textPaint.setTypeface(Typeface.DEFAULT);
        } else {
            Typeface font = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            textPaint.setTypeface(font);
        }
        // After this translation x is an offset from the centre. The canvas is not restored, so
        // the label must remain the last thing drawn in onDraw.
        canvas.translate(viewWidth/2, viewHeight/2);
        Rect bounds = new Rect();
        String referenceGlyph = "国";
        textPaint.getTextBounds(referenceGlyph, 0, referenceGlyph.length(), bounds);
        // The baseline sits half the reference glyph's height below the centre, less 6 px. It
        // comes from one fixed glyph, so every label with the same size shares a baseline whatever
        // its characters.
        canvas.drawText(text, leftMargin, (bounds.height()/2) - 6, textPaint);
    }

    public void setActive(){
        state = 1;
        invalidate();
    }

    public void setDimmed(){
        state = 2;
        invalidate();
    }

    public String getText(){
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOutline(canvas);
        drawLabel(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that starts outside the slanted shape is not taken. With a click listener the
        // gesture detector takes the rest and clicks on a confirmed single tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                !pathRegion.contains((int) event.getX(), (int) event.getY())){
            return false;
        }
        if (clickListener != null){
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // The listener is kept here rather than handed to View, so clicks come only from the
        // gesture detector and only for touches that began inside the shape.
        clickListener = onClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure specs are ignored and the size comes from content alone. Width uses the bounds
        // of the upper-cased text; height uses the fixed reference glyph. Example: glyph height 30
        // and paddingH 10 give height 50 and slant (int)(50 × 0.577) = 28. With text width 100 and
        // paddingW 8, width = 56 + 100 + 16 = 172.
        int width = 0;
        int height = 0;
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);

            Rect bounds = new Rect();
            paint.getTextBounds(text.toUpperCase(), 0, text.length(), bounds);
            int textWidth = bounds.width();
            String referenceGlyph = "国";
            paint.getTextBounds(referenceGlyph, 0, referenceGlyph.length(), bounds);
            int textHeight = bounds.height();

            height = (int) (textHeight + 2 * paddingH);
            int slant = (int) (Math.tan(Math.PI / 6) * height);
            width = (int) (slant * 2 + textWidth + 2 * paddingW);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Same formula as in onMeasure, but applied to the height actually assigned, so the drawn
        // slant matches the final size.
        slantOffset = (int) (viewHeight * Math.tan(Math.PI / 6));
    }

    /**
     * The padding, stroke and text-size setters take dp and store px. They request neither layout
     * nor redraw, so the values apply on the next pass.
     */
    public void setPaddingH(float paddingH) {
        this.paddingH = DimenUtils.dpToPx(getContext(), paddingH);
    }

    public void setPaddingW(float paddingW) {
        this.paddingW = DimenUtils.dpToPx(getContext(), paddingW);
    }

    /**
     * The int overloads take a colour resource id; the String overloads parse a colour string with
     * Color.parseColor.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = getResources().getColor(strokeColor);
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = Color.parseColor(strokeColor);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = DimenUtils.dpToPx(getContext(), strokeWidth);
    }

    public void setText(int text) {
        this.text = getResources().getString(text);
        // Text drives the measured size, so a new layout is requested.
        requestLayout();
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = getResources().getColor(textColor);
    }

    public void setTextColor(String textColor) {
        this.textColor = Color.parseColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textSize = DimenUtils.dpToPx(getContext(), textSize);
    }

}
