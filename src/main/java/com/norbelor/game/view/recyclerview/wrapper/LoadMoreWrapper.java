/*
 * Appends one load-more row after the wrapped adapter's rows whenever a load-more View is set. The
 * row is a FrameLayout container created per holder, and each bind decides whether the shared
 * load-more View sits in it: the row shows nothing when the innermost adapter is empty or the
 * listener reports that no more can be loaded. The row spans the full width under grid and
 * staggered-grid layouts.
 */
package com.norbelor.game.view.recyclerview.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelor.game.view.recyclerview.RecyclerViewExt;
import com.norbelor.game.view.recyclerview.WrapperUtils;
import com.norbelor.game.view.recyclerview.base.ViewHolder;

public class LoadMoreWrapper extends DecorateWrapper
{

    @Override
    public int getFooterCount()
    {
        return hasLoadMoreView() ? 1 : 0;
    }

    @Override
    public int getHeaderCount()
    {
        return 0;
    }

    /**
     * Marks the row full width under a staggered grid; other layout params are left alone.
     */
    private void setFullSpan(RecyclerView.ViewHolder holder)
    {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    /**
     * View type of the load-more row; other adapters in the chain must not use it.
     */
    private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE - 2;

    private boolean isLoadMorePosition(int position)
    {
        // With no headers here, the row after the last wrapped item is the load-more row: 10
        // wrapped items put it at position 10.
        return hasLoadMoreView() && position >= (getHeaderCount() + wrappedAdapter.getItemCount());
    }

    private boolean hasLoadMoreView()
    {
        return loadMoreView != null;
    }

    private View loadMoreView;

    private RecyclerViewExt.OnLoadMoreListener loadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter adapter)
    {
        this.wrappedAdapter = adapter;
    }

    public LoadMoreWrapper setLoadMoreView(View v)
    {
        this.loadMoreView = v;
        return this;
    }

    public LoadMoreWrapper setLoadMoreListener(RecyclerViewExt.OnLoadMoreListener listener)
    {
        // A null listener is ignored, so once set a listener stays until another non-null one
        // replaces it.
        if (listener != null)
        {
            this.loadMoreListener = listener;
        }
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (isLoadMorePosition(position))
        {  
            // onCreateViewHolder builds a FrameLayout for this view type, so the cast holds.
            FrameLayout container = (FrameLayout) holder.itemView;
            if (getInnermostItemCount() == 0) {   //  blank page
            	container.removeAllViews();
            } else if (loadMoreListener != null)  
            {
                // With no listener the container keeps whatever it held. A false answer empties
                // the row; a true one restores the View only when the row is empty, so rebinding
                // does not add it twice.
                if (!loadMoreListener.canLoadMore())
                {
                    container.removeAllViews();
                }
                else if (container.getChildCount() == 0)
                {
                    // A View can have only one parent, and the same loadMoreView may still sit in
                    // another holder's container, so it is detached first.
                    if (loadMoreView.getParent() != null)
                    {
                        ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
                    }
                    container.addView(loadMoreView);
                }
            }
        } else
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

    @Override
    public int getItemViewType(int position)
    {
        if (isLoadMorePosition(position))
        {
            return LOAD_MORE_VIEW_TYPE;
        } else
        {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        // The single load-more View is moved into each new container; a container that held it
        // before is left empty.
        if (viewType == LOAD_MORE_VIEW_TYPE)
        {
            if (loadMoreView != null)
            {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                if (loadMoreView.getParent() != null)
                {
                    ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
                }
                container.addView(loadMoreView);
                holder = ViewHolder.create(parent.getContext(), container);
            }
        } else
        {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // The view type, unlike the layout position, holds when outer wrappers add rows before.
        if (holder.getItemViewType() == LOAD_MORE_VIEW_TYPE)
        {
            setFullSpan(holder);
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
            // The load-more row fills every column; other rows defer to the older lookup or take 1
            // column.
            return isLoadMorePosition(position)
                    ? layoutManager.getSpanCount()
                    : (oldLookup != null ? oldLookup.getSpanSize(position - getHeaderCount()) : 1);
        }
    };
}
