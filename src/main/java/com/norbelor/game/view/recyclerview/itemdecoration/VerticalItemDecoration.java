/*
 * Draws the theme's list divider under every visible child and reserves that divider's height
 * below each item, for a vertical list.
 */
package com.norbelor.game.view.recyclerview.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable divider;
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    public VerticalItemDecoration(Context context)
    {
        divider = context.obtainStyledAttributes(ATTRS).getDrawable(0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin. Example: bottom 100, bottom
            // margin 4 and divider height 2 give bounds from 104 to 106, spanning the width inside
            // the list's padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Only the bottom gets space, equal to the divider's intrinsic height, which is where
        // onDraw paints.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
