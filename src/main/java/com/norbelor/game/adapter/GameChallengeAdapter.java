/*
 * Supplies rows for a ListView-style AdapterView from a list of challenge models, each row showing
 * a cover image loaded with Glide and the total bonus and bomb count as text. getView reuses a
 * recycled row through the ViewHolder stored in its tag and inflates a new row only when none is
 * passed in.
 */
package com.norbelor.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norbelor.game.R;
import com.norbelor.game.data.entity.ChallengeModel;

import java.util.ArrayList;

public class GameChallengeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChallengeModel> challenges;
    private LayoutInflater inflater;
    /**
     * Holds whichever holder getView last created or fetched; it is overwritten on every call and
     * means something only within that call.
     */
    private ViewHolder holder;

    public GameChallengeAdapter(Context context, ArrayList<ChallengeModel> challenges) {
        this.context = context;
        // Keeps a reference to the caller's list, so getCount and getItem read its current
        // contents.
        this.challenges = challenges;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public Object getItem(int position) {
        return challenges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot rather than the challenge
        // when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChallengeModel entity = (ChallengeModel) getItem(position);
        if (convertView == null) {
            switch (type) {
                case 1:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_game_challenge_layout, parent, false);
                    holder.coverView = convertView.findViewById(R.id.item_cover_view);
                    holder.bonusView = convertView.findViewById(R.id.item_bonus_view);
                    holder.bombView = convertView.findViewById(R.id.item_bomb_view);
                    break;
            }
            // The holder rides on the view as its tag, so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case 1:
                Glide.with(context).load(entity.realmGet$coverUrl()).into(holder.coverView);
                // Values are shown through String.valueOf, without digit grouping: 12000 shows as
                // "12000".
                holder.bonusView.setText(String.valueOf(entity.realmGet$totalBonus()));
                holder.bombView.setText(String.valueOf(entity.realmGet$bombCount()));
                break;
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView coverView;
        private TextView bonusView;
        private TextView bombView;
    }
}
