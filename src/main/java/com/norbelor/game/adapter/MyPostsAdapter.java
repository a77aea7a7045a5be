/*
 * Lists posted videos in a RecyclerView, each card showing cover, title, duration, creation date,
 * a status icon and a delete button, with a sentinel VideoModel as the load-more footer. Tapping a
 * card opens the video player with a relation built from the PERSONAL source and the post's user
 * id. Tapping delete asks GameVideoFacade to delete the video, and on success removes the row and
 * lowers the current user's video count by one.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoModel> posts;
    private Context context;
    private final int viewTypeItem = 1;
    private final int viewTypeFooter = 2;
    /**
     * Id stamped on the footer sentinel; footer detection uses the instance, not this id.
     */
    private final String footerId = "footerView";
    /**
     * One sentinel instance, added and removed by addFooter and removeFooter.
     */
    private VideoModel footerModel;

    public MyPostsAdapter(Context context) {
        this.context = context;
        posts = new ArrayList<>();
        footerModel = new VideoModel();
        footerModel.setId(footerId);

    }

    /**
     * Keeps the given list itself, not a copy, so later appends and removals change the caller's
     * list.
     */
    public void setPosts(List<VideoModel> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void appendPosts(List<VideoModel> list){
        posts.addAll(list);
        // The range starts at the old size: 10 posts appended to 30 are notified as 10 items from
        // position 30.
        notifyItemRangeInserted(posts.size() - list.size(), list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Identity comparison: only the constructor's sentinel counts as the footer.
        return posts.get(position) == footerModel ? viewTypeFooter : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == viewTypeItem){
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_my_posts, parent, false);
            viewHolder = new MyPostsHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_recycler_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if(baseHolder instanceof MyPostsHolder) {
            final MyPostsHolder holder = (MyPostsHolder)baseHolder;
            // Reads the post by the holder's adapter position rather than the position argument.
            final VideoModel post = posts.get(holder.getAdapterPosition());
            Glide.with(context)
                    .load(post.getCover())
                    .into(holder.coverView);
            holder.titleView.setText(post.getTitle());
            // The duration is scaled by 1000 and truncated to long before formatting: 8.75 becomes
            // 8750.
            holder.durationView.setText(DataUtil.formatDuration((long)(post.getDuration() * 1000.0)));
            holder.timeView.setText(DataUtil.formatDate(post.getCreateDate()));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pairs the PERSONAL source with the post's user id and hands both, with the
                    // post, to the player launcher.
                    DataFromEnum.VideoRelative videoRelative = new DataFromEnum.VideoRelative(DataFromEnum.PERSONAL, post.userId);
                    ActivityJumpHelper.startVideoPlayerFromRelative(context, videoRelative, post);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it reflects rows already removed by
                    // earlier deletions.
                    deletePost(holder.rootView,holder.getAdapterPosition());
                }
            });
            // Status 3 shows a clock icon, 2 a cancel icon and any other value hides the icon; the
            // hiding branch also resets a recycled row that showed one.
            if (post.getStatus()==3){
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_access_time_white_24dp));
            }else if (post.getStatus()==2){
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancel_white_24dp));
            }else{
                holder.statusView.setVisibility(View.GONE);
            }
        }
    }

    public void addFooter(){
        posts.add(footerModel);
        notifyItemInserted(posts.size()-1);
    }

    public void removeFooter(){
        // Removes the first occurrence of the sentinel. Notifying at the new size matches its old
        // index only when the footer was last.
        posts.remove(footerModel);
        notifyItemRemoved(posts.size());
    }

    private class MyPostsHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView coverView;
        private TextView durationView;
        private TextView titleView;
        private TextView timeView;
        private ImageView deleteButton;
        private ImageView statusView;

        private MyPostsHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            durationView = itemView.findViewById(R.id.tv_duration);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            coverView = itemView.findViewById(R.id.img_cover);
            statusView = itemView.findViewById(R.id.img_status);
            deleteButton = itemView.findViewById(R.id.img_delete);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_load_more);
        }
    }

    private void deletePost(final View view,final int position){
        // The video id is read before the request; on success the same position is removed.
        int id = posts.get(position).getVideoId();
        GameVideoFacade.shareInstance().deleteVideo(id, new DataRequestListener.DataListener<String>() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(context);
            }

            @Override
            public void success(String data) {
                // The loading dialog is dismissed on both success and failure.
                DialogUtils.dismissLoadingDialog();
                removePostAt(position);
            }

            @Override
            public void failed(GameVideoException exception) {
                DialogUtils.dismissLoadingDialog();
                // On failure the list is left as is and a short snackbar anchored on the row
                // reports it.
                Snackbar.make(view, context.getString(R.string.video_delete_failed), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The current user's video count goes down by the one deleted post.
     */
    public void removePostAt(int position){
        // The row is removed from the list before notifying, so the adapter's count already
        // matches when the RecyclerView reacts.
        posts.remove(position);
        GameVideoFacade.shareInstance().currentUser.setVideoCount(GameVideoFacade.shareInstance().currentUser.getVideoCount() - 1);
        notifyItemRemoved(position);
    }

}
