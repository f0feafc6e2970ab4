/*
 * Expandable list adapter for the drawer. Group titles sit in an ArrayList, and child lists sit in
 * a SparseArray keyed by group position. Every row uses one text colour. A group's arrow is shown
 * only when the group has children, and it is turned 180 degrees while the group is expanded.
 * expand and collapse animate the arrow on a group view that is already shown, while getGroupView
 * sets the rotation directly whenever a view is bound. mLastExpandedPosition is only stored here,
 * for the caller to track which group is open.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu: one group per tab, with the tab's sub-tabs as children. A group whose child list
 * is null is a plain tab and shows no arrow.
 */
public class NavExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Arrow animation length in milliseconds.
     */
    private static final int ARROW_DURATION = 200;
    private final Context mContext;
    private final ArrayList<String> mGroups;
    /**
     * Keyed by group position, not by title; a missing key and a null value both count as no
     * children.
     */
    private final SparseArray<List<String>> mChildren;
    private final int mTextColor;
    /**
     * -1 means no group has been recorded; the adapter never changes this value on its own.
     */
    private int mLastExpandedPosition = -1;

    public NavExpandableAdapter(Context context, ArrayList<String> groups, SparseArray<List<String>> children, int textColor) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
        mTextColor = textColor;
    }

    /**
     * Inserts a group at position; children null marks a group without sub-tabs.
     */
    public void addItem(String groupTitle, List<String> children, int position) {
        // mGroups.add moves later titles up by one place, while SparseArray.put only sets or
        // replaces the entry whose key equals position; notifyDataSetChanged then redraws every
        // row.
        mGroups.add(position, groupTitle);
        mChildren.put(position, children);
        notifyDataSetChanged();
    }

    /**
     * Animates from the arrow's current angle back to 0; groupPosition is not used, so the caller
     * must pass the group's visible view.
     */
    public void collapse(int groupPosition, View groupView) {
        rotateArrow(groupView, 0f);
    }

    public void expand(int groupPosition, View groupView) {
        rotateArrow(groupView, 180f);
    }

    /**
     * Does nothing for a null view or a view without an arrow; the ViewPropertyAnimator turns the
     * arrow to the given absolute angle over ARROW_DURATION ms.
     */
    private void rotateArrow(View groupView, float rotation) {
        if (groupView == null) {
            return;
        }
        View arrow = groupView.findViewById(R.id.nav_group_arrow);
        if (arrow != null) {
            arrow.animate().rotation(rotation).setDuration(ARROW_DURATION).start();
        }
    }

    /**
     * Value last set by the caller, or -1 if it was never set.
     */
    public int getLastExpandedPosition() {
        return mLastExpandedPosition;
    }

    public void setLastExpandedPosition(int lastExpandedPosition) {
        mLastExpandedPosition = lastExpandedPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // SparseArray.get returns null for a missing key, so such a group has zero children.
        List<String> children = mChildren.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list asks only for positions below getChildrenCount, so this runs only for groups
        // whose child list exists.
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; they change when addItem inserts a group, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and every bind sets the text, colour, arrow visibility
        // and rotation, so no state from an earlier group is left over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_nav_group, parent, false);
        TextView title = view.findViewById(R.id.nav_group_title);
        title.setText(mGroups.get(groupPosition));
        title.setTextColor(mTextColor);
        ImageView arrow = view.findViewById(R.id.nav_group_arrow);
        // GONE both for a null child list and for an empty one.
        arrow.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);
        arrow.setColorFilter(mTextColor);
        // Sets the angle without animation so a rebound view matches the expanded state.
        arrow.setRotation(isExpanded ? 180f : 0f);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_nav_child, parent, false);
        TextView title = view.findViewById(R.id.nav_child_title);
        // Children are stored as Strings, so the cast holds for items that addItem or the
        // constructor supplied.
        title.setText((String) getChild(groupPosition, childPosition));
        title.setTextColor(mTextColor);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's click listener.
        return true;
    }
}
