/*
 * Backs a RecyclerView of user rows, each with avatar, name, fan and video counts, level and a
 * follow/unfollow button, plus an optional loading footer row. The list holds user models and one
 * sentinel footer model, and getItemViewType picks the footer layout by identity with that
 * sentinel. Follow and unfollow clicks go through the GameVideoFacade singleton, whose listener
 * shows a loading dialog, then on success updates the model and the current user's following count
 * and relabels the button. Row clicks store the user on the facade and open UserProfileActivity.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.activity.UserProfileActivity;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.view.widget.LevelTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FollowingAndFollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order; setUsers swaps in the caller's list, and from then on appends and
     * footer changes act on that same list.
     */
    private List<UserModel> users;
    private Context context;
    private final int viewTypeItem = 1;
    private final int viewTypeFooter = 2;
    /**
     * Id given to the footer sentinel; the footer is recognised by object identity, not by this
     * id.
     */
    private final int noUserId = -1;
    /**
     * One sentinel instance for the loading footer; addFooter and removeFooter add and remove this
     * same object.
     */
    private UserModel footerModel;
    /**
     * When true, binding a row marks its user as followed before the button label is chosen.
     */
    private boolean markFollowed;

    public interface OnListItemClickListener {
    }

    public interface OnFollowClickListener {
    }

    /**
     * Starts with an empty list and builds the footer sentinel once, so every addFooter adds the
     * same object.
     */
    public FollowingAndFollowersAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
        footerModel = new UserModel();
        footerModel.setId(noUserId);
    }

    /**
     * Appends a page of users.
     */
    public void appendUsers(List<UserModel> list) {
        users.addAll(list);
        // The range starts at the old size: appending 20 users to a list of 40 notifies 20 items
        // from position 40. The new users go after whatever is last, so a shown footer should be
        // removed first.
        notifyItemRangeInserted(users.size() - list.size(), list.size());
    }

    /**
     * Keeps the given list itself, not a copy, and the flag applies to every row bound afterwards.
     */
    public void setUsers(List<UserModel> list, boolean markFollowed) {
        users = list;
        this.markFollowed = markFollowed;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Identity comparison: only the constructor's sentinel is a footer, even if another user
        // also carries the id -1.
        return users.get(position) == footerModel ? viewTypeFooter : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than the item type gets the footer layout.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            viewHolder = new FollowingAndFollowersHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_recycler_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // Footer rows need no binding; only user rows are filled in.
        if (baseHolder instanceof FollowingAndFollowersHolder) {
            final FollowingAndFollowersHolder holder = (FollowingAndFollowersHolder) baseHolder;
            // Reads the user by the holder's adapter position rather than the position argument.
            final UserModel user = users.get(holder.getAdapterPosition());
            // With a null picture URL no load is issued, and the previous user's avatar is cleared.
            if(user.getPictureUrl()!=null) {
                Glide.with(context)
                        .load(user.getPictureUrl())
                        .apply(new RequestOptions().circleCrop())
                        .into(holder.avatarView);
            } else {
                Glide.with(context).clear(holder.avatarView);
            }
            holder.nameView.setText(user.getName());
            // The pattern ',##0' groups digits in threes, so 1234567 fans show as 1,234,567 with
            // the locale's grouping separator.
            DecimalFormat decimalFormat = new DecimalFormat(",##0");
            holder.fansCountView.setText(decimalFormat.format(user.getFansCount()));
            holder.videoCountView.setText(decimalFormat.format(user.getVideoCount()));

            holder.levelView.setLevel(user.getUserLevel());
            // The level goes both to the view and into its text; level 7 shows as "Lv.7".
            holder.levelView.setText("Lv."+user.getUserLevel());
            // Writes the flag into the model itself, so the button test below and later clicks see
            // the user as followed.
            if (markFollowed) {
                user.setFollowed(true);
            }
            if (user.getFollowed()) {
                holder.followButton.setText(context.getString(R.string.unfollow));
            } else {
                // Unfollowed rows show a plus sign and a tab before the follow label;
                // updateFollowButton uses the same two labels.
                holder.followButton.setText("+\t" + context.getString(R.string.follow));
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    // the user model is handed over through the facade, not through the intent
                    GameVideoFacade.shareInstance().putExtra(context.getString(R.string.key_user_model), user);
                    context.startActivity(intent);
                }
            });
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen at click time from the model, so after a successful
                    // follow the same button unfollows.
                    if (user.getFollowed()) {
                        unfollow(user, holder.followButton);
                    } else {
                        follow(user, holder.followButton);
                    }
                }
            });
        }
    }

    /**
     * Appends the sentinel and notifies its new last position; a second call before removeFooter
     * would add the same object twice.
     */
    public void addFooter(){
        users.add(footerModel);
        notifyItemInserted(users.size()-1);
    }

    /**
     * Removes the first occurrence of the sentinel. Notifying at the new size matches the footer's
     * old index only when it was last, as addFooter leaves it if nothing is appended in between.
     */
    public void removeFooter(){
        users.remove(footerModel);
        notifyItemRemoved(users.size());
    }

    /**
     * Shows the loading dialog when the request begins and dismisses it on both success and
     * failure.
     */
    private void follow(final UserModel user, final Button followButton){
        GameVideoFacade.shareInstance().following(user, new DataRequestListener.DataListener<String>() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(context);
            }

            @Override
            public void success(String data) {
                DialogUtils.dismissLoadingDialog();
                user.setFollowed(true);
                // On success the model flips to followed and the current user's following count
                // grows by one; the followed user's fan count is left as it was.
                GameVideoFacade.shareInstance().currentUser.setFollowingCount(GameVideoFacade.shareInstance().currentUser.getFollowingCount()+1);
                updateFollowButton(followButton, user);
            }

            @Override
            public void failed(GameVideoException e) {
                DialogUtils.dismissLoadingDialog();
                // On failure the model and label stay unchanged, and a short snackbar anchored on
                // the button reports the error.
                Snackbar.make(followButton, context.getString(R.string.follow_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void unfollow(final UserModel userModel, final Button followButton){
        GameVideoFacade.shareInstance().unfollow(userModel, new DataRequestListener.DataListener<String >() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(context);
            }

            @Override
            public void success(String data) {
                DialogUtils.dismissLoadingDialog();
                // The response body is parsed as the user's new fan count; a non-numeric body
                // makes Integer.parseInt throw NumberFormatException in this callback.
                userModel.setFansCount(Integer.parseInt(data));
                userModel.setFollowed(false);
                // Following count drops by one, the reverse of follow.
                GameVideoFacade.shareInstance().currentUser.setFollowingCount(GameVideoFacade.shareInstance().currentUser.getFollowingCount()-1);
                updateFollowButton(followButton, userModel);
            }

            @Override
            public void failed(GameVideoException e) {
                DialogUtils.dismissLoadingDialog();
                Snackbar.make(followButton, context.getString(R.string.unfollow_error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Relabels only the clicked button instead of rebinding the row, with the same labels as
     * onBindViewHolder.
     */
    private void updateFollowButton(Button button, UserModel user){
        if (user.getFollowed()) {
            button.setText(context.getString(R.string.unfollow));
        } else {
            button.setText("+\t" + context.getString(R.string.follow));
        }
    }

    /**
     * Caches the row's child views, looked up once per inflated view.
     */
    private class FollowingAndFollowersHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView avatarView;
        private TextView videoCountView;
        private TextView fansCountView;
        private Button followButton;
        private LevelTextView levelView;
        private View rootView;

        private FollowingAndFollowersHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_user_name);
            videoCountView = itemView.findViewById(R.id.tv_user_video);
            fansCountView = itemView.findViewById(R.id.tv_user_follower);
            avatarView = itemView.findViewById(R.id.img_user_header);
            followButton = itemView.findViewById(R.id.btn_follow);
            levelView = itemView.findViewById(R.id.tv_user_level);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        private FooterViewHolder(View itemView){
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_load_more);
        }
    }
}
