/*
 * Feeds a RecyclerView with challenge video cards showing cover, uploader avatar and name, bonus,
 * bomb count, title and duration, and uses a null entry in the list as a load-more footer.
 * getItemViewType maps null to type 0 and any video to type 1, and onCreateViewHolder inflates the
 * footer or card layout to match. Card clicks are forwarded with their bound position to the
 * listener given to setOnItemClickListener.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HotAndLatestVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May end with one null while the footer is shown; getVideos returns this same list, footer
     * included.
     */
    private List<VideoModel> videos;
    private Context context;
    private onVideoListItemClickListener itemClickListener;

    public HotAndLatestVideoAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView descriptionView;
        private ImageView challengeImageView;
        private TextView boomTimesView;
        private TextView bonusView;
        private TextView durationView;
        private TextView userNameView;
        private ImageView avatarImageView;

        private VideoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            descriptionView = itemView.findViewById(R.id.tv_describe);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            boomTimesView = itemView.findViewById(R.id.tv_boom_times);
            bonusView = itemView.findViewById(R.id.tv_watch_times);
            challengeImageView = itemView.findViewById(R.id.img_challenge_video);
            durationView = itemView.findViewById(R.id.tv_challenge_videotime);
            avatarImageView = itemView.findViewById(R.id.img_cover);
        }
    }

    class FooterVideoHolder extends RecyclerView.ViewHolder{

        private FooterVideoHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        // The footer holder has nothing to bind.
        if (baseHolder instanceof FooterVideoHolder)
            return;
        VideoHolder holder = (VideoHolder)baseHolder;
        final VideoModel videoModel = videos.get(position);
        // Only a non-null cover is loaded, with a default colour shown while it arrives.
        if(videoModel.getCover() != null){

            Glide.with(context)
                    .load(videoModel.getCover())
                    .apply(new RequestOptions().placeholder(R.color.color_img_default))
                    .into(holder.challengeImageView);
        }

        // The avatar is circle-cropped and shows the default avatar drawable while loading.
        if (videoModel.getUser() != null) {
            Glide.with(context)
                    .load(videoModel.getUser().getPictureUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.default_user_avatar).circleCrop())
                    .into(holder.avatarImageView);
        }
        holder.bonusView.setText(StringUtils.formatMoney(videoModel.getBonus()));
        holder.boomTimesView.setText(StringUtils.formatNumber(videoModel.getBombCount()));
        holder.descriptionView.setText(videoModel.getTitle());
        if (videoModel.getUser() != null) {
            holder.userNameView.setText(videoModel.getUser().getName());
        }
        // The duration is scaled by 1000 and truncated to long: 12.3456 becomes 12345.
        holder.durationView.setText(DataUtil.formatDuration((long) (videoModel.getDuration() * 1000.0)));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    // Passes the position captured when the card was bound.
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    public void setOnItemClickListener(onVideoListItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * With needReset false the new videos go after the existing ones; if the footer is shown it
     * should be removed first, or the null ends up between old and new videos.
     */
    public void setVideos(List<VideoModel> newVideos, boolean needReset) {
        if (needReset)
            videos.clear();
        videos.addAll(newVideos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        VideoModel videoModel = videos.get(position);
        // Null is the footer marker added by addFooter.
        if(videoModel == null) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch(viewType){
            case 0:
                View footerView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.loadmore_layout, parent, false);
                viewHolder = new FooterVideoHolder(footerView);
                break;
            case 1:
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_challenge_video, parent, false);
                viewHolder = new VideoHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void addFooter(){
        // Null marks the footer; the whole list is redrawn.
        videos.add(null);
        notifyDataSetChanged();
    }

    public void removeFooter(){
        // Removes the last entry whatever it is, so it must follow a matching addFooter; on an
        // empty list the index -1 throws IndexOutOfBoundsException.
        videos.remove(videos.size()-1);
        notifyDataSetChanged();
    }

    public List<VideoModel> getVideos() {
        return videos;
    }

    public interface onVideoListItemClickListener {
        void onItemClick(View view, int position);
    }
}
