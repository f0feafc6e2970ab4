/*
 * Shows one Show: poster image, title, description, ratings, a season strip when there is more
 * than one season, the episodes of the first season, and buy/play and share buttons. The show
 * comes from newInstance, or from the "show" argument when the fragment is recreated without it.
 * populateScreen picks the main button: a priced show not yet purchased sends the user to
 * ShopActivity, anything else plays the first episode of the first season. Season taps swap the
 * episode list, and episode taps start LivePlayerWithAdsActivity with a URL built from the show
 * and episode ids.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.adapter.recycler.EpisodesAdapter;
import com.garrilin.streannott.adapter.recycler.ItemClickInterface;
import com.garrilin.streannott.adapter.recycler.SeasonsAdapter;
import com.garrilin.streannott.model.content.Season;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class ShowsDetailsFragment extends Fragment {
    /**
     * Inflated once and reused, so a retained instance hands back the same view tree.
     */
    private View rootView;
    private View main_menu_fragment;
    /**
     * The show is held per instance, so each instance displays the show it was created with; it is
     * in the arguments too, for a fragment the system recreates.
     */
    private Show selectedShow;
    private ImageView show_details_player_image;
    private TextView show_details_title;
    private TextView show_description;
    private ImageView show_imdb_rating_image;
    private TextView show_imdb_rating;
    private TextView show_content_rating;
    private Button show_buy_btn;
    private ImageView show_details_player_play_image;
    private RelativeLayout show_details_seasons_wrapper;
    private RecyclerView show_details_seasons_recycler_view;
    private RecyclerView show_details_episodes_recycler_view;
    private SurfaceView show_details_player_video_view;
    private ImageView show_share_button;
    private BackHandledFragment selectedFragment;


    public static ShowsDetailsFragment newInstance(Show show) {
        ShowsDetailsFragment fragment = new ShowsDetailsFragment();
        fragment.selectedShow = show;
        Bundle args = new Bundle();
        args.putSerializable("show", show);
        fragment.setArguments(args);
        // The retained instance survives configuration changes, keeping selectedShow and rootView.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public ShowsDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up again and re-populated even when the tree is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_details, container, false);
        }
        init(rootView);
        // Falls back to the serialized argument when the field is empty, e.g. after the system
        // re-creates the fragment.
        if (selectedShow == null && getArguments() != null) {
            selectedShow = (Show) getArguments().getSerializable("show");
        }
        if (selectedShow != null) {
            // populate Show Details
            if (selectedShow.getImage() != null && selectedShow.getImage().contains("http")) {
                show_details_player_image.setVisibility(View.VISIBLE);
                if (selectedShow.getImage() != null && !selectedShow.getImage().trim().equals("")) {
                    Picasso.get().load(selectedShow.getImage()).into(show_details_player_image);
                }
            } else {
                show_details_player_image.setVisibility(View.GONE);
            }

            // Runs only with a show, since populateScreen reads selectedShow without a null check.
            populateScreen();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        if (selectedShow != null) {
            selectedShow.getTitle();
        }
        super.onResume();
    }

    private void init(View rootView) {
        show_details_title = rootView.findViewById(R.id.show_details_title);
        show_description = rootView.findViewById(R.id.show_description);
        show_imdb_rating_image = rootView.findViewById(R.id.show_imdb_rating_image);
        show_imdb_rating = rootView.findViewById(R.id.show_imdb_rating);
        show_buy_btn = rootView.findViewById(R.id.show_buy_btn);
        show_details_player_image = rootView.findViewById(R.id.show_details_player_image);
        show_details_player_play_image = rootView.findViewById(R.id.show_details_player_play_image);
        show_content_rating = rootView.findViewById(R.id.show_content_rating);
        show_details_seasons_wrapper = rootView.findViewById(R.id.show_details_seasons_wrapper);
        show_details_seasons_recycler_view = rootView.findViewById(R.id.show_details_seasons_recycler_view);
        // Seasons scroll horizontally in a fixed-size list; episodes run vertically and are not
        // fixed size because populateEposides resets their height per season.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        show_details_seasons_recycler_view.setHasFixedSize(true);
        show_details_seasons_recycler_view.setLayoutManager(linearLayoutManager);

        show_details_episodes_recycler_view = rootView.findViewById(R.id.show_details_episodes_recycler_view);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        show_details_episodes_recycler_view.setHasFixedSize(false);
        show_details_episodes_recycler_view.setLayoutManager(linearLayoutManager2);
        show_share_button = rootView.findViewById(R.id.show_share_button);
    }

    private void populateScreen() {
        show_details_title.setText(selectedShow.getTitle());
        show_description.setText(selectedShow.getDescription());

        // Two or more seasons show the strip; exactly one hides it but still lists its episodes;
        // an empty list leaves the strip's visibility and the episode list untouched.
        if (selectedShow.getSeasons() != null) {
            if (selectedShow.getSeasons().size() > 0) {
                if (selectedShow.getSeasons().size() > 1) {
                    show_details_seasons_wrapper.setVisibility(View.VISIBLE);
                    SeasonsAdapter seasonsAdapter = new SeasonsAdapter(getActivity(), selectedShow.getSeasons());
                    show_details_seasons_recycler_view.setAdapter(seasonsAdapter);
                    // A season tap replaces the episode adapter and height with that season's
                    // episodes.
                    seasonsAdapter.setOnItemClickListener(new ItemClickInterface() {
                        @Override
                        public void onItemClick(Object obj) {
                            Season selectedSeason = (Season) obj;
                            populateEposides(selectedSeason);
                        }

                    });
                } else {
                    show_details_seasons_wrapper.setVisibility(View.GONE);
                }
                // populate Episodes list
                populateEposides(selectedShow.getSeasons().get(0));
            }
        } else {
            show_details_seasons_wrapper.setVisibility(View.GONE);
        }

        // A missing rating or "0" leaves both rating views at their layout visibility.
        if (selectedShow.getRating() != null && !selectedShow.getRating().equals("0")) {
            show_imdb_rating_image.setVisibility(View.VISIBLE);
            show_imdb_rating.setVisibility(View.VISIBLE);
            show_imdb_rating.setText(selectedShow.getRating());
        }

        if (selectedShow.getContentRating() != null) {
            show_content_rating.setText(selectedShow.getContentRating());
        }

        // check if is purchase
        BasicResellerDTO currentReseller = SharedPreferencesHelper.getResellerBasic();
        // The buy branch applies only when the price is non-zero and the id is not among purchased
        // content; free or owned shows get the play button.
        if (selectedShow.getPrice() != 0 && !SharedPreferencesHelper.contentIsPurchased(selectedShow.getId())) {
            // Set button to buy and new listener
            show_buy_btn.setText(getString(R.string.buy));
            setBuyMovieListener();
            // The label is buy_for, the currency upper-cased and the converted price, e.g.
            // currency "eur" gives "EUR"; with no currency the label says USD and convertPrice
            // receives null.
            if (currentReseller.getCurrency() != null) {
                show_buy_btn.setText(getString(R.string.buy_for) + " " + currentReseller.getCurrency().toUpperCase() + " " + Helper.convertPrice(currentReseller.getCurrency(), selectedShow.getPrice()));
            } else {
                show_buy_btn.setText(getString(R.string.buy_for) + " " + "USD" + " " + Helper.convertPrice(currentReseller.getCurrency(), selectedShow.getPrice()));
            }
        } else {
            // Set button to play
            show_buy_btn.setText(getString(R.string.play_movie));
            setWatchMovieListener();
        }
        // The share button is wired for every show, priced or not.
        setShareShowListener();
    }

    private void setShareShowListener() {
        show_share_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedShow != null) {
                    // Plain-text share: the subject is the title and the body is the watch string
                    // followed by the title, offered through a chooser.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String shareBody = getString(R.string.watch) + " " + selectedShow.getTitle();
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, selectedShow.getTitle());
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                }
            }

        });
    }

    // method for populate Eposides List
    private void populateEposides(Season season) {
        EpisodesAdapter episodesAdapter = new EpisodesAdapter(getActivity(), season.getEpisodes(), season.getName(), show_details_episodes_recycler_view);
        show_details_episodes_recycler_view.setAdapter(episodesAdapter);
        ViewGroup.LayoutParams params = show_details_episodes_recycler_view.getLayoutParams();
        // Height fits every row: episode count times default_item_height, e.g. 6 episodes at 120
        // px give 720 px, so all episodes are laid out at once.
        params.height = season.getEpisodes().size() * getActivity().getResources().getDimensionPixelSize(R.dimen.default_item_height);
        show_details_episodes_recycler_view.setLayoutParams(params);
        // The minimum height matches, so the list cannot shrink below the full count.
        show_details_episodes_recycler_view.setMinimumHeight(params.height);

        episodesAdapter.setOnItemClickListener(new ItemClickInterface() {

            @Override
            public void onItemClick(Object obj) {

                // The episode itself goes to the player as "intentVod", with "from" set to
                // "fromVod".
                VideoOnDemand selectedEpisode = (VideoOnDemand) obj;
                // play episode

                Intent playerVod = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                playerVod.putExtra("from", "fromVod");
                playerVod.putExtra("intentVod", selectedEpisode);
                // The stream URL comes from the show id and episode id, not from the episode
                // object.
                playerVod.putExtra("URL", ConnectionHelper.getEpisodeURL(selectedShow.getId(), selectedEpisode.getId()));
                getActivity().startActivity(playerVod);

            }

        });
    }

    private void setBuyMovieListener() {

        // Replaces any earlier listener on the same button; the shop opens without reference to
        // this show.
        show_buy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shows are sold in package plans
                startActivity(new Intent(getActivity(), ShopActivity.class));
            }

        });
    }

    private void setWatchMovieListener() {

        // Replaces the buy listener if one was set before on this button.
        show_buy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // plays the first episode of the first season
                if (selectedShow.getSeasons() != null && !selectedShow.getSeasons().isEmpty() && !selectedShow.getSeasons().get(0).getEpisodes().isEmpty()) {
                    // Reached only when there is a first season with at least one episode;
                    // otherwise the tap does nothing.
                    VideoOnDemand episode = selectedShow.getSeasons().get(0).getEpisodes().get(0);
                    Intent playerVod = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                    playerVod.putExtra("from", "fromVod");
                    playerVod.putExtra("intentVod", episode);
                    // Same extras as an episode tap, so the player gets the first episode just as
                    // if it were tapped in the list.
                    playerVod.putExtra("URL", ConnectionHelper.getEpisodeURL(selectedShow.getId(), episode.getId()));
                    startActivity(playerVod);
                }
            }

        });
    }

}
