/*
 * Binds featured content items into rows of the item_main_layout layout, each with an image and
 * either a title or an overlaid watermark label. The constructor takes a map of YouTube video
 * records keyed by item id, plus two flags that apply to every row. getView reuses recycled rows
 * through the ViewHolder stored in the view tag and clears the old image before rebinding. It
 * picks the image source from the item's type string: its own image URL, a thumbnail from the
 * YouTube map, the default channel logo, or nothing.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainLayoutAdapter extends ArrayAdapter<FeaturedContentDTO> {
    private final Context context;
    /**
     * YouTube records keyed by FeaturedContentDTO id, read only for youtube_video items that carry
     * no image URL of their own. The constructor replaces this empty default with the caller's map
     * itself, not a copy, so later changes to that map show up here.
     */
    private Map<String, YoutubeReponse.Items> youtubeSingleVideos = new HashMap<>();
    /**
     * Takes effect only when showTitles is false, and then only for the three youtube_* types; an
     * item's own isShowWatermark() shows the watermark regardless.
     */
    private boolean showWatermark;
    /**
     * When true, rows show the name in the title view and the watermark branch is skipped
     * entirely.
     */
    private boolean showTitles;
    private String userAgent;


    public MainLayoutAdapter(Context context, Map<String, YoutubeReponse.Items> youtubeSingleVideos, boolean showTitles, boolean showWatermark) {
        super(context, 0);
        Logger.log("MainLayoutAdapter CONS ");
        this.context = context;
        this.youtubeSingleVideos = youtubeSingleVideos;
        this.showTitles = showTitles;
        this.showWatermark = showWatermark;

        // Creating a WebView just to read its default user agent can throw on some devices, so any
        // exception leaves the value as "N/A".
        try {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            userAgent = "N/A";
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FeaturedContentDTO item = getItem(position);
        Logger.log("FeaturedContentDTO item " + item.toString());
        ViewHolder viewHolder;

        // Inflate and cache the holder only for a fresh row; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_layout, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Clears the previous item's picture so it does not linger while a new load runs, or
            // when the branches below load nothing.
            viewHolder.item_main_layout_image.setImageBitmap(null);
        }

        Logger.log("FeaturedContentDTO item getType() " + item.getType());
        Logger.log("FeaturedContentDTO item getName() " + item.getName());
        Logger.log("FeaturedContentDTO item showTitles " + showTitles);
        Logger.log("FeaturedContentDTO item showTitles " + showTitles);


        // Only the title view is changed in this branch; the watermark view is set only in the
        // else branch.
        if (showTitles) {
            if (viewHolder.item_main_layout_text != null) {
                viewHolder.item_main_layout_text.setVisibility(View.VISIBLE);
                viewHolder.item_main_layout_text.setText(item.getName());
            }
        } else {
            // Hidden first, so a recycled row never keeps the watermark of its previous item.
            if (viewHolder.item_main_layout_watermark != null) {
                viewHolder.item_main_layout_watermark.setVisibility(View.GONE);
            }
            // Example: with showWatermark on, a youtube_playlist item gets the watermark, while a
            // local_video item gets it only if its own isShowWatermark() is true.
            if (item.isShowWatermark() || (showWatermark && (item.getType().equals("youtube_video") || item.getType().equals("youtube_category") || item.getType().equals("youtube_playlist")))) {
                if (viewHolder.item_main_layout_watermark != null) {
                    viewHolder.item_main_layout_watermark.setVisibility(View.VISIBLE);
                    viewHolder.item_main_layout_watermark.setText(item.getName());
                }
            }
        }
        // The image view may be null if the layout lacks that id.
        if (viewHolder.item_main_layout_image != null) {
            // For local_video and vast items, the image URL is loaded as is, with no fallback logo;
            // a missing or blank one loads nothing.
            if (item.getType().equals("local_video") || item.getType().equals("vast")) {
                Logger.log("FeaturedContentDTO item getImage() "+item.getImage());
                if (item.getImage() != null && !item.getImage().trim().equals(""))
                    Picasso.get().load(item.getImage()).into(viewHolder.item_main_layout_image);
            } else if (!item.getType().equals("vast_ad_parsed")) {
                if (item.getType().equals("youtube_video")) {
                    if (item.getImage() != null && !item.getImage().trim().equals("")) {
                        Picasso.get().load(item.getImage()).into(viewHolder.item_main_layout_image);
                    } else {
                        // No image URL: fall back to the medium thumbnail of the matching YouTube
                        // record, if the map has one for this id.
                        YoutubeReponse.Items video = youtubeSingleVideos.get(item.getId());

                        if (video != null) {
                            // Every link in the snippet chain is checked, and the URL must contain
                            // "http"; otherwise nothing is loaded.
                            if (video.getSnippet() != null && video.getSnippet().getThumbnails() != null &&
                                    video.getSnippet().getThumbnails().getMedium() != null &&
                                    video.getSnippet().getThumbnails().getMedium().getUrl() != null &&
                                    video.getSnippet().getThumbnails().getMedium().getUrl().contains("http")) {
                                Picasso.get().load(video.getSnippet().getThumbnails().getMedium().getUrl()).into(viewHolder.item_main_layout_image);
                            }
                        }
                    }
                } else {
                    // Any other type uses its own URL, or the bundled default channel logo when
                    // that URL is missing or blank.
                    if (item.getImage() != null && !item.getImage().trim().equals("")) {
                        Picasso.get().load(item.getImage()).into(viewHolder.item_main_layout_image);
                    } else {
                        viewHolder.item_main_layout_image.setImageResource(R.mipmap.default_channel_logo);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Caches the row's three child views; each lookup returns null when the layout lacks that id,
     * which is why getView checks the title, watermark and image views before use.
     */
    public static class ViewHolder {
        public final View view;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_text;
        public final TextView item_main_layout_watermark;

        public ViewHolder(View view) {
            this.view = view;
            item_main_layout_image = view.findViewById(R.id.item_main_layout_image);
            item_main_layout_text = view.findViewById(R.id.item_main_layout_text);
            item_main_layout_watermark = view.findViewById(R.id.item_main_layout_watermark);
        }
    }
}
