/*
 * Extends RecyclerView so that optional decorator adapters (a pull-refresh header, a load-more row
 * and a footer row) can be configured first and are then stacked around the adapter passed to
 * setAdapter. Each setter creates its wrapper on first use and throws if setAdapter has already
 * been called, so every configuration call must come before setAdapter. Touch events are fed to
 * the pull-refresh wrapper, scroll positions are shifted by the header rows the wrappers add, and
 * setLayoutManager installs the wrappers' grid span lookups again.
 */
package com.norbelor.game.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norbelor.game.view.recyclerview.base.PullRefreshHeader;
import com.norbelor.game.view.recyclerview.wrapper.DecorateWrapper;
import com.norbelor.game.view.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.norbelor.game.view.recyclerview.wrapper.LoadMoreWrapper;
import com.norbelor.game.view.recyclerview.wrapper.PullRefreshHeaderWrapper;

public class RecyclerViewExt extends RecyclerView
{
    public RecyclerViewExt(Context context)
    {
        super(context);
    }

    public RecyclerViewExt(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecyclerViewExt(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Innermost layer in setAdapter when non-null, wrapping the caller's adapter directly.
     */
    HeaderAndFooterWrapper headerWrapper;

    PullRefreshHeaderWrapper pullRefreshWrapper;

    /**
     * Outermost layer in setAdapter, created by ensureFooterWrapper with footer view types
     * starting at 40000.
     */
    HeaderAndFooterWrapper footerWrapper;

    LoadMoreWrapper loadMoreWrapper;

    private void ensurePullRefreshWrapper()
    {
        if (pullRefreshWrapper == null)
        {
            assertAdapterNotSet();
            pullRefreshWrapper = new PullRefreshHeaderWrapper();
        }
    }

    private void ensureLoadMoreWrapper()
    {
        if (loadMoreWrapper == null)
        {
            assertAdapterNotSet();
            loadMoreWrapper = new LoadMoreWrapper(null);
        }
    }

    /**
     * Wrappers are chained only inside setAdapter, so one created afterwards would not be part of
     * the installed chain; this check makes late configuration fail at once.
     */
    private void assertAdapterNotSet()
    {
        if (adapter != null)
        {
            throw new RuntimeException("Must be called before calling setAdatper");
        }
    }

    public void ensureFooterWrapper()
    {
        if (footerWrapper == null)
        {
            assertAdapterNotSet();
            // Starts with a null wrapped adapter that setAdapter fills in; 30000 and 40000 are the
            // header and footer view-type bases.
            footerWrapper = new HeaderAndFooterWrapper(null, 30000, 40000);
        }
    }

    public void setPullRefreshHeader(PullRefreshHeader header)
    {
        ensurePullRefreshWrapper();
        this.pullRefreshWrapper.setRefreshHeader(header);
    }

    public void setLoadMoreView(View v, OnLoadMoreListener loadMoreListener)
    {
        ensureLoadMoreWrapper();
        loadMoreWrapper.setLoadMoreView(v);
        loadMoreWrapper.setLoadMoreListener(loadMoreListener);
    }

    /**
     * Asked each time the load-more row is bound; a false answer empties that row.
     */
    public interface OnLoadMoreListener
    {
        public boolean canLoadMore();
    }

    /**
     * Each call appends one more footer row after the load-more row and the list content.
     */
    public void setPaddingEnd(View v)
    {
        ensureFooterWrapper();
        footerWrapper.addFooterView(v);
    }

    @Override
    public Adapter getAdapter()
    {
        return super.getAdapter();
    }

    /**
     * Follows getWrappedAdapter through every DecorateWrapper layer and returns the first adapter
     * that is not a wrapper, which is the one given to setAdapter; returns null when no adapter is
     * set.
     */
    public Adapter getPrimitiveAdapter()
    {
        Adapter last = super.getAdapter();
        while (last instanceof DecorateWrapper)
        {
            last = ((DecorateWrapper) last).getWrappedAdapter();
        }
        return last;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Masking strips the pointer index so a plain down is recognised.
        int action = MotionEventCompat.getActionMasked(ev);
        // the pull-refresh wrapper only records the start of the gesture here
        if (pullRefreshWrapper != null && action == MotionEvent.ACTION_DOWN)
        {
            // The down is forwarded here because a child view may consume it, and then it never
            // reaches this view's onTouchEvent.
            pullRefreshWrapper.handleTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Every event reaches the wrapper first; handleTouch as shown returns false for every
        // event, so RecyclerView's own handling still runs and its result is returned.
        boolean needIntercept = false;
        if (pullRefreshWrapper != null)
        {
            needIntercept = pullRefreshWrapper.handleTouch(this, ev);
        }
        if (!needIntercept)
        {
            needIntercept = super.onTouchEvent(ev);
        }
        return needIntercept;
    }

    @Override
    public void scrollToPosition(int position)
    {
        // Callers pass positions of the adapter given to setAdapter; adding the header rows of all
        // layers maps them to list rows. Example: with the pull-refresh header (1 row) and a
        // footer wrapper with no headers, position 5 scrolls to row 6.
        if (getAdapter() instanceof DecorateWrapper)
        {
            position += ((DecorateWrapper) getAdapter()).getTotalHeaderCount();

        }
        super.scrollToPosition(position);
    }

    /**
     * The unwrapped adapter from the last setAdapter call; assertAdapterNotSet checks whether it
     * is non-null.
     */
    private Adapter adapter;

    @Override
    public void setAdapter(Adapter adapter)
    {
        this.adapter = adapter;
        Adapter toSet = adapter;
        // Layers stack from the inside out: header, pull-refresh, load-more, then footer
        // outermost, so the refresh row is the first row and footer rows come after the load-more
        // row. Absent wrappers are skipped.
        if (headerWrapper != null)
        {
            headerWrapper.setWrappedAdapter(toSet);
            toSet = headerWrapper;
        }
        if (pullRefreshWrapper != null)
        {
            pullRefreshWrapper.setWrappedAdapter(toSet);
            toSet = pullRefreshWrapper;
        }
        if (loadMoreWrapper != null)
        {
            loadMoreWrapper.setWrappedAdapter(toSet);
            toSet = loadMoreWrapper;
        }

        if (footerWrapper != null)
        {
            footerWrapper.setWrappedAdapter(toSet);
            toSet = footerWrapper;
        }
        super.setAdapter(toSet);
    }

    @Override
    public void setLayoutManager(LayoutManager layout)
    {
        super.setLayoutManager(layout);
        // Lookups attached during setAdapter were skipped if no grid manager was present then, and
        // a new manager has none, so the chain installs them again, innermost first.
        if (getAdapter() instanceof DecorateWrapper)
        {
            ((DecorateWrapper) getAdapter()).attachRecursively(this);
        }
    }
}
