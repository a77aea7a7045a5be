/*
 * Cuts a triangle off the bottom edge, the top edge or both of a FrameLayout, so its content ends
 * in a slanted line. Each layout pass that changes the bounds calls refreshDiagonal. It turns the
 * angle and the current size into a slant height, builds a triangle to erase and a matching
 * quadrilateral outline, shifts a margin if asked and applies elevation. dispatchDraw then draws
 * the children into an offscreen layer and erases the triangle, while the outline provider hands
 * the quadrilateral to the shadow system. Setters change the settings and rebuild both paths at
 * once.
 */
package com.norbelor.game.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class DiagonalLayout extends FrameLayout {

    /**
     * Holds angle, position, direction, margin flag and elevation; created in init and read on
     * every rebuild.
     */
    DiagonalLayoutSettings settings;
    /**
     * Copies of the measured size taken by refreshDiagonal; the path builders read these fields
     * instead of measuring again, so they only hold the right values after a refresh.
     */
    int measuredHeight = 0;
    int measuredWidth = 0;
    /**
     * Triangle erased in dispatchDraw; it is assigned only in refreshDiagonal, once the view has a
     * nonzero size.
     */
    Path clearPath;
    /**
     * Shape handed to the outline provider for the elevation shadow; within the padded box it is
     * the complement of clearPath.
     */
    Path outlinePath;
    Paint paint;
    /**
     * Margin as it was before the first adjustment, kept so that each refresh subtracts the slant
     * from the same base instead of piling it up.
     */
    Integer originalMargin;
    private PorterDuffXfermode clearXfermode;
    private float slantHeight;

    public DiagonalLayout(Context context) {
        super(context);
        init(context, null);
    }

    public DiagonalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Builds the region to erase. Position 4 gives a bottom triangle whose long edge runs from the
     * bottom-left padded corner up to offset pixels above the bottom-right one. Position 8 gives a
     * top triangle running from the top-right corner down to offset pixels below the top-left one.
     * Position 16 adds both as separate subpaths, and any other value yields an empty path. The
     * half-pixel shifts push the triangle just past the padded edges so the border pixels are
     * erased too.
     */
    private Path buildClipPath(float offset) {
        Path clipPath = new Path();
        if (settings.getPosition() == 4 || settings.getPosition() == 16) {
            clipPath.moveTo(measuredWidth - getPaddingRight() + 0.5f, measuredHeight - offset - getPaddingBottom() + 0.5f);
            clipPath.lineTo(measuredWidth - getPaddingRight() + 0.5f, measuredHeight - getPaddingBottom() + 0.5f);
            clipPath.lineTo(getPaddingLeft() - 0.5f, measuredHeight - getPaddingBottom() + 0.5f);
            clipPath.close();
        }
        if (settings.getPosition() == 8 || settings.getPosition() == 16) {
            clipPath.moveTo(measuredWidth - getPaddingRight() + 0.5f, getPaddingTop() - 0.5f);
            clipPath.lineTo(getPaddingLeft() - 0.5f, getPaddingTop() + offset - 0.5f);
            clipPath.lineTo(getPaddingLeft() - 0.5f, getPaddingTop() - 0.5f);
            clipPath.close();
        }
        return clipPath;
    }

    /**
     * Does nothing until settings exist and the view has a nonzero measured size; the steps are
     * ordered because the path builders and the margin step read measuredWidth, measuredHeight and
     * slantHeight as set just above them.
     */
    private void refreshDiagonal() {
        if (settings != null) {
            measuredHeight = getMeasuredHeight();
            measuredWidth = getMeasuredWidth();

            if (measuredWidth > 0 && measuredHeight > 0) {
                // Slant height is the vertical drop across the full width: with width 1000 and
                // angle 14 degrees, 1000 × tan 14° ≈ 249.3 px.
                slantHeight = (float) (measuredWidth * Math.tan(Math.toRadians(settings.getAngle())));
                clearPath = buildClipPath(slantHeight);
                outlinePath = buildOutlinePath(slantHeight);
                applyMarginOffset(slantHeight);
                ViewCompat.setElevation(this, settings.getElevation());
                // Outline providers exist only from API 21, and the outline is installed only when
                // the elevation is positive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ViewCompat.getElevation(this) > 0) {
                    try {
                        this.setOutlineProvider(getOutlineProvider());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the visible quadrilateral that complements buildClipPath for the same position,
     * without the half-pixel shifts; for position 16 the two shapes go in as separate subpaths of
     * one path.
     */
    private Path buildOutlinePath(float offset) {
        Path outlinePath = new Path();
        int position = settings.getPosition();
        if (position == 4 || position == 16) {
            outlinePath.moveTo(getPaddingLeft(), getPaddingTop());
            outlinePath.lineTo(measuredWidth - getPaddingRight(), getPaddingTop());
            outlinePath.lineTo(measuredWidth - getPaddingRight(), measuredHeight - offset - getPaddingBottom());
            outlinePath.lineTo(getPaddingLeft(), measuredHeight - getPaddingBottom());
            outlinePath.close();
        }
        if (settings.getPosition() == 8 || settings.getPosition() == 16) {
            outlinePath.moveTo(measuredWidth - getPaddingRight(), measuredHeight - getPaddingBottom());
            outlinePath.lineTo(measuredWidth - getPaddingRight(), getPaddingTop());
            outlinePath.lineTo(getPaddingLeft(), getPaddingTop() + offset);
            outlinePath.lineTo(getPaddingLeft(), measuredHeight - getPaddingBottom());
            outlinePath.close();
        }
        return outlinePath;
    }

    /**
     * When margin handling is on, direction 4 lowers the bottom margin and direction 8 the top
     * margin by the slant height, so neighbouring views move into the erased triangle. Other
     * directions, including the default 1, change nothing but still reapply the params. Example:
     * bottom margin 0 and slant 249.3 give (int)(0 − 249.3) = −249, since the cast truncates
     * toward zero.
     */
    private void applyMarginOffset(float slantHeight) {
        if (settings.isMarginAdjusted()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                switch (settings.getDirection()) {
                    case 4:
                        if (originalMargin == null) {
                            originalMargin = marginLayoutParams.bottomMargin;
                        }
                        marginLayoutParams.bottomMargin = (int) (originalMargin - slantHeight);
                        break;
                    case 8:
                        if (originalMargin == null) {
                            originalMargin = marginLayoutParams.topMargin;
                        }
                        marginLayoutParams.topMargin = (int) (originalMargin - slantHeight);
                        break;
                }
                setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Runs from both constructors. The elevation is copied into the settings so refreshDiagonal
     * reapplies the value the view started with. A single Paint and a single CLEAR mode are kept
     * for reuse on every draw.
     */
    public void init(Context context, AttributeSet attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        settings = new DiagonalLayoutSettings(context, attrs);
        settings.setElevation(ViewCompat.getElevation(this));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Inside the layout editor the cut is skipped and the children are drawn plainly.
        if (!isInEditMode()) {
            // Children are drawn into an offscreen layer so the CLEAR pass below zeroes only this
            // view's pixels; clearing after super.dispatchDraw is what erases the children's
            // drawing, and restoring composites the trimmed layer onto the canvas.
            int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            paint.setXfermode(clearXfermode);
            canvas.drawPath(clearPath, paint);
            canvas.restoreToCount(saveCount);
            // The mode is removed after each draw so the shared paint carries no CLEAR state
            // outside this block.
            paint.setXfermode(null);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public ViewOutlineProvider getOutlineProvider() {
        // Each call returns a new provider that reads the outlinePath field whenever the outline
        // is queried, so it sees whichever path the latest refresh built. setConvexPath can throw
        // for a path that is not convex, such as the two-part path of position 16, and the catch
        // drops that exception.
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                try {
                    outline.setConvexPath(outlinePath);
                } catch (Exception ignore) {
                }
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Paths are rebuilt only when the bounds changed, so a pass at the same size reuses them.
        if (changed) {
            refreshDiagonal();
        }
    }

    /**
     * Rebuilds with the current measured size; postInvalidate can be called from any thread and
     * schedules the redraw.
     */
    public void setAngle(float angle) {
        settings.setAngle(angle);
        refreshDiagonal();
        postInvalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        super.setBackgroundColor(color);
        postInvalidate();
    }

    public void setDirection(@DiagonalLayoutSettings.Direction int direction) {
        // As with setAngle, the paths are rebuilt at once.
        settings.setDirection(direction);
        refreshDiagonal();
        postInvalidate();
    }

    public void setPosition(@DiagonalLayoutSettings.Position int position) {
        // As with setDirection, the paths are rebuilt at once.
        settings.setPosition(position);
        refreshDiagonal();
        postInvalidate();
    }
}
