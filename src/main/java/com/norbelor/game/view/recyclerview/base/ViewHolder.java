/*
 * Plain holder over a single item view, built through the create factory; the wrappers use it for
 * their own header, footer and load-more rows.
 */
package com.norbelor.game.view.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder
{
    private Context context;
    private View view;
    /**
     * Starts empty; nothing shown here fills it.
     */
    private SparseArray<View> views;

    public ViewHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        this.view = itemView;
        this.views = new SparseArray<View>();
    }

    public static ViewHolder create(Context context, View itemView)
    {
        return new ViewHolder(context, itemView);
    }
}
