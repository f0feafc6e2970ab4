/*
 * Fills news grid cells with each VOD's title and image, reusing recycled cells and looking their
 * views up on each bind.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.VideoOnDemand;

/**
 * News grid cells: image and title of each news VOD.
 */
public class NewsAdapter extends ArrayAdapter<VideoOnDemand> {

    public NewsAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
        }
        VideoOnDemand news = getItem(position);
        ImageView image = view.findViewById(R.id.item_news_image);
        TextView title = view.findViewById(R.id.item_news_title);
        // A VOD without info gets an empty title, which also clears text left in a recycled cell.
        title.setText(news.getVideoOnDemandInfo() != null ? news.getVideoOnDemandInfo().getTitle() : "");
        // Null or blank image URLs fall back to the placeholder; Picasso shows the same
        // placeholder while loading.
        if (news.getImage() != null && !news.getImage().trim().isEmpty()) {
            Picasso.get().load(news.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.channel_transparent_placeholder);
        }
        return view;
    }
}
