/*
 * Supplies video rows to an AdapterView such as a list or grid. Recycled row views are reused
 * through a ViewHolder stored as each view's tag. Each row shows the video cover and the
 * uploader's avatar through Glide, plus the bomb count, title and uploader name.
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
import com.bumptech.glide.request.RequestOptions;
import com.norbelor.game.R;
import com.norbelor.game.data.entity.VideoModel;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<VideoModel> videos;

    /**
     * Reassigned at the start of every getView from either the new or the recycled row, so it
     * refers to the row currently being bound.
     */
    private ViewHolder holder;

    public VideoAdapter(Context context, List<VideoModel> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A null convertView means there is no row to recycle, so one is inflated, its children
        // are found once and the holder is attached with setTag. Otherwise the tag gives back that
        // row's holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_challenge_video, viewGroup, false);
            holder.videoImage = convertView.findViewById(R.id.img_challenge_video);
            holder.avatarImage = convertView.findViewById(R.id.img_cover);
            holder.watchTimesText = convertView.findViewById(R.id.tv_watch_times);
            holder.boomTimesText = convertView.findViewById(R.id.tv_boom_times);
            holder.describeText = convertView.findViewById(R.id.tv_describe);
            holder.userNameText = convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        VideoModel model = videos.get(position);

        // The placeholder colour shows while the cover loads.
        Glide.with(context).load(model.getCover())
                .apply(new RequestOptions()
                        .placeholder(R.color.color_img_default))
                .into(holder.videoImage);

        // model.getUser() is dereferenced here and again below, so each VideoModel needs a
        // non-null user.
        Glide.with(context).load(model.getUser().getPictureUrl())
                .apply(new RequestOptions()
                        .placeholder(R.color.color_img_default)
                        .circleCrop())
                .into(holder.avatarImage);

        holder.watchTimesText.setText("0");

        // Appending an empty string makes the count text, so setText does not take it as a
        // resource id.
        holder.boomTimesText.setText(model.getBombCount()+"");

        holder.describeText.setText(model.getTitle());

        holder.userNameText.setText(model.getUser().getName());

        return convertView;
    }

    private static class ViewHolder{
        private ImageView videoImage;
        private ImageView avatarImage;
        private TextView watchTimesText;
        private TextView boomTimesText;
        private TextView describeText;
        private TextView userNameText;
    }
}
