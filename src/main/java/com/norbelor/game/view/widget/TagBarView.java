/*
 * Shows two tabs, "hot" and "new", inflated from a layout resource, with exactly one of them shown
 * as active. A click on either tab first switches the highlight and then tells the optional
 * listener which tab was pressed. selectTab switches the highlight without telling the listener.
 */
package com.norbelor.game.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelor.game.R;

public class TagBarView extends FrameLayout implements View.OnClickListener {
    private Context context;

    private AnomalyTextview hotTag;
    private AnomalyTextview newTag;

    private onTagClickListener tagClickListener;

    public TagBarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TagBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TagBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // This sets the bar to match the parent's width and wrap its content. A parent that adds
        // the view with its own params can replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The inflated layout is attached directly under this FrameLayout, so the tab ids can be
        // found on this view.
        LayoutInflater.from(context).inflate(R.layout.item_tagbar, this);

        hotTag = (AnomalyTextview) findViewById(R.id.v_hot);
        newTag = (AnomalyTextview) findViewById(R.id.v_new);

        // The hot tab starts as selected, without any listener call.
        hotTag.setActive();
        newTag.setDimmed();

        hotTag.setOnClickListener(this);
        newTag.setOnClickListener(this);
    }

    /**
     * Only changes the highlight. The listener is not called, so code can sync the tabs without
     * feedback loops.
     */
    public void selectTab(boolean isHotTabSelected) {
        if (isHotTabSelected) {
            hotTag.setActive();
            newTag.setDimmed();
        } else {
            hotTag.setDimmed();
            newTag.setActive();
        }
    }

    @Override
    public void onClick(View v) {
        // The highlight changes before the listener runs, so the listener already sees the new
        // selection. With no listener set, only the highlight changes.
        switch (v.getId()) {
            case R.id.v_hot:
                selectTab(true);
                if (tagClickListener != null)
                    tagClickListener.onHotClick(v);
                break;
            case R.id.v_new:
                selectTab(false);
                if (tagClickListener != null)
                    tagClickListener.onNewClick(v);
                break;
            default:
                break;
        }
    }

    public void setOnTagClickListener(onTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public interface onTagClickListener {
        void onHotClick(View v);
        void onNewClick(View v);
    }
}
