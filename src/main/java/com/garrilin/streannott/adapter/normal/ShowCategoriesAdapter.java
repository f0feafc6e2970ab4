/*
 * Fills category cells with each category's name and image, inflating a cell only when none is
 * recycled.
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
import com.garrilin.streannott.model.content.Category;

/**
 * Show category cells: image and name of each category.
 */
public class ShowCategoriesAdapter extends ArrayAdapter<Category> {

    public ShowCategoriesAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_show_category, parent, false);
        }
        // The item is used without a null check, so every position needs an item.
        Category category = getItem(position);
        ImageView image = view.findViewById(R.id.item_show_category_image);
        TextView name = view.findViewById(R.id.item_show_category_name);
        name.setText(category.getName());
        // A null or blank URL sets the placeholder directly, so a recycled cell does not keep the
        // last category's image; with a URL, Picasso shows the placeholder until loading ends.
        if (category.getImage() != null && !category.getImage().trim().isEmpty()) {
            Picasso.get().load(category.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.channel_transparent_placeholder);
        }
        return view;
    }
}
