/*
 * Binds app setting entries into menu rows of the item_menu layout, each with a Picasso-loaded
 * icon, a name and an unread notification badge. A null entry becomes a bare placeholder view.
 * Recycled rows are reused through the ViewHolder in their tag, and the first menu row built
 * requests focus.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class MainMenuAdapter extends ArrayAdapter<AppSetting> {
    private final Context context;
    // the first view built requests focus once
    private boolean first = false;

    public MainMenuAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppSetting item = getItem(position);
        ViewHolder viewHolder;

        // A null entry yields an empty View with no tag.
        if (item == null) {
            return new View(context);
        }

        // A recycled placeholder of a null item has no tag, so it is not reused for a menu item.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Clears the old icon so a recycled row shows nothing until the new icon arrives.
            viewHolder.item_menu_image.setImageBitmap(null);
        }

        // Any exception thrown when starting the load is only printed, leaving the row with the
        // cleared icon.
        try {
            Picasso.get().load(item.getImage()).into(viewHolder.item_menu_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.getAppSettingInfo() != null) {
            viewHolder.item_menu_name.setText(item.getAppSettingInfo().getName());
        }

        // The badge is hidden first so recycled rows start without it. It is shown only on the
        // "settings" entry while the unread count is above zero, e.g. a count of 3 shows "3".
        viewHolder.item_menu_notifications.setVisibility(View.GONE);
        if (item.getTag().equals("settings") && SharedPreferencesHelper.getUnreadNotifications() > 0) {
            viewHolder.item_menu_notifications.setVisibility(View.VISIBLE);
            viewHolder.item_menu_notifications.setText(String.valueOf(SharedPreferencesHelper.getUnreadNotifications()));
        }

        // Set after the first focus request, so later rows, including recycled ones, never request
        // focus.
        if(!first){
            view.requestFocus();

            first = true;
        }
        return view;
    }

    public static class ViewHolder {
        private final ImageView item_menu_image;
        private final TextView item_menu_name;
        private final TextView item_menu_notifications;

        public ViewHolder(View view) {
            item_menu_name = view.findViewById(R.id.item_menu_name);
            item_menu_image = view.findViewById(R.id.item_menu_image);
            item_menu_notifications = view.findViewById(R.id.item_menu_notifications);
        }
    }
}
