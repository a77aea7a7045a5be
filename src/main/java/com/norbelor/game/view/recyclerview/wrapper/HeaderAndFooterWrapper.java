/*
 * Adds header and footer rows around a wrapped adapter, each row a fixed View stored under its own
 * view type. Positions below the header count are headers, positions past the headers plus wrapped
 * items are footers, and the rest pass through shifted. onCreateViewHolder maps a view type back
 * to its stored View, and header and footer rows take the full width under grid and staggered-grid
 * layouts.
 */
package com.norbelor.game.view.recyclerview.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.game.view.recyclerview.WrapperUtils;
import com.norbelor.game.view.recyclerview.base.ViewHolder;

public class HeaderAndFooterWrapper extends DecorateWrapper
{

    /**
     * Keyed by view type; keys ascend in the order rows are added, so keyAt(i) is the i-th row.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private final int headerViewType;
    private final int footerViewType;

    /**
     * The two view-type bases must not collide with the wrapped adapter's view types, since
     * onCreateViewHolder checks its own maps first.
     */
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter, int headerViewType, int footerViewType)
    {
        this.wrappedAdapter = adapter;
        this.headerViewType = headerViewType;
        this.footerViewType = footerViewType;

    }

    @Override
    public int getHeaderCount()
    {
        return headerViews.size();
    }

    @Override
    public int getFooterCount()
    {
        return footerViews.size();
    }

    private boolean isHeaderPosition(int position)
    {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position)
    {
        return position >= getHeaderCount() + getWrappedItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer Views are fixed, so they need no binding.
        if (isHeaderPosition(position) || isFooterPosition(position))
        {
            // do nothing
        }
        else
        {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        WrapperUtils.attachSpanSizeLookup(this, recyclerView, spanSizeCallback);
    }

    public void addFooterView(View v)   
    {
        // Keys run upward from the base: with a base of 40000 the first footer gets 40000 and the
        // second 40001.
        footerViews.put(footerViews.size() + footerViewType, v);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isHeaderPosition(position))
        {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position))
        {
            // Example: 0 headers, 5 wrapped items and 2 footers make position 6 the second footer,
            // so this returns keyAt(1).
            return footerViews.keyAt(position - getHeaderCount() - getWrappedItemCount());
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (headerViews.get(viewType) != null)
        {
            return ViewHolder.create(parent.getContext(), headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null)
        {
            return ViewHolder.create(parent.getContext(), footerViews.get(viewType));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // The layout position is compared against this wrapper's own ranges, which match list rows
        // while it is the outermost adapter, as the footer wrapper is in RecyclerViewExt.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position))
        {
            WrapperUtils.applyFullSpan(holder);
        }
    }

    @Override
    public void attachRecursively(RecyclerView recyclerView)
    {
        super.attachRecursively(recyclerView);
        WrapperUtils.attachSpanSizeLookup(this, recyclerView, spanSizeCallback);
    }

    private WrapperUtils.SpanSizeCallback spanSizeCallback = new WrapperUtils.SpanSizeCallback()
    {

        @Override
        public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position)
        {
            // Header and footer rows take all columns, so with 3 columns a footer returns 3. Other
            // rows ask the older lookup with the position shifted past this wrapper's headers, or
            // take 1 column.
            int viewType = getItemViewType(position);
            if (headerViews.get(viewType) != null)
            {
                return layoutManager.getSpanCount();
            } else if (footerViews.get(viewType) != null)
            {
                return layoutManager.getSpanCount();
            }
            return oldLookup != null ? oldLookup.getSpanSize(position - getHeaderCount()) : 1;
        }
    };
}
