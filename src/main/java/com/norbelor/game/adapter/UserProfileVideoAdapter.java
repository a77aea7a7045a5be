/*
 * Adapter for a user's profile video list, with an optional loading footer row at the end. The
 * footer is a sentinel VideoModel stored in the same list as the videos. getItemViewType
 * recognises it by reference and gives it a separate layout with a progress bar. Video rows show
 * the cover, title, bomb count, duration, bonus and uploader. A tap opens the video player, with
 * the tapped video and the uploader's id as context. The video holder sets its frame height to
 * 16:9 of its width once laid out.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.DensityUtil;
import com.norbelor.game.util.DimenUtils;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.view.widget.PentagonTextView;

import java.util.ArrayList;
import java.util.List;

public class UserProfileVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<VideoModel> videos;
    /**
     * The sentinel is found only by identity (==). Another VideoModel with the same id still
     * counts as a video row.
     */
    private VideoModel footerModel;
    private final int typeVideo = 1;
    private final int typeFooter = 2;
    private final String footerId = "footerView";

    public UserProfileVideoAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
        footerModel = new VideoModel();
        footerModel.setId(footerId);
    }


    @Override
    public int getItemCount() {
        // The count includes the footer when it is in the list.
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding, so only video holders are filled here.
        if (holder instanceof UserProfileVideoHolder) {
            final UserProfileVideoHolder videoHolder = (UserProfileVideoHolder) holder;
            VideoModel video = videos.get(videoHolder.getAdapterPosition());
            Glide.with(context).load(video.getCover()).into(videoHolder.videoImage);
            videoHolder.titleText.setText(video.getTitle());
            videoHolder.bombCountText.setText(video.getBombCount() + "");
            videoHolder.videoTimeText.setText(DataUtil.formatDuration((long) (video.getDuration() * 1000.0)));
            videoHolder.bonusText.setText(StringUtils.formatMoney(video.getBonus()));
            final UserModel user = video.getUser();
            // With no user, the avatar and name are left unchanged, so a recycled holder keeps
            // what it showed before.
            if (user != null) {
                Glide.with(context).load(user.getPictureUrl()).apply(new RequestOptions().circleCrop()).into(videoHolder.userHeaderImage);
                videoHolder.userNameText.setText(user.getName());
            }
            videoHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is opened with the PERSONAL source and the uploader's id, or null
                    // if there is none. The video is read again by the holder's current position
                    // at click time.
                    DataFromEnum.VideoRelative relative = new DataFromEnum.VideoRelative(DataFromEnum.PERSONAL, user == null ? null : user.realmGet$id());
                    ActivityJumpHelper.startVideoPlayerFromRelative(context, relative, videos.get(videoHolder.getAdapterPosition()));
                }
            });
        }
    }

    public void setVideos(List<VideoModel> videos) {
        // The list is stored by reference, not copied; addFooter, appendVideos and removeFooter
        // then change the caller's list.
        this.videos = videos;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == footerModel ? typeFooter : typeVideo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == typeVideo) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_profile_video, parent, false);
            viewHolder = new UserProfileVideoHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_footer, parent, false);
            viewHolder = new FooterViewHolder(rootView);
        }
        return viewHolder;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_load_more);
        }
    }

    public void addFooter() {
        // Nothing stops a second footer; calling this twice adds two rows, and removeFooter
        // removes only the first.
        videos.add(footerModel);
        notifyItemInserted(videos.size() - 1);
    }

    public void appendVideos(List<VideoModel> videos) {
        this.videos.addAll(videos);
        // The new videos are added at the end, after any footer already in the list. For example,
        // with 10 items plus 5 new ones, the range notified starts at 10 with a count of 5.
        notifyItemRangeInserted(this.videos.size() - videos.size(), videos.size());
    }

    public void removeFooter() {
        videos.remove(footerModel);
        // When the footer was last, the new size equals its old index. For example, with 11 items
        // and the footer at 10, removing it leaves a size of 10 and position 10 is notified.
        notifyItemRemoved(videos.size());
    }

    class UserProfileVideoHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleText;
        private TextView userNameText;
        private TextView bombCountText;
        private ImageView videoImage;
        private ImageView userHeaderImage;
        private TextView videoTimeText;
        private PentagonTextView bonusText;
        private final FrameLayout videoFrame;

        private UserProfileVideoHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.tv_video_title);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            bombCountText = itemView.findViewById(R.id.tv_bomb_count);
            videoImage = itemView.findViewById(R.id.img_video);
            userHeaderImage = itemView.findViewById(R.id.img_user_header);
            videoTimeText = itemView.findViewById(R.id.tv_video_time);
            bonusText = itemView.findViewById(R.id.tv_video_bonus);
            videoFrame = itemView.findViewById(R.id.frame_video);
            // The post runs after layout, so the frame's measured width is known. A width of 320
            // gives a height of 180.
            videoFrame.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
                    params.height = videoFrame.getMeasuredWidth() * 9 / 16;
                    if (params.height == 0) {
                        // If the width is still 0, the fallback is half of (screen width minus
                        // 40dp), then scaled by 9/16 using integer steps. For example, a 1080 px
                        // screen with 40dp = 120 px gives 960 / 2 = 480, and 480 * 9 / 16 = 270.
                        params.height = (DensityUtil.getScreenWidth(context) - DimenUtils.dpToPx(context, 40.0F)) / 2 * 9 / 16;
                    }
                    videoFrame.setLayoutParams(params);
                }
            });
        }
    }
}
