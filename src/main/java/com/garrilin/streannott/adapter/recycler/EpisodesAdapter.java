/*
 * Binds one season's episodes into recycler rows and reports taps through ItemClickInterface.
 * Episodes and season name are fixed at construction, so another season needs a new adapter. Its
 * constructor scrolls the given list back to the top, so switching seasons starts at the first
 * episode.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.VideoOnDemand;

import java.util.List;

/**
 * Episode rows of one season (image, title, season name and episode number); a tap hands the
 * episode to the listener. The list is brought back to its top for each new season.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    private final Context context;
    private final List<VideoOnDemand> episodes;
    private final String seasonName;
    /**
     * Optional; it may be set or replaced after rows are bound, because clicks read it at tap
     * time.
     */
    private ItemClickInterface listener;

    public EpisodesAdapter(Context context, List<VideoOnDemand> episodes, String seasonName, RecyclerView recyclerView) {
        this.context = context;
        this.episodes = episodes;
        this.seasonName = seasonName;
        recyclerView.scrollToPosition(0);
    }

    public void setOnItemClickListener(ItemClickInterface listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoOnDemand episode = episodes.get(position);
        holder.title.setText(episode.getVideoOnDemandInfo() != null ? episode.getVideoOnDemandInfo().getTitle() : "");
        // The episode number is the row position plus one, not a value from the data, e.g. season
        // "S2" at position 0 reads "S2 - 1"; with no season name it reads just "1".
        holder.number.setText((seasonName != null ? seasonName + " - " : "") + (position + 1));
        if (episode.getImage() != null && !episode.getImage().trim().isEmpty()) {
            Picasso.get().load(episode.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.channel_transparent_placeholder);
        }
        // A fresh listener per bind captures this row's episode, so a recycled row reports the
        // episode it now shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(episode);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return episodes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView number;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_episode_image);
            title = view.findViewById(R.id.item_episode_title);
            number = view.findViewById(R.id.item_episode_number);
        }
    }
}
