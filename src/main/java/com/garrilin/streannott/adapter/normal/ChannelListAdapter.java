/*
 * Feeds a list view with one row per featured content item, inflating a row layout only when no
 * recycled view is offered and keeping its two views in a holder stored as the row's tag. Each
 * bind sets the name, then either the default logo or a Picasso load that shows that logo until
 * the image arrives. The list given to the constructor is kept as is, not copied, and may be null.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The player's channel list: logo and name of each channel, radio, Triton station or VOD.
 */
public class ChannelListAdapter extends BaseAdapter {
    private static final String TAG = "ChannelListAdapter";
    private final List<FeaturedContentDTO> mItems;
    private final LayoutInflater mInflater;

    public ChannelListAdapter(Context context, List<FeaturedContentDTO> items) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public FeaturedContentDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: findViewById runs only for newly inflated rows, and later binds
        // read the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel_list, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.channel_list_item_image);
            holder.name = convertView.findViewById(R.id.channel_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FeaturedContentDTO item = getItem(position);
        holder.name.setText(item.getName());
        // Items without an image show the default logo.
        if (TextUtils.isEmpty(item.getImage())) {
            holder.image.setImageResource(R.mipmap.default_channel_logo);
        } else {
            Picasso.get().load(item.getImage()).placeholder(R.mipmap.default_channel_logo).into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
    }
}
