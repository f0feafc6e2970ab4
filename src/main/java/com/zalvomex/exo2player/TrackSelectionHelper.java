/*
 * Lists every track of every group of one renderer as a dialog item and turns the picked item into
 * a track selector override. choices and labels are filled in step, so the index the dialog
 * reports picks both the label shown and the group and track to apply. A null choice stands for
 * the automatic item. Picking any item also enables the renderer.
 */
package com.zalvomex.exo2player;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the tracks of one renderer (0 video, 1 audio, 2 text) in a dialog and applies the choice
 * to the track selector as a selection override.
 */
public class TrackSelectionHelper {
    private static final String TAG = "TrackSelectionHelper";
    private final DefaultTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionHelper(DefaultTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * @param showDefault adds a first "Auto" item that clears the override, so the selector picks
     *                    again by itself
     */
    public void showSelectionDialog(Activity activity, CharSequence title, MappedTrackInfo trackInfo, final int rendererIndex, final boolean showDefault) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // Parallel to labels: entry i is {group, track} for item i, or null for Auto.
        final List<int[]> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (showDefault) {
            choices.add(null);
            labels.add(activity.getString(R.string.track_selection_auto));
        }
        for (int group = 0; group < trackGroups.length; group++) {
            TrackGroup trackGroup = trackGroups.get(group);
            for (int track = 0; track < trackGroup.length; track++) {
                choices.add(new int[]{group, track});
                // The fallback number is the item's 1-based place in the dialog: with Auto shown
                // the first track is 2, without it 1.
                labels.add(buildLabel(trackGroup.getFormat(track), labels.size() + 1));
            }
        }
        // There is nothing to show only when Auto is off and the renderer has no tracks; with Auto
        // on, the dialog always opens.
        if (choices.isEmpty()) return;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    int[] choice = choices.get(which);
                    // Re-enabling the renderer first makes the choice take effect even if the
                    // renderer was disabled before.
                    selector.setRendererDisabled(rendererIndex, false);
                    if (choice == null) {
                        selector.clearSelectionOverrides(rendererIndex);
                    } else {
                        // The override pins exactly one track of one group for this renderer.
                        selector.setSelectionOverride(rendererIndex, trackGroups,
                                new DefaultTrackSelector.SelectionOverride(choice[0], choice[1]));
                    }
                })
                .show();
    }

    /**
     * Resolution, then bitrate, then language; a track with none of them gets its position.
     */
    private static String buildLabel(Format format, int position) {
        List<String> parts = new ArrayList<>();
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            parts.add(format.width + "x" + format.height);
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Locale.US keeps a dot as the decimal mark on any device; 2500000 bit/s gives "2.50
            // Mbit/s".
            parts.add(String.format(Locale.US, "%.2f Mbit/s", format.bitrate / 1000000f));
        }
        if (!TextUtils.isEmpty(format.language)) {
            parts.add(format.language);
        }
        // For example, 1280x720 at 2500000 bit/s in language en gives "1280x720, 2.50 Mbit/s, en".
        return parts.isEmpty() ? String.valueOf(position) : TextUtils.join(", ", parts);
    }
}
