/*
 * Shows settings in one-line text rows, replacing the default item text with each setting's name.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.model.reseller.AppSetting;

/**
 * Rows of the settings list: each setting shown by its name.
 */
public class SettingsAdapter extends ArrayAdapter<AppSetting> {

    public SettingsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The built-in row layout is a TextView; super fills it with the item's toString first.
        TextView view = (TextView) super.getView(position, convertView, parent);
        AppSetting setting = getItem(position);
        // A setting without info keeps that toString text.
        if (setting != null && setting.getAppSettingInfo() != null) {
            view.setText(setting.getAppSettingInfo().getName());
        }
        return view;
    }
}
