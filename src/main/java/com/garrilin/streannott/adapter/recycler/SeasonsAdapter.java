/*
 * Binds season names into recycler rows and keeps the index of the marked season. The mark is the
 * row view's selected state, set on each bind. A tap moves the mark and reports the season through
 * ItemClickInterface.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.Season;

import java.util.List;

/**
 * Horizontal row of season names; the selected season is marked and handed to the listener.
 */
public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {

    private final Context context;
    private final List<Season> seasons;
    private ItemClickInterface listener;
    /**
     * Index of the marked season; the first season starts marked although no click is reported for
     * it.
     */
    private int selected = 0;

    public SeasonsAdapter(Context context, List<Season> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    public void setOnItemClickListener(ItemClickInterface listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Season season = seasons.get(position);
        holder.name.setText(season.getName());
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            int previous = selected;
            // The holder's current position is read at tap time instead of the bound one, which
            // can be stale after the list changes.
            selected = holder.getAdapterPosition();
            // Rebinding both the old and new rows moves the mark; tapping the marked season
            // rebinds it twice and still calls the listener.
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            if (listener != null) {
                listener.onItemClick(season);
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_season_name);
        }
    }
}
