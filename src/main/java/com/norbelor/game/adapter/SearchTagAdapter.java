/*
 * Search adapter for tag results; each row shows a TagModel's title and video count, read through
 * its realmGet$ accessors.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.entity.TagModel;

import java.util.List;

public class SearchTagAdapter extends SearchBaseAdapter {

    public SearchTagAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    protected ViewHolder createTagHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_search_tag2, parent, false);
        return new ViewHolder(rootView);
    }

    class ViewHolder extends SearchBaseViewHolder {

        private final TextView tagText;
        private final TextView videoCountText;

        public ViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tag);
            videoCountText = itemView.findViewById(R.id.tv_video_count);
        }

        public void bindTag(TagModel tag) {
            tagText.setText(tag.realmGet$title());
            // The + "" makes a String, so setText does not read the count as a resource id.
            videoCountText.setText(tag.realmGet$videoCount() + "");
        }

        @Override
        public void bindData(Object data) {
            // Every item in the list must be a TagModel, or this cast throws.
            bindTag((TagModel) data);
        }
    }
}
