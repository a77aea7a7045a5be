/*
 * Lists videos related to a given video in pages, each row showing cover, title, bonus, bomb
 * count, uploader and duration; tapping a row opens the player. loadPage requests 20 videos for
 * the video and relation kind set through the setters, and the relation kind defaults to RELATED.
 * The callbacks append the results, notify dataListener when it is set, or show an error or empty
 * message for page 0. onCreateView builds the cover options before the base view, then zeroes the
 * list's horizontal margins.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.DataFromEnum;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.util.StringUtils;

import java.util.ArrayList;

public class VideoRelatedFragment extends LoadMoreFragment<VideoModel> {

    private VideoModel video;
    /**
     * Sent with each page request and replaceable through setRelative.
     */
    private DataFromEnum.VideoRelative relative = new DataFromEnum.VideoRelative(DataFromEnum.RELATED);
    private RequestOptions requestOptions;

    public void setRelative(DataFromEnum.VideoRelative relative) {
        this.relative = relative;
    }

    public void setVideo(VideoModel video) {
        this.video = video;
    }

    @Override
    void bindItem(final LoadMoreVH holder, final int position) {
        final VideoModel item = items.get(position);
        if (item != null) {
            ImageView imgChallenge = (ImageView) findItemView(holder, R.id.img_challenge_video);
            TextView describe = (TextView) findItemView(holder, R.id.tv_describe);
            ImageView avatarView = (ImageView) findItemView(holder, R.id.img_cover);
            TextView userName = (TextView) findItemView(holder, R.id.tv_user_name);
            TextView tvBoom = (TextView) findItemView(holder, R.id.tv_boom_times);
            TextView tvVideoTimes = (TextView) findItemView(holder, R.id.tv_challenge_videotime);
            TextView watchTimes = (TextView) findItemView(holder, R.id.tv_watch_times);
            // This view shows the item's bonus, formatted with formatMoney.
            watchTimes.setText(StringUtils.formatMoney(item.getBonus()));

            // Covers use the shared options, so a plain color shows while loading and when loading
            // fails.
            Glide.with(getContext()).load(item.getCover()).
                    apply(requestOptions).into(imgChallenge);
            describe.setText(item.getTitle());
            tvBoom.setText(StringUtils.formatNumber(item.getBombCount()));
            UserModel user = item.getUser();
            // Without a user the avatar and name views are cleared of what a recycled row last showed.
            if (user != null) {
                // Avatars get new options on each bind, with a color placeholder and a circle
                // crop.
                Glide.with(getContext()).load(item.getUser().getPictureUrl()).apply(new RequestOptions().placeholder(R.color.color_img_default).circleCrop())
                        .into(avatarView);
                userName.setText(user.getName());
            } else {
                Glide.with(getContext()).clear(avatarView);
                userName.setText("");
            }

            // The duration is multiplied by 1000 and truncated to long before formatting; for
            // example, 12.5 becomes 12500.
            String duration = DataUtil.formatDuration((long) (item.getDuration() * 1000));
            tvVideoTimes.setText(duration);
            if (holder != null && holder.itemView != null) {
                // The listener is set on each bind, so a recycled row opens the item it now shows.
                // It always passes RELATED rather than the relative field.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityJumpHelper.startVideoPlayerFromEnum(getContext(), DataFromEnum.RELATED, item);
                    }
                });
            }
        }
    }

    @Override
    boolean loadPage(final int page) {
        // Raised before the request goes out, and lowered by whichever callback runs.
        loading = true;
        GameVideoFacade.shareInstance().loadingVideoRelatives(video, relative, page, 20, new DataRequestListener.ListDataListener<VideoModel>() {
            @Override
            public void beginRequest() {

            }

            @Override
            public void failed(GameVideoException exception) {
                // View work is skipped once the activity is finished or the fragment is detached.
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                if (page == 0) {
                    if (exception.code == GameVideoException.NETWORK_ERROR) {
                        showError(getString(R.string.network_error));
                    } else {
                        showError(getString(R.string.load_empty));
                    }
                }
                pageFailed(page);
                loading = false;
            }

            @Override
            public void success(ArrayList<VideoModel> result) {
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                if (page == 0)
                    showContent();
                // An empty page 0 shows load_empty in place of the list, while an empty later page
                // is appended as an empty list.
                if (page == 0 && (result == null || result.size() <= 0)) {
                    showError(getString(R.string.load_empty));
                } else {
                    appendItems(result);
                    // Only results that were appended reach the listener, together with their page
                    // number.
                    if (dataListener != null)
                        dataListener.onDataLoaded(result, page);
                }
                loading = false;
            }
        });
        return true;
    }

    @Override
    int getItemLayoutId() {
        return R.layout.item_challenge_video;
    }

    @Override
    RecyclerView.ItemDecoration createItemDecoration() {
        // Returns null, so no row decoration is supplied.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built before super.onCreateView so that bindItem finds it set.
        requestOptions = new RequestOptions();
        requestOptions.error(R.color.color_img_default)
                .placeholder(R.color.color_img_default)
                .centerCrop()
                .dontAnimate()
                .dontTransform();

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Assumes the list's layout params are LinearLayout.LayoutParams; any other type makes the
        // cast throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        return v;
    }
}
