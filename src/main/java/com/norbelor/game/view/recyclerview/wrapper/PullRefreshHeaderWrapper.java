/*
 * Puts the pull-refresh header View as a fixed first row above the wrapped adapter and turns
 * vertical drags into onPull offsets and onRelease calls on it. RecyclerViewExt passes touch
 * events to handleTouch: the down records whether the header row is showing at the top, later
 * moves report finger travel, and up or cancel ends the gesture. The header object is cast to
 * View, so it must be one, and its row takes the full width under grid layouts.
 */
package com.norbelor.game.view.recyclerview.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.game.view.recyclerview.WrapperUtils;
import com.norbelor.game.view.recyclerview.base.PullRefreshHeader;
import com.norbelor.game.view.recyclerview.base.TouchPipe;
import com.norbelor.game.view.recyclerview.base.ViewHolder;

public class PullRefreshHeaderWrapper extends DecorateWrapper implements TouchPipe
{
    @Override
    public int getFooterCount()
    {
        return 0;
    }

    @Override
    public int getHeaderCount()
    {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // position 0 is the refresh header, which needs no binding
        if (position != 0)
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

    private PullRefreshHeader refreshHeader;

    private boolean wasAtTop = false;

    /**
     * True only while the header View is attached and its top edge sits at 0, that is, the list is
     * scrolled fully to the top; a detached header gives false.
     */
    private boolean isHeaderAtTop()
    {
        View header = (View) refreshHeader;
        if (header.getParent() != null)
        {
            return header.getTop() == 0;
        }
        return false;
    }

    public void setRefreshHeader(PullRefreshHeader header)
    {
        if (header != refreshHeader)
        {
            this.refreshHeader = header;
        }
    }

    public boolean handleTouch(RecyclerView v, MotionEvent event)
    {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = 0;
            wasAtTop = isHeaderAtTop();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a gesture that began with the header at the top is tracked; lastTouchY of 0
            // marks that no earlier sample exists, so the first move only records its y. Example:
            // last y 200 and new y 230 give onPull(30).
            if (wasAtTop)
            {
                if (isHeaderAtTop())
                {
                    if (lastTouchY != 0)
                    {
                        float offset = event.getY() - lastTouchY;
                        refreshHeader.onPull((int) offset);
                    }
                    lastTouchY = event.getY();
                } else
                {
                    // Once the header has left the top, only upward travel, a negative offset, is
                    // still reported.
                    if (lastTouchY != 0)
                    {
                        float offset = event.getY() - lastTouchY;
                        if (offset < 0)
                        {
                            refreshHeader.onPull((int) offset);
                        }
                    }
                    lastTouchY = event.getY();
                }
            } 
            break;
        case MotionEvent.ACTION_UP: 
        case MotionEvent.ACTION_CANCEL:
            // Clears the gesture so later moves without a new down are ignored, and tells the
            // header the finger is gone.
            wasAtTop = false;
            refreshHeader.onRelease();
            lastTouchY = 0;

            break;
        }
        // Always false, so the caller keeps its normal touch handling.
        return false;
    }

    /**
     * Y of the previous move in this gesture; 0 means none yet.
     */
    private float lastTouchY = 0;

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return REFRESH_VIEW_TYPE;
        } else
        {
            return super.getItemViewType(position);
        }
    }

    /**
     * View type of the header row at position 0.
     */
    private static int REFRESH_VIEW_TYPE = 50000;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // refreshHeader is one view. Detaching it lets a new header holder take it as its item
        // view; holders of other types leave it in place.
        View v = (View) refreshHeader;
        if (viewType == REFRESH_VIEW_TYPE && v != null && v.getParent() != null)
        {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        if (viewType == REFRESH_VIEW_TYPE)
        {
            return ViewHolder.create(parent.getContext(), (View) refreshHeader);
        } else
        {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // Layout position 0 is the header row while no outer layer adds rows above it, which holds
        // in RecyclerViewExt's setAdapter because the header wrapper sits inside this one.
        if (holder.getLayoutPosition() == 0)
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
            // Position 0 fills every column, so with 4 columns it returns 4. Other rows defer to
            // the older lookup shifted by one, or take 1 column.
            return position == 0
                    ? layoutManager.getSpanCount()
                    : (oldLookup != null ? oldLookup.getSpanSize(position - getHeaderCount()) : 1);
        }
    };
}
