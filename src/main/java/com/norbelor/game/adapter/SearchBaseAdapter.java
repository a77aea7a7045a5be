/*
 * Generic RecyclerView adapter behind the search result lists. It holds one list of items, has
 * subclasses create the row holders through createItemViewHolder, and binds each row by passing
 * its item to the holder's bindData. While binding it also installs a click handler that reports
 * the position and item to an optional listener. setData refills the same list in place, then
 * notifies the RecyclerView and then the optional data-change listener.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBaseAdapter<VH extends SearchBaseViewHolder, DATA> extends RecyclerView.Adapter {

    public interface SearchItemClickListener<DATA> {
        void onItemClick(int position, DATA data);
    }
    public interface SearchDataChangeListener {
        void onDataChanged();
    }

    protected Context context;
    /**
     * Must not be null, because getItemCount reads its size directly. setData clears and refills
     * this same list object, and getData returns it directly.
     */
    protected List<DATA> data;
    private SearchItemClickListener<DATA> itemClickListener;
    private SearchDataChangeListener dataChangeListener;

    public SearchBaseAdapter(Context context, List<DATA> data) {
        this.context  = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public void setDataChangeListener(SearchDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }


    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public void setItemClickListener(SearchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The click handler reports the position and item captured when the row was bound; it does not
     * look them up again at click time.
     */
    public void bindItem(VH holder, final int position) {
        final DATA item = data.get(position);
        holder.bindData(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which goes through
        // createItemViewHolder and so returns a VH.
        bindItem((VH) holder, position);
    }

    public void setData(List<DATA> data) {
        // Copied before clearing, so passing the adapter's own list back keeps its items.
        List<DATA> newData = new ArrayList<>(data);
        this.data.clear();
        this.data.addAll(newData);
        // The RecyclerView is notified before the listener runs, so the listener already sees the
        // new contents and item count.
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();
        }
    }

    /**
     * This is the middle step of onCreateViewHolder → createSearchViewHolder →
     * createItemViewHolder.
     */
    public VH createSearchViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public List<DATA> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }
}
