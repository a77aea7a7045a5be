/*
 * Lays out children left to right in rows, wrapping to a new row when the next child would pass
 * the group's width, and pulls each neighbour back by the previous child's 30-degree slant so
 * slanted shapes interlock. onMeasure measures every child and totals row widths and heights with
 * the same overlap rule. onLayout repeats the row walk with the measured sizes to place each
 * child. Both passes cast child params to MarginLayoutParams, which the generate overrides supply
 * through the nested LayoutParams type.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.game.util.DimenUtils;

public class AnomalyTextViewGrounp extends ViewGroup {

    /**
     * Row gap in pixels. Because the field is static, every instance shares it, converted from 5
     * dp with the density of the most recently constructed instance's Context.
     */
    private static int spacing;

    public AnomalyTextViewGrounp(Context context) {
        super(context);
        spacing =  DimenUtils.dpToPx(context, 5.0F);
    }

    public AnomalyTextViewGrounp(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing =  DimenUtils.dpToPx(context, 5.0F);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs){
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return copyLayoutParams(lp);
    }

    protected LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        // Wrapping foreign params in the margin-aware type keeps the MarginLayoutParams casts in
        // onLayout and onMeasure from failing.
        return new LayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int h = 0;
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // horizontal overlap of the 30 degree slanted edges
            int slantOffset = (int) (childHeight * Math.tan(Math.PI / 6));

            // The wrap test uses the group's own measured width and leaves margins out. A new row
            // restarts at x = 0 and drops by the previous row's tallest child plus spacing.
            if (x + childWidth > getMeasuredWidth()){
                x = 0;
                y += (h + spacing);
                h = 0;
            }

            // The row height is updated after the wrap test, so a wrapping child's height counts
            // toward its own row.
            h = Math.max(h, childHeight);

            child.layout(x, y, x + child.getMeasuredWidth(), y + childHeight);
            // Example: a 100 px wide child that is 40 px tall has slantOffset (int)(40 × 0.577) =
            // 23, so with no margins the next child starts at x = 77 and overlaps it by 23 px.
            x = x + childWidth + lp.leftMargin + lp.rightMargin - slantOffset;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int slantOffset = (int) (childHeight * Math.tan(Math.PI / 6));

            // After the first child in a row, each child adds its width plus margins minus its
            // slant. The first child counts in full because it has no left neighbour. Example:
            // with a 200 px spec and 100 × 40 px children, the row takes 100, then 77, and the
            // third child wraps because 177 + 77 = 254 > 200.
            int texviewWidth = childWidth + lp.leftMargin + lp.rightMargin - slantOffset;
            if (lineWidth == 0){
                texviewWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            if (lineWidth + texviewWidth <= sizeWidth){
                lineWidth += texviewWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                width = Math.max(width, lineWidth);
                height += (lineHeight + spacing);
                // The wrapping child starts the next row, as in onLayout.
                lineWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                lineHeight = childHeight;
            }

            // The last child closes the open row, adding its height with no trailing gap, so rows
            // of 40 and 30 px give 40 + spacing + 30. With no children both totals stay 0.
            if (i == getChildCount() - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                height = Math.max(height, lineHeight);
            }
        }

        // Only EXACTLY specs are taken as given. AT_MOST and UNSPECIFIED both report the computed
        // content size, with no clamping.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);

    }


    /**
     * MarginLayoutParams subtype with no extra fields; the generate methods return it so the
     * margin casts accept every child.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }
}
