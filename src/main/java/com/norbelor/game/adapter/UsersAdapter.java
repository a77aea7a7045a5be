/*
 * Binds a list of user models into RecyclerView rows that show the avatar, name, follower and
 * video counts and a follow toggle button. Each bound row wires its button to follow or unfollow
 * through GameVideoFacade. On success the callback updates the shared UserModel and relabels the
 * button; on failure it shows a Snackbar. The loading dialog opens in beginRequest and is
 * dismissed on both success and failure. The optional row and follow click listeners are
 * null-checked before each use.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so the create and bind overrides deal in plain ViewHolder.
 * The cast in onBindViewHolder relies on onCreateViewHolder only ever building a VideoHolder.
 */
public class UsersAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference: getItemCount and binding read this list directly, and follow results
     * change its elements in place.
     */
    private List<UserModel> users;
    private OnListItemClickListener listItemClickListener;
    private OnFollowClickListener followClickListener;

    public UsersAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    public interface OnListItemClickListener {
        void onListItemClick(View view, int position);
    }

    public interface OnFollowClickListener {
        void onFollowClick(View view, int position);
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView nameText;
        private TextView videoCountText;
        private TextView followerCountText;

        private ImageView headerImage;

        private Button followButton;

        /**
         * Looks up each child view once per inflated row, so rebinding a recycled row needs no
         * further findViewById calls.
         */
        private VideoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameText = itemView.findViewById(R.id.tv_user_name);
            this.videoCountText = itemView.findViewById(R.id.tv_user_video);
            this.followerCountText = itemView.findViewById(R.id.tv_user_follower);
            this.headerImage = itemView.findViewById(R.id.img_user_header);
            this.followButton = itemView.findViewById(R.id.btn_follow);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public VideoHolder onCreateVideoHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot as false because the RecyclerView attaches the row itself. The
        // parent is still given so the layout's params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoHolder((VideoHolder) holder, position);
    }

    public void bindVideoHolder(final VideoHolder holder, final int position){

        // The position indexes users directly, so it must be below users.size().
        final UserModel model = users.get(position);

        // The avatar is loaded only for a non-null URL, and Glide circle-crops it.
        if (model.getPictureUrl() != null) {
            Glide.with(context).load(model.getPictureUrl())
                    .apply(new RequestOptions().circleCrop())
                    .into(holder.headerImage);
        }

        holder.nameText.setText(model.getName());
        // Appending an empty string turns each count into text, so setText shows the number
        // instead of taking it as a string resource id.
        holder.followerCountText.setText(model.getFansCount() + "");
        holder.videoCountText.setText(model.getVideoCount() + "");

        // Uses the same labels as updateFollowButton: followed users get the unfollow text, others
        // get a plus sign and a tab before the follow text.
        if (model.getFollowed()) {
            holder.followButton.setText(context.getString(R.string.unfollow));
        } else {
            holder.followButton.setText("+" + "\t" + context.getString(R.string.follow));
        }

        // Both listeners capture this bind's position and model; when a recycled row is rebound,
        // they are replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listItemClickListener != null) listItemClickListener.onListItemClick(view, position);
            }
        });

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the model's followed flag at click time. The success callbacks flip that
                // flag, so once each request succeeds, clicks alternate between follow and
                // unfollow.
                if (model.getFollowed()) {
                    unfollow(model, holder.followButton);
                } else {
                    follow(model, holder.followButton);
                }
                // Called right after follow or unfollow is invoked, not from the request
                // callbacks.
                if (followClickListener != null) followClickListener.onFollowClick(view, position);
            }
        });
    }

    /**
     * Marks the user as followed only in handleSuccess. The returned string is not read, so
     * fansCount keeps its value.
     */
    private void follow(final UserModel user, final Button button) {
        GameVideoFacade.shareInstance().following(user, new DataRequestListener.DataListener() {
            public void handleSuccess(String data) {
                DialogUtils.dismissLoadingDialog();
                user.setFollowed(true);
                updateFollowButton(button, user);
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(context);
            }

            @Override
            public void failed(GameVideoException exception) {
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(button, context.getString(R.string.follow_error), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void success(Object data) {
                handleSuccess((String) data);
            }
        });
    }

    private void unfollow(final UserModel user, final Button button) {
        GameVideoFacade.shareInstance().unfollow(user, new DataRequestListener.DataListener() {
            public void handleSuccess(String data) {
                DialogUtils.dismissLoadingDialog();
                // Unlike follow, the success data is read as the new fans count: "12" sets
                // fansCount to 12. A non-numeric string makes parseInt throw NumberFormatException
                // before the followed flag changes.
                int count = Integer.parseInt(data);
                user.setFansCount(count);
                user.setFollowed(false);
                updateFollowButton(button, user);
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(context);
            }

            @Override
            public void failed(GameVideoException exception) {
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(button, context.getString(R.string.unfollow_error), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void success(Object data) {
                handleSuccess((String) data);
            }
        });
    }

    /**
     * Changes only the button's text; the follower count TextView keeps its bound value until the
     * row is rebound.
     */
    private void updateFollowButton(Button button, UserModel user) {
        if (user.getFollowed()) {
            button.setText(context.getString(R.string.unfollow));
        } else {
            button.setText("+" + "\t" + context.getString(R.string.follow));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateVideoHolder(parent, viewType);
    }
}
