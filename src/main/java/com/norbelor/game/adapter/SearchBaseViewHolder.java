/*
 * Base row holder for the search adapters; each subclass fills its views from one item in
 * bindData.
 */
package com.norbelor.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class SearchBaseViewHolder<DATA> extends RecyclerView.ViewHolder {

    public SearchBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(DATA data);
}
