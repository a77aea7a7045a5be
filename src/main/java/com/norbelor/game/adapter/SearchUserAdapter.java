/*
 * Search adapter for user results. Each row shows a user's avatar, name, video and follower counts
 * and level, plus a follow button. The button is hidden on the signed-in user's own row. A click
 * on it calls follow or unfollow on the shared GameVideoFacade, depending on the user's current
 * followed flag. Both requests need a signed-in user with a token; otherwise they open
 * LoginActivity. Success updates the UserModel and relabels the button, and a loading dialog
 * covers the request in both outcomes.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.LoginActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.Utils;
import com.norbelor.game.view.widget.LevelTextView;

import java.util.List;

public class SearchUserAdapter extends SearchBaseAdapter {

    public SearchUserAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    protected ViewHolder createUserHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
        return new ViewHolder(rootView);
    }

    class ViewHolder extends SearchBaseViewHolder {

        private final ImageView avatarImage;
        private final TextView nameText;
        private final TextView videoCountText;
        private final TextView followerCountText;
        private final Button followButton;
        private final LevelTextView levelText;
        private final LevelTextView levelPrefixText;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            videoCountText = itemView.findViewById(R.id.tv_video_count);
            followerCountText = itemView.findViewById(R.id.tv_follower_count);
            followButton = itemView.findViewById(R.id.btn_follow);
            levelText = itemView.findViewById(R.id.tv_user_level);
            levelPrefixText = itemView.findViewById(R.id.tv_user_level_prefix);
        }

        public void bindUser(final UserModel user) {
            // Avatars are circle-cropped, and the default avatar shows while loading or when there
            // is no URL.
            Glide.with(context).load(user.getPictureUrl()).apply(new RequestOptions().placeholder(R.drawable.default_user_avatar).circleCrop()).into(avatarImage);
            nameText.setText(user.getName());
            // The counts are concatenated with "" so setText gets a String, not an int that would
            // be taken as a resource id.
            videoCountText.setText(user.getVideoCount() + "");
            followerCountText.setText(user.getFansCount() + "");
            updateFollowButton(followButton, user);
            // Both level views get the same level, and only levelText also shows the number as
            // text.
            levelText.setLevel(user.getUserLevel());
            levelPrefixText.setLevel(user.getUserLevel());
            levelText.setText(user.getUserLevel()+"");
            // Both branches set visibility and enabled state, so a recycled row does not keep the
            // hidden state from the current user's row. INVISIBLE keeps the button's space in the
            // layout.
            if (GameVideoFacade.shareInstance().currentUser != null && user.getId() == GameVideoFacade.shareInstance().currentUser.getId()) {
                followButton.setVisibility(View.INVISIBLE);
                followButton.setEnabled(false);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followButton.setEnabled(true);
            }
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The followed flag is read at click time, so after a successful follow the
                    // next click unfollows.
                    if (user.getFollowed()) {
                        unfollow(user, followButton);
                    } else {
                        follow(user, followButton);
                    }
                }
            });
        }

        @Override
        public void bindData(Object data) {
            bindUser((UserModel) data);
        }
    }

    private void updateFollowButton(Button button, UserModel user) {
        if (user.getFollowed()) {
            button.setText(context.getString(R.string.unfollow));
        } else {
            // The tab between "+" and the label is part of the displayed text.
            button.setText("+\t" + context.getString(R.string.follow));
        }
    }

    private void follow(final UserModel user, final Button button) {
        // A request needs a current user with a non-empty token. Without one, LoginActivity opens
        // for a result with request code 100, through the activity taken from the context.
        if (GameVideoFacade.shareInstance().currentUser != null && !TextUtils.isEmpty(GameVideoFacade.shareInstance().currentUser.getToken())) {
            GameVideoFacade.shareInstance().following(user, new DataRequestListener.DataListener() {
                @Override
                public void beginRequest() {
                    // The loading dialog opened here is dismissed in both success and failed.
                    DialogUtils.showLoadingDialog(context);
                }

                @Override
                public void success(Object json) {
                    // The payload is cast to String. The follow path ignores its content and only
                    // flips the flag and the button label.
                    onResult((String) json);
                }

                public void onResult(String json) {
                    DialogUtils.dismissLoadingDialog();
                    user.setFollowed(true);
                    updateFollowButton(button, user);
                }

                @Override
                public void failed(GameVideoException errorResult) {
                    DialogUtils.dismissLoadingDialog();
                    // The error snackbar is anchored to the button, so it appears in that button's
                    // window.
                    Snackbar.make(button, context.getString(R.string.follow_error), Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.asActivity(context).startActivityForResult(new Intent(context, LoginActivity.class), 100);
        }
    }

    private void unfollow(final UserModel user, final Button button) {
        if (GameVideoFacade.shareInstance().currentUser != null && !TextUtils.isEmpty(GameVideoFacade.shareInstance().currentUser.getToken())) {
            GameVideoFacade.shareInstance().unfollow(user, new DataRequestListener.DataListener() {
                @Override
                public void beginRequest() {
                    DialogUtils.showLoadingDialog(context);
                }

                @Override
                public void success(Object json) {
                    onResult((String) json);
                }

                public void onResult(String json) {
                    DialogUtils.dismissLoadingDialog();
                    // The unfollow response must be a plain integer string, since parseInt throws
                    // NumberFormatException on anything else. The new fan count is stored on the
                    // model. followerCountText shows it once the row is bound again.
                    int count = Integer.parseInt(json);
                    user.setFansCount(count);
                    user.setFollowed(false);
                    updateFollowButton(button, user);
                }

                @Override
                public void failed(GameVideoException errorResult) {
                    DialogUtils.dismissLoadingDialog();
                    Snackbar.make(button, context.getString(R.string.unfollow_error), Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            // Unlike follow, this opens LoginActivity with a plain startActivity and requests no
            // result.
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
