/*
 * Search adapter for challenge results. Each item is inflated from item_search_challenge and
 * filled from a ChallengeModel: cover image, title, video and bomb counts, remaining-time text, a
 * date icon for active or inactive, and the formatted total bonus. The list is raw-typed, so
 * bindData casts each item to ChallengeModel.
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
import com.norbelor.game.data.entity.ChallengeModel;
import com.norbelor.game.util.StringUtils;
import com.norbelor.game.util.Utils;

import java.util.List;

public class SearchChallengeAdapter extends SearchBaseAdapter {

    public SearchChallengeAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createChallengeHolder(parent, viewType);
    }

    /**
     * Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
     */
    protected ViewHolder createChallengeHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_challenge, parent, false);
        return new ViewHolder(rootView);
    }

    class ViewHolder extends SearchBaseViewHolder {
        private final ImageView coverImage;
        private final TextView titleText;
        private final TextView videoCountText;
        private final TextView bombCountText;
        private final TextView daysText;
        private final ImageView daysIcon;
        private final TextView bonusText;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            videoCountText = itemView.findViewById(R.id.tv_video_count);
            bombCountText = itemView.findViewById(R.id.tv_bomb_count);
            daysText = itemView.findViewById(R.id.tv_days);
            daysIcon = itemView.findViewById(R.id.iv_days);
            bonusText = itemView.findViewById(R.id.tv_bonus);
        }

        public void bindChallenge(ChallengeModel challenge) {
            // The colour placeholder shows while Glide loads the cover into the reused image view.
            Glide.with(context).load(challenge.getCoverUrl()).apply(new RequestOptions().placeholder(R.color.color_img_default)).into(coverImage);
            titleText.setText(challenge.getTitle());
            // Prepending "" turns the count into a String. Calling setText(int) would treat the
            // number as a resource id instead.
            videoCountText.setText("" + challenge.getVideoCount());
            bombCountText.setText("" + challenge.getBombCount());
            daysText.setText(Utils.formatRemainingTime(challenge.getStartDate(), challenge.getEndDate()));
            // Both branches set an icon, so a recycled row never keeps the previous challenge's
            // icon. The test uses the same start and end dates as the remaining-time text above.
            if (Utils.isActive(challenge.getStartDate(), challenge.getEndDate())) {
                daysIcon.setImageResource(R.drawable.icon_detail_date_true);
            } else {
                daysIcon.setImageResource(R.drawable.icon_detail_date_false);
            }
            bonusText.setText(StringUtils.formatMoney(challenge.getTotalBonus()));
        }

        @Override
        public void bindData(Object data) {
            // Throws ClassCastException if the adapter's list holds anything other than
            // ChallengeModel.
            bindChallenge((ChallengeModel) data);
        }
    }
}
