/*
 * Shows the comments of one video as a paged list, each row holding the commenter's avatar, name,
 * the comment text and its formatted creation date. The base LoadMoreFragment asks for pages
 * through loadPage, which requests 20 comments of the video given to setVideo from
 * GameVideoFacade. Its callbacks append the result or, for page 0, switch to the content or to an
 * error message. The loading flag is raised before each request and lowered in both callbacks. The
 * avatar options are built in onCreateView before the base view is created, and bindItem uses them
 * for every row.
 */
package com.norbelor.game.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.CommentModel;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DataUtil;
import com.norbelor.game.view.recyclerview.itemdecoration.VerticalItemDecoration;
import com.norbelor.game.view.widget.ImageViewEx;

import java.util.ArrayList;

public class VideoCommentsFragment extends LoadMoreFragment<CommentModel> {
    /**
     * Passed to the facade on every page request, so setVideo has to be called before the first
     * page is loaded.
     */
    private VideoModel video;
    private RequestOptions requestOptions;

    public void setVideo(VideoModel video) {
        this.video = video;
    }

    @Override
    void bindItem(final LoadMoreVH holder, final int position) {
        // A null entry leaves the row's views as they were.
        final CommentModel item = items.get(position);
        if (item != null) {
            ImageViewEx avatarImageview = (ImageViewEx) findItemView(holder, R.id.videoplayer_comments_item_userhead);
            TextView userName = (TextView) findItemView(holder, R.id.videoplayer_comments_item_username);
            TextView time = (TextView) findItemView(holder, R.id.videoplayer_comments_item_time);
            TextView commentContent = (TextView) findItemView(holder, R.id.videoplayer_comments_item_comments);
            if (item != null) {
                UserModel user = item.getUser();
                // Without a user, only the comment text and the time are written for the row.
                if (user != null) {
                    // The default avatar shows while the picture loads and when it fails,
                    // center-cropped and with no fade.
                    Glide.with(getActivity()).load(user.getPictureUrl()).apply(requestOptions).into(avatarImageview);
                    userName.setText(user.getName());
                }
                commentContent.setText(item.getContent());
                time.setText(DataUtil.formatDate(item.getCreateDate()));
            }
        }
    }

    @Override
    boolean loadPage(final int page) {
        // Raised before the request goes out, and lowered by whichever callback runs.
        loading = true;
        GameVideoFacade.shareInstance().loadingVideoComments(video, page, 20, new DataRequestListener.ListDataListener<CommentModel>() {
            @Override
            public void beginRequest() {

            }

            @Override
            public void failed(GameVideoException exception) {
                // The reply can come back after the screen is gone, so all view work is skipped
                // when the activity is finished or the fragment is detached.
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                // Failures after the first page leave the items already shown in place; the page is
                // asked for again at the next load-more.
                if (page == 0) {
                    // Only a first-page failure changes the screen: a network error shows
                    // network_error, and any other code shows load_empty.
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
            public void success(ArrayList<CommentModel> result) {
                if (ActivityJumpHelper.isActivityFinished(getContext()) || isDetached())
                    return;
                // For page 0 the content view is shown first, and an empty result then replaces it
                // with the load_empty message.
                if (page == 0)
                    showContent();
                // For example, an empty page 0 shows load_empty, while an empty page 3 goes to
                // appendItems as an empty list.
                if (page == 0 && (result == null || result.size() <= 0)) {
                    showError(getString(R.string.load_empty));
                } else {
                    appendItems(result);
                }
                loading = false;
            }
        });
        // Returns true for every page number, after the request has been handed to the facade.
        return true;
    }

    @Override
    int getItemLayoutId() {
        return R.layout.item_video_comments_layout;
    }

    @Override
    RecyclerView.ItemDecoration createItemDecoration() {
        return new VerticalItemDecoration(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built before super.onCreateView so that bindItem finds it set when rows are bound.
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.default_user_avatar)
                .placeholder(R.drawable.default_user_avatar)
                .centerCrop()
                .dontAnimate()
                .dontTransform();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
