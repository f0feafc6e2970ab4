/*
 * Lists YouTube content in a RecyclerView of Row objects, either headings or videos and playlists.
 * With a playlistId argument, loadPlaylist fetches that playlist from the YouTube Data API through
 * RxJava and shows its videos. Without one, categoryRows builds heading and video rows from the
 * stored reseller, for all categories or just the given one. showRows hides the progress
 * indicator, toggles the empty label and sets a new RowsAdapter, whose taps go to open. The
 * playlist request is kept in playlistRequest and disposed in onDestroyView.
 */
package com.garrilin.streannott.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.youtube.YouTubeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The reseller's YouTube videos and playlists under their category headings (all categories, or
 * the one given), or the videos of one playlist fetched from the YouTube API. A video plays in the
 * YouTube app, or on the YouTube page when the app is missing; a playlist opens in its own screen.
 */
public class YoutubeVideosFragment extends Fragment {

    private static final String TAG = "YoutubeVideosFragment";
    /**
     * Stored by newInstance; no code here reads it.
     */
    private static final String ARG_FROM_ACTIVITY = "fromActivity";
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_PLAYLIST_ID = "playlistId";
    /**
     * Only one request is made, so a playlist shows at most its first 50 items.
     */
    private static final int MAX_RESULTS = 50;

    private RecyclerView recyclerView;
    private View progress;
    private TextView empty;
    /**
     * Holds the request in flight, so onDestroyView can cancel it.
     */
    private Disposable playlistRequest;

