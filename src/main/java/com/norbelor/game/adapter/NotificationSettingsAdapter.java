/*
 * Shows a RecyclerView of users, each row with avatar, name, fan and video counts and a
 * notification switch, plus a sentinel load-more footer. Tapping a row toggles its switch, and
 * every switch change, from the row or the switch itself, is passed with that row's user to
 * switchListener when one is set. Pages are added with appendUsers, and the footer is shown and
 * hidden around loading with addFooter and removeFooter.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.data.entity.UserModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
     * One sentinel instance, added and removed by addFooter and removeFooter.
     */
    private UserModel footerModel;
    private OnSwitchChangeListener switchListener;

    public NotificationSettingsAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
        footerModel = new UserModel();
        footerModel.setId(noUserId);
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setUsers(List<UserModel> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Identity comparison: only the constructor's sentinel is the footer, even if a user also
        // has the id -1.
        return users.get(position) == footerModel ? viewTypeFooter : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == viewTypeItem){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_following_notification, parent, false);
            viewHolder = new NotificationSettingsHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_recycler_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if(baseHolder instanceof NotificationSettingsHolder) {
            final NotificationSettingsHolder holder = (NotificationSettingsHolder)baseHolder;
            // Reads the user by the holder's adapter position rather than the position argument.
            final UserModel user = users.get(holder.getAdapterPosition());

            // Only a non-null picture URL is loaded, circle-cropped.
            if(user.getPictureUrl()!=null) {
                Glide.with(context)
                        .load(user.getPictureUrl())
                        .apply(new RequestOptions().circleCrop())
                        .into(holder.avatarView);
            }
            holder.nameView.setText(user.getName());

            // The pattern ',##0' groups digits in threes: 25000 shows as 25,000 with the locale's
            // separator.
            DecimalFormat decimalFormat = new DecimalFormat(",##0");
            holder.fansCountView.setText(decimalFormat.format(user.getFansCount()));
            holder.videoCountView.setText(decimalFormat.format(user.getVideoCount()));

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the switch, which fires the checked-change listener below, so row taps
                    // and switch taps take the same path.
                    if (holder.switchView.isChecked()) {
                        holder.switchView.setChecked(false);
                    } else {
                        holder.switchView.setChecked(true);
                    }
                }
            });

            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (switchListener != null) {
                        // Looks the user up again by adapter position when the change happens
                        // rather than using the one captured at bind.
                        switchListener.onSwitchChanged(users.get(holder.getAdapterPosition()), isChecked);
                    }
                }
            });
        }
    }


    public void appendUsers(List<UserModel> list){
        users.addAll(list);
        // The range starts at the old size: 20 users appended to 40 are notified as 20 items from
        // position 40.
        notifyItemRangeInserted(users.size() - list.size(), list.size());
    }

    public void addFooter(){
        users.add(footerModel);
        notifyItemInserted(users.size()-1);
    }

    public void removeFooter(){
        users.remove(footerModel);
        // Notifying at the new size matches the footer's old index only when it was last, as
        // addFooter leaves it.
        notifyItemRemoved(users.size());
    }

    /**
     * Receives the user of the changed row and the switch's new checked state.
     */
    public interface OnSwitchChangeListener{
        void onSwitchChanged(UserModel user, boolean checked);
    }

    private class NotificationSettingsHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView nameView;
        private ImageView avatarView;
        private TextView videoCountView;
        private TextView fansCountView;
        private Switch switchView;

        private NotificationSettingsHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_user_name);
            videoCountView = itemView.findViewById(R.id.tv_user_video);
            fansCountView = itemView.findViewById(R.id.tv_user_follower);
            avatarView = itemView.findViewById(R.id.img_user_header);
            switchView = itemView.findViewById(R.id.switch_notification);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        private FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_load_more);
        }
    }
}
