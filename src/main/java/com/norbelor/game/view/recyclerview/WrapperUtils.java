/*
 * Helpers the wrappers use to give their extra rows the full row width: one marks a staggered-grid
 * item as full span, the other chains a new span lookup onto a GridLayoutManager.
 */
package com.norbelor.game.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.norbelor.game.view.recyclerview.wrapper.DecorateWrapper;

public class WrapperUtils
{
    /**
     * Only staggered-grid layout params carry a full-span flag; holders under other layout
     * managers are left unchanged.
     */
    public static void applyFullSpan(RecyclerView.ViewHolder holder)
    {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public interface SpanSizeCallback
    {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    /**
     * Does nothing unless the manager is a GridLayoutManager. The lookup already in place is
     * captured and handed to the callback on every query, so each call adds one layer on top of
     * earlier ones and the callback may defer to that older lookup.
     */
    public static void attachSpanSizeLookup(final DecorateWrapper wrapper, RecyclerView recyclerView,
            final SpanSizeCallback callback)
    {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {

                @Override
                public int getSpanSize(int position)
                {
                    return callback
                            .getSpanSize(gridLayoutManager, originalLookup, position);
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }
}
