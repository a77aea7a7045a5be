/*
 * Adapter for the tags chosen on the upload screen. Each tag row shows its title and a delete
 * button. The first five positions get their own tint colour on Android 5.0 and later. Removing a
 * tag rebinds the rows after it so their colours move with their new positions. setTags and
 * removeTag both tell the OnItemChangedListener afterwards.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.game.R;
import com.norbelor.game.data.entity.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布页面tags加载
 */
public class UploadTagsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TagModel> tags;
    /**
     * Called without a null check in setTags and removeTag, so it must be non-null.
     */
    OnItemChangedListener itemChangedListener;

    public interface OnItemChangedListener {
        void onItemChanged();
    }

    public UploadTagsAdapter(OnItemChangedListener itemChangedListener, Context context) {
        this.itemChangedListener = itemChangedListener;
        this.context = context;
        // Starts as an empty list, so the adapter can report zero items before setTags is called.
        tags = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }


    public UploadTagsHolder createTagsHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_tags, parent, false);
        return new UploadTagsHolder(rootView);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagsHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((UploadTagsHolder) holder, position);
    }

    public void bindHolder(final UploadTagsHolder holder, int position) {
        // The title and the colour checks use the holder's current adapter position, not the
        // position parameter.
        holder.tagText.setText(tags.get(holder.getAdapterPosition()).realmGet$title());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so after earlier rows are deleted
                // the row still removes its own tag.
                removeTag(holder.getAdapterPosition());
            }
        });

        // setBackgroundTintList and setImageTintList need API 21. On older versions, rows keep the
        // layout's default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //tag 背景框颜色
            if (holder.getAdapterPosition() == 0) {
                holder.rootView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_1)));
                holder.tagText.setTextColor(context.getResources().getColor(R.color.color_tags_1));
                holder.deleteButton.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_1)));
            } else if (holder.getAdapterPosition() == 1) {
                holder.rootView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_2)));
                holder.tagText.setTextColor(context.getResources().getColor(R.color.color_tags_2));
                holder.deleteButton.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_2)));
            } else if (holder.getAdapterPosition() == 2) {
                holder.rootView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_3)));
                holder.tagText.setTextColor(context.getResources().getColor(R.color.color_tags_3));
                holder.deleteButton.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_3)));
            } else if (holder.getAdapterPosition() == 3) {
                holder.rootView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_4)));
                holder.tagText.setTextColor(context.getResources().getColor(R.color.color_tags_4));
                holder.deleteButton.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_4)));
            } else if (holder.getAdapterPosition() == 4) {
                holder.rootView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_5)));
                holder.tagText.setTextColor(context.getResources().getColor(R.color.color_tags_5));
                holder.deleteButton.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.color_tags_5)));
            }

        }
    }

    class UploadTagsHolder extends RecyclerView.ViewHolder {
        private TextView tagText;
        private ImageView deleteButton;
        private View rootView;

        private UploadTagsHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tagText = itemView.findViewById(R.id.tv_tag);
            deleteButton = itemView.findViewById(R.id.img_delete);
        }
    }

    public void setTags(List<TagModel> tags) {
        // The caller's list is stored as-is, not copied, so removeTag later removes from that same
        // list.
        this.tags = tags;
        notifyDataSetChanged();
        itemChangedListener.onItemChanged();
    }
    public List<TagModel> getTags() {
        return tags;
    }
    /**
     * Any exception from the removal, such as an out-of-range index, is caught and ignored. In
     * that case no notification is sent and the listener is not called.
     */
    public void removeTag(int index){
        try {
            tags.remove(index);
            // The rows after it are rebound too, as their colours follow their positions.
            notifyItemRemoved(index);
            // For example, with 4 tags and index 1 removed, 3 remain. This call covers positions 1
            // and 2, the two rows that moved up.
            notifyItemRangeChanged(index, tags.size() - index);
            itemChangedListener.onItemChanged();
        } catch (Exception e) {
        }
    }

}
