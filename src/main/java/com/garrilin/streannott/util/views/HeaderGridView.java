package com.garrilin.streannott.util.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header takes a whole row: its cell spans the
 * grid's width and the other cells of that row are empty. Header cells return null from getItem,
 * so item clicks on them find no item.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    // No initializer: GridView's constructor sets it through setNumColumns before field
    // initializers would run.
    private int numColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header row; an adapter already set is wrapped again so the row shows.
     */
    public void addHeaderView(View view) {
        headers.add(view);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            setAdapter(((HeaderAdapter) adapter).getWrappedAdapter());
        } else if (adapter != null) {
            setAdapter(adapter);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && !headers.isEmpty() && !(adapter instanceof HeaderAdapter)) {
            super.setAdapter(new HeaderAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * Frame that measures itself with the grid's full inner width, so a header spans all columns.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Puts numColumns cells per header before the wrapped adapter's items.
     */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int columns() {
            return Math.max(1, numColumns);
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled, as each belongs to its own header.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            View header = headers.get(position / columns());
            if (position % columns() == 0) {
                // The header's own cell holds the header view at full width.
                FullWidthLayout frame = new FullWidthLayout(getContext());
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frame.addView(header);
                return frame;
            }
            // The other cells of the header row are empty, as tall as the header.
            View empty = new View(getContext());
            empty.setVisibility(INVISIBLE);
            empty.setMinimumHeight(header.getHeight());
            return empty;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
