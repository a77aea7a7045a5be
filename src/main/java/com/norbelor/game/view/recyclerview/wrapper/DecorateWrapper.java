/*
 * Base class for adapters that add header and footer rows around another adapter. The wrapped
 * adapter's count and view types are reused with positions shifted by getHeaderCount, and attach,
 * detach and view-attached callbacks are forwarded inward, so wrappers nest in a chain whose
 * innermost adapter holds the real data. Subclasses must catch their own header and footer
 * positions before calling the base bind, type and create methods.
 */
package com.norbelor.game.view.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class DecorateWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    public abstract int getFooterCount();

    public abstract int getHeaderCount();

    @Override
    public int getItemCount()
    {
        // Example: 1 header, 1 footer and 10 wrapped items give 12 rows.
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    protected RecyclerView.Adapter wrappedAdapter;

    
    boolean wrappedSet = false;
    public void setWrappedAdapter(RecyclerView.Adapter adapter)
    {
        this.wrappedAdapter = adapter;
        if (!wrappedSet) {
        	wrappedSet = true;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Position 3 under 1 header binds wrapped item 2; subclasses filter out their own rows
        // before calling this.
        wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    private boolean attached = false;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        attached = true;
    }

    @Override
    public int getItemViewType(int position)
    {
        return wrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    public RecyclerView.Adapter getWrappedAdapter()
    {
        return wrappedAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        attached = false;
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Sums header rows from this layer down to the innermost adapter, so wrappers outside this one
     * are not counted.
     */
    public int getTotalHeaderCount()
    {
        int count = 0;
        RecyclerView.Adapter adapter = this;
        while (adapter instanceof DecorateWrapper)
        {
            count += ((DecorateWrapper)adapter).getHeaderCount();
            adapter = ((DecorateWrapper)adapter).getWrappedAdapter();
        }
        return count;
    }

    protected int getWrappedItemCount()
    {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    /**
     * Recurses inward first; subclasses install their span lookup after calling this, so the
     * innermost lookup is set first and each outer one wraps it.
     */
    public void attachRecursively(RecyclerView recyclerView)
    {
        if (wrappedAdapter instanceof DecorateWrapper)
        {
            ((DecorateWrapper) wrappedAdapter).attachRecursively(recyclerView);
        }
    }

    public int getInnermostItemCount()
    {
        RecyclerView.Adapter adapter = this.wrappedAdapter;
        while (adapter instanceof DecorateWrapper)
        {
            adapter = ((DecorateWrapper) adapter).getWrappedAdapter();
        }
        return adapter.getItemCount();
    }

}
