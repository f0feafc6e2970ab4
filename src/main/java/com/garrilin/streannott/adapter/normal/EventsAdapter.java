/*
 * Fills event cells from the ArrayAdapter's items, reusing recycled cells and looking up their
 * views on every bind; the date text comes from formatDate, which other code can call too.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.Event;

/**
 * Event cells: image, name, date and place of each event.
 */
public class EventsAdapter extends ArrayAdapter<Event> {

    public EventsAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_event, parent, false);
        }
        Event event = getItem(position);
        ImageView image = view.findViewById(R.id.item_event_image);
        ((TextView) view.findViewById(R.id.item_event_name)).setText(event.getName());
        ((TextView) view.findViewById(R.id.item_event_date)).setText(formatDate(getContext(), event.getDate()));
        ((TextView) view.findViewById(R.id.item_event_location)).setText(event.getLocation());
        // A null or blank URL, e.g. "  ", shows the placeholder, and setting it also replaces an
        // image left in a recycled cell.
        if (event.getImage() != null && !event.getImage().trim().isEmpty()) {
            Picasso.get().load(event.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.channel_transparent_placeholder);
        }
        return view;
    }

    /**
     * Date and time of an event in the device's formats; empty when the event has no date.
     */
    public static String formatDate(Context context, long date) {
        // Zero or negative means no date, e.g. 0 returns "" rather than the epoch.
        if (date <= 0) {
            return "";
        }
        // The long is taken as epoch milliseconds and formatted twice, date then time, joined by
        // one space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
