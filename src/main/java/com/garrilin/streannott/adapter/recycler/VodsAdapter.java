/*
 * Binds VODs into recycler cells, sized to the column when shown in a grid. A tap opens
 * VodDetailsActivity. The intent carries the tapped VOD and a JSON array of the ids from fullList,
 * or from the shown items when fullList is null, so the details screen can receive a wider set
 * than this adapter shows.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.model.content.VideoOnDemand;

import java.util.ArrayList;
import java.util.List;

/**
 * VOD cells (image and title), in the similar row of the details or in a category grid. A tap opens
 * the VOD's details, handing on the ids of the full list as the details' similar row.
 */
public class VodsAdapter extends RecyclerView.Adapter<VodsAdapter.ViewHolder> {

    private final Context context;
    private final List<VideoOnDemand> items;
    /**
     * Optional wider list whose ids are passed on instead of those of items.
     */
    private final List<VideoOnDemand> fullList;

    public VodsAdapter(Context context, List<VideoOnDemand> items, String type, List<VideoOnDemand> fullList) {
        this.context = context;
        this.items = items;
        this.fullList = fullList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent, without attaching, gives the view layout params, which the
        // width change below depends on.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false);
        // In a grid the cell fills its column; in a row it keeps the layout's width.
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoOnDemand vod = items.get(position);
        holder.title.setText(vod.getVideoOnDemandInfo() != null ? vod.getVideoOnDemandInfo().getTitle() : "");
        // The poster image is preferred; a null or blank poster falls back to the plain image, and
        // if that is blank too the placeholder is shown.
        String image = vod.getPosterImage() != null && !vod.getPosterImage().trim().isEmpty() ? vod.getPosterImage() : vod.getImage();
        if (image != null && !image.trim().isEmpty()) {
            Picasso.get().load(image).placeholder(R.drawable.channel_transparent_placeholder).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.channel_transparent_placeholder);
        }
        // The listener is replaced on each bind, so a recycled cell opens the VOD it now shows.
        holder.itemView.setOnClickListener(v -> openDetails(vod));
    }

    private void openDetails(VideoOnDemand vod) {
        List<String> ids = new ArrayList<>();
        // E.g. a null fullList and items with ids "a" and "b" give the JSON text ["a","b"] under
        // "vodList".
        for (VideoOnDemand item : fullList != null ? fullList : items) {
            ids.add(item.getId());
        }
        Intent intent = new Intent(context, VodDetailsActivity.class);
        intent.putExtra("intentVod", vod);
        intent.putExtra("vodList", new Gson().toJson(ids));
        // Started from the context given to the constructor.
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_vod_image);
            title = view.findViewById(R.id.item_vod_title);
        }
    }
}
