/*
 * Lists languages in one-line text rows, replacing the default item text with each language's name
 * written in that language.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.model.reseller.LanguageDTO;

import java.util.Locale;

/**
 * Rows of the language list: each language shown by its own name, e.g. "es" as "español".
 */
public class LanguageAdapter extends ArrayAdapter<LanguageDTO> {

    public LanguageAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The built-in row layout is a TextView, so the cast holds; super also fills it with the
        // item's toString.
        TextView view = (TextView) super.getView(position, convertView, parent);
        LanguageDTO language = getItem(position);
        // Without a code, the text set by super stays.
        if (language != null && language.getLanguageCode() != null) {
            // The code is lowercased before the locale is built, e.g. "DE" becomes "de" and shows
            // "Deutsch".
            Locale locale = new Locale(language.getLanguageCode().toLowerCase());
            view.setText(locale.getDisplayLanguage(locale));
        }
        return view;
    }
}
