/*
 * Search adapter for video results. Each row is filled from a VideoModel: cover, uploader avatar
 * and name, formatted bonus, bomb count, title and a formatted duration. When a video has no user,
 * the avatar load is cleared and the name set to empty, so recycled rows show nothing from an
 * earlier video.
 */
package com.norbelor.game.adapter;

import android.content.Context;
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

import java.util.List;

public class SearchVideoAdapter extends SearchBaseAdapter {

    public SearchVideoAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    protected ViewHolder createVideoHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and not attached, as RecyclerView adds the row
        // itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_video, parent, false);
        return new ViewHolder(rootView);
    }

    class ViewHolder extends SearchBaseViewHolder {

        private TextView describeText;
        private TextView userNameText;
        private TextView boomTimesText;
        private TextView bonusText;
        private ImageView challengeImage;
        private TextView durationText;
        private ImageView avatarImage;

        public ViewHolder(View itemView) {
            super(itemView);
            describeText = itemView.findViewById(R.id.tv_describe);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            boomTimesText = itemView.findViewById(R.id.tv_boom_times);
            bonusText = itemView.findViewById(R.id.tv_watch_times);
            challengeImage = itemView.findViewById(R.id.img_challenge_video);
            durationText = itemView.findViewById(R.id.tv_challenge_videotime);
            avatarImage = itemView.findViewById(R.id.img_cover);
        }

        public void bindVideo(VideoModel video) {
            // The video cover goes into challengeImage, while avatarImage below receives the
            // uploader's avatar.
            Glide.with(context).load(video.getCover()).into(challengeImage);
            // Without a user, the avatar and name views are cleared of the previous row's user.
            if (video.getUser() != null) {
                // The avatar load uses a colour placeholder and a circle crop; the cover load
                // above uses neither.
                Glide.with(context).load(video.getUser().getPictureUrl()).apply(new RequestOptions().placeholder(R.color.color_img_default).circleCrop()).into(avatarImage);
            } else {
                Glide.with(context).clear(avatarImage);
            }
            // The bonus is shown in bonusText, formatted as money.
            bonusText.setText(StringUtils.formatMoney(video.getBonus()));
            // The count is turned into a String so setText does not treat it as a resource id.
            boomTimesText.setText(video.getBombCount()+"");
            describeText.setText(video.getTitle());
            // The name is set to "" when there is no user, so a recycled row does not keep the old
            // name.
            if (video.getUser() != null) {
                userNameText.setText(video.getUser().getName());
            } else {
                userNameText.setText("");
            }
            // The duration is scaled by 1000 and truncated to long before formatting; for example,
            // 12.5 becomes 12500.
            durationText.setText(DataUtil.formatDuration((long) (video.getDuration()*1000.0)));
        }

        @Override
        public void bindData(Object data) {
            // The list must hold only VideoModel items for this cast to succeed.
            bindVideo((VideoModel) data);
        }
    }

}
