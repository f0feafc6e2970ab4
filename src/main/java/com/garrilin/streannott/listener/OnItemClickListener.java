package com.garrilin.streannott.listener;

import com.garrilin.streannott.model.content.AppLayout;

import java.util.List;

/**
 * Click on an item of the main screen (with its position, its list and its tab), and a request
 * to reload the layout.
 */
public interface OnItemClickListener {
    void onItemClick(Object item, int position, List<?> items, AppLayout appLayout);

    void refresh();
}