    public static YoutubeVideosFragment newInstance(boolean fromActivity, String categoryId, String playlistId) {
        YoutubeVideosFragment fragment = new YoutubeVideosFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_ACTIVITY, fromActivity);
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    public YoutubeVideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_videos, container, false);
        recyclerView = view.findViewById(R.id.youtube_videos_recycler);
        progress = view.findViewById(R.id.youtube_videos_progress);
        empty = view.findViewById(R.id.youtube_videos_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without arguments, the fragment shows every category.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String playlistId = args.getString(ARG_PLAYLIST_ID);
        // A playlist id takes precedence over a category id.
        if (playlistId != null) {
            loadPlaylist(playlistId);
        } else {
            showRows(categoryRows(args.getString(ARG_CATEGORY_ID)));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the subscriber, so no result reaches views that have been destroyed.
        if (playlistRequest != null) {
            playlistRequest.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Headings and videos of the reseller's YouTube categories, by category order; only the given
     * category when categoryId is set.
     */
    private List<Row> categoryRows(String categoryId) {
        List<Row> rows = new ArrayList<>();
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if (reseller == null || reseller.getYoutubeVideos() == null) {
            return rows;
        }
        // Groups the reseller's videos by category id; each key becomes one heading.
        Map<String, List<YoutubeVideos>> videosByCategory = YouTubeHelper.splitVodsInCategories(reseller, reseller.getYoutubeVideos());

        // The categories are looked up by id among the reseller's and the videos' own categories.
        Map<String, CategoryDTO> categories = new HashMap<>();
        // The videos' own category entries go in first.
        for (YoutubeVideos video : reseller.getYoutubeVideos()) {
            if (video.getCategories() != null) {
                for (CategoryDTO category : video.getCategories()) {
                    categories.put(category.getId(), category);
                }
            }
        }
        // The reseller's categories are added after them, so for the same id the reseller's entry
        // replaces the video's copy.
        if (reseller.getCategories() != null) {
            for (CategoryDTO category : reseller.getCategories()) {
                categories.put(category.getId(), category);
            }
        }
        List<String> ids = new ArrayList<>(videosByCategory.keySet());
        // Orders headings by each category's order value, lowest first.
        Collections.sort(ids, (a, b) -> Integer.compare(categories.get(a).getOrder(), categories.get(b).getOrder()));

        for (String id : ids) {
            // With a category id set, every other category is skipped, which leaves at most one
            // heading.
            if (categoryId != null && !categoryId.equals(id)) {
                continue;
            }
            CategoryDTO category = categories.get(id);
            // The heading text is the name from a Category built from the DTO; it is an empty
            // string when the DTO has no category infos.
            rows.add(Row.header(category.getCategoryInfos() != null && !category.getCategoryInfos().isEmpty() ? new Category(category).getName() : ""));
            for (YoutubeVideos video : videosByCategory.get(id)) {
                // A row is a playlist only when the video's type is exactly "playlist"; any other
                // type plays as a single video.
                rows.add(new Row(video.getName(), video.getImage(), video.getId(), "playlist".equals(video.getType())));
            }
        }
        return rows;
    }

    private void loadPlaylist(String playlistId) {
        progress.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the views are updated.
        playlistRequest = AppController.getInstance().getApiYoutubeInterface()
                .getPlaylistItems("snippet", playlistId, MAX_RESULTS, AppController.getGoogleCloudDeveloperK())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    List<Row> rows = new ArrayList<>();
                    if (response.getItems() != null) {
                        for (YoutubeReponse.Items item : response.getItems()) {
                            // Uses the medium thumbnail URL, or null when there is none; null rows
                            // get the placeholder image.
                            String image = item.getSnippet().getThumbnails() != null && item.getSnippet().getThumbnails().getMedium() != null
                                    ? item.getSnippet().getThumbnails().getMedium().getUrl() : null;
                            // A playlist's items are individual videos, so none of them is marked
                            // as a playlist.
                            rows.add(new Row(item.getSnippet().getTitle(), image, item.getSnippet().getResourceId().getVideoId(), false));
                        }
                    }
                    showRows(rows);
                }, error -> {
                    Logger.logError(TAG + " getPlaylistItems", error);
                    // On error the list is shown empty, so the empty label appears instead of a
                    // progress indicator that never goes away.
                    showRows(new ArrayList<>());
                });
    }

    private void showRows(List<Row> rows) {
        progress.setVisibility(View.GONE);
        // The empty label shows only when there are no rows, headings included.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new RowsAdapter(rows));
    }

    private void open(Row row) {
        // A playlist opens YoutubeActivity with its id, and that screen can show this fragment
        // again in playlist mode.
        if (row.playlist) {
            Intent intent = new Intent(getActivity(), YoutubeActivity.class);
            intent.putExtra("from", "fromAppLayout");
            intent.putExtra("playlistId", row.id);
            startActivity(intent);
        } else if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
            startActivity(YouTubeStandalonePlayer.createVideoIntent(getActivity(), AppController.getGoogleCloudDeveloperK(), row.id, 0, true, false));
        } else {
            // Otherwise the video's watch page on youtube.com opens in the in-app WebView.
            startActivity(WebViewActivity.createIntent(getActivity(), "https://www.youtube.com/watch?v=" + row.id));
        }
    }

    /**
     * A category heading, or a video or playlist.
     */
    private static class Row {
        final String title;
        final String image;
        final String id;
        final boolean playlist;
        final boolean header;

        /**
         * Builds a video or playlist row; only the header factory sets header to true.
         */
        Row(String title, String image, String id, boolean playlist) {
            this(title, image, id, playlist, false);
        }

        private Row(String title, String image, String id, boolean playlist, boolean header) {
            this.title = title;
            this.image = image;
            this.id = id;
            this.playlist = playlist;
            this.header = header;
        }

        /**
         * A heading has no image or id and cannot be tapped.
         */
        static Row header(String title) {
            return new Row(title, null, null, false, true);
        }
    }

    /**
     * An inner class, so its click listeners can call the fragment's open.
     */
    private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_VIDEO = 1;
        private final List<Row> rows;

        RowsAdapter(List<Row> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).header ? TYPE_HEADER : TYPE_VIDEO;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_HEADER ? R.layout.item_youtube_header : R.layout.item_youtube_video;
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; views
            // are looked up by id on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.header) {
                ((TextView) holder.itemView.findViewById(R.id.item_youtube_header_title)).setText(row.title);
                // A heading gets no click listener.
                return;
            }
            ((TextView) holder.itemView.findViewById(R.id.item_youtube_video_title)).setText(row.title);
            ImageView image = holder.itemView.findViewById(R.id.item_youtube_video_image);
            // A null or blank image URL sets the placeholder directly instead of sending a request
            // to Picasso.
            if (row.image != null && !row.image.trim().isEmpty()) {
                Picasso.get().load(row.image).placeholder(R.drawable.channel_transparent_placeholder).into(image);
            } else {
                image.setImageResource(R.drawable.channel_transparent_placeholder);
            }
            // Each bind sets a new listener, so a recycled view opens the row it now shows.
            holder.itemView.setOnClickListener(v -> open(row));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
