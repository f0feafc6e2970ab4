/*
 * Shows the details screen for one video-on-demand item: title, description, ratings, a hero
 * image, a buy or play button, a share button and a horizontal row of similar items. onCreateView
 * inflates the layout only once per instance and binds the views in init. It restores selectedVod
 * from the arguments when the field is empty, then runs populateScreen for the texts and button
 * and populateSimilar for the row. The row comes either from the list handed to newInstance or
 * from PopulateSimilarTask on a background thread. onResume re-checks the purchase state and
 * attaches the buy listener, and recreateFragment later switches the button to play.
 */
package com.garrilin.streannott.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.elements.AspectRatioVideoView;
import com.garrilin.streannott.interfaces.RecreateFragmentInterface;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Receives clicks from the video view, the hero image and the play icon, all of which open the
 * trailer, and RecreateFragmentInterface callbacks that switch the button to playback or show an
 * error toast.
 */
public class VodDetailsFragment extends Fragment implements View.OnClickListener, RecreateFragmentInterface {

    /**
     * Per instance, so details opened from other details keep their own vod when going back; it is
     * in the arguments too, for a fragment the system recreates.
     */
    private VideoOnDemand selectedVod;
    /**
     * When null, populateSimilar computes the row in the background; when set, populateSimilar
     * mutates this same list object by moving selectedVod to its end.
     */
    private List<VideoOnDemand> similarVods;

    /**
     * Assigned only while null, so later onCreateView calls on this retained instance reuse the
     * same view tree.
     */
    private View rootView;
    private TextView vod_details_title;
    private TextView vod_description;
    private ImageView vod_imdb_rating_image;
    private TextView vod_imdb_rating;
    private Button vod_buy_btn;
    private AspectRatioVideoView vod_details_player_video_view;
    private ImageView vod_details_player_image;
    private ImageView vod_details_player_play_image;
    private RecyclerView vod_details_similar_recycler_view;

    private Thread similarThread;
    /**
     * Loaded in init from SharedPreferencesHelper and possibly null; it supplies the currency for
     * the price label, the share message and the store links.
     */
    private ResellerDTO resellerDTO;

    private BackHandledFragment selectedFragment;
    private View main_menu_fragment;

    private ImageView vod_share_button;
    private TextView vod_content_rating;
    private TabLayoutContent applicationLayout;
    private LinearLayout vod_details_details_wrapper;

    /**
     * Passes no similar list, so populateSimilar falls back to PopulateSimilarTask.
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod) {
        Logger.log("VodDetailsFragment newInstance");
        VodDetailsFragment fragment = new VodDetailsFragment();
        fragment.selectedVod = vod;
        Bundle args = new Bundle();
        args.putSerializable("vod", vod);
        fragment.setArguments(args);
        fragment.similarVods = null;
        // Kept across configuration changes, as the vod lives in this instance.
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * The given list is stored by reference, so the caller's list is the one that populateSimilar
     * reorders.
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod, List<VideoOnDemand> similarVods) {
        Logger.log("VodDetailsFragment newInstance");
        VodDetailsFragment fragment = new VodDetailsFragment();
        fragment.selectedVod = vod;
        Bundle args = new Bundle();
        args.putSerializable("vod", vod);
        fragment.setArguments(args);
        fragment.similarVods = similarVods;
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * Scans every cached vod to build a map from category id to the vods in that category, while
     * collecting the categories of the vod whose id matches selectedVod. It then wraps every other
     * vod in those categories with the category it was found under. Example: selected S is in c1
     * and c2, B is in c1, C is in c1 and c2; this gives B(c1), C(c1), C(c2) before
     * VodUitls.uniqueList is applied. An empty or null cache gives an empty list.
     */
    private List<VideoOnDemand> findSimilar() {
        List<VideoOnDemand> vodsList = new ArrayList<>();
        List<CategoryDTO> catListPresentedVod = new ArrayList<>();
        Map<String, List<VideoOnDemandDTO>> vodsPerCategoriesMap = new HashMap<>();
        List<VideoOnDemandDTO> vodsDto = SharedPreferencesHelper.getVods();
        if (vodsDto != null && vodsDto.size() > 0) {
            for (VideoOnDemandDTO vod : vodsDto) {
                // Vods without a category list neither enter the map nor can supply the selected
                // vod's categories.
                if (vod.getCategories() != null) {
                    //Create a map that contains category ids in keys and related vods in values
                    for (CategoryDTO cat : vod.getCategories()) {
                        // A vod listed under several categories lands in several map entries,
                        // which is where the duplicates handled at the end come from.
                        if (vodsPerCategoriesMap.containsKey(cat.getId())) {
                            List<VideoOnDemandDTO> listToAdd = vodsPerCategoriesMap.get(cat.getId());
                            listToAdd.add(vod);
                        } else {
                            List<VideoOnDemandDTO> listToAdd = new ArrayList<>();
                            listToAdd.add(vod);
                            vodsPerCategoriesMap.put(cat.getId(), listToAdd);
                        }
                    }
                    //Add into catListPresentedVod the categories list that selected vod belongs to
                    if (selectedVod.getId().equals(vod.getId())) catListPresentedVod.addAll(vod.getCategories());
                }
            }
        }

        //Build VodsList for adapter
        for (CategoryDTO cat : catListPresentedVod) {
            if (vodsPerCategoriesMap.get(cat.getId()) != null) {
                for (VideoOnDemandDTO vodD : vodsPerCategoriesMap.get(cat.getId())) {
                    // Leaves the selected vod out of its own similar list; comparison is by id,
                    // not by object.
                    if (!vodD.getId().equals(selectedVod.getId())) {
                        vodsList.add(new VideoOnDemand(vodD, cat));
                    }
                }
            }
        }

        return VodUitls.uniqueList(vodsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("VodDetailsFragment onCreateView: " + selectedVod);

        // Read before init, because init uses it to colour the details wrapper and the similar
        // row.
        applicationLayout = SharedPreferencesHelper.getTabLayoutContent();
        // init still runs on every call, so the view fields and listeners are rebound even when
        // the view is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vod_details, container, false);
        }
        init(rootView);
        // Covers an instance built by the system without newInstance, where only the serialized
        // "vod" argument carries the item.
        if (selectedVod == null && getArguments() != null) {
            selectedVod = (VideoOnDemand) getArguments().getSerializable("vod");
        }
        if (selectedVod != null) {

            // A paid, unpurchased item opened by a user who skipped login gets a prompt to create
            // an account.
            if (selectedVod.getPrice() > 0) {
                if (!SharedPreferencesHelper.contentIsPurchased(selectedVod.getId())) {
                    if (SharedPreferencesHelper.getLoggedWithSkip()) {
                        showNoAccessWithSkipDialog(getString(R.string.skip_logged_text));
                    }
                }
            }

            if (selectedVod.getImage() != null && selectedVod.getImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getImage() != null && !selectedVod.getImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getImage()).into(vod_details_player_image);
                }
            } else if (selectedVod.getPosterImage() != null && selectedVod.getPosterImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getPosterImage() != null && !selectedVod.getPosterImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getPosterImage()).into(vod_details_player_image);
                }
            } else {
                vod_details_player_image.setVisibility(View.GONE);
            }

            // Hidden when there is no trailer; onClick does nothing in that case either.
            if (!selectedVod.isHasTrailer()) {
                vod_details_player_play_image.setVisibility(View.GONE);
            }
            // populateScreen must run first so the button has its text before the similar row is
            // filled; the analytics event needs the info object for the title.
            populateScreen();
            populateSimilar();

            if (selectedVod != null) {
                if (selectedVod.getVideoOnDemandInfo() != null) {
                    new FirebaseAnalyticsBundleBuilder().appendVodId(selectedVod.getId())
                            .appendVodName(selectedVod.getVideoOnDemandInfo().getTitle())
                            .buildAndSend("VOD");
                }
            }
        }


        return rootView;
    }

    /**
     * Helper.showAreYouSureDialog returns a dialog whose positive button gets its own listener
     * here, opening LoginConnectActivity; any other buttons keep whatever Helper set up.
     */
    private void showNoAccessWithSkipDialog(String text) {
        Button yesButton = Helper.showAreYouSureDialog(getActivity(), getString(R.string.no_access_title), getString(R.string.create_account_message))
                .getButton(DialogInterface.BUTTON_POSITIVE);
        yesButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LoginConnectActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Binds every view field, so it must run before populateScreen, populateSimilar or any
     * listener setter touches them.
     */
    private void init(View v) {
        vod_details_details_wrapper = v.findViewById(R.id.vod_details_details_wrapper);
        if (applicationLayout != null) {
            if (applicationLayout.getMoviesDescriptionColor() != null) {
                // Color.parseColor throws on a malformed colour string; the catch keeps the
                // layout's default background.
                try {
                    vod_details_details_wrapper.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));
                } catch (Exception ignored) {
                }
            }


        }


        vod_details_similar_recycler_view = (RecyclerView) v.findViewById(R.id.vod_details_similar_recycler_view);
        // Horizontal and not reversed, from the org.solovyev LinearLayoutManager rather than the
        // RecyclerView one.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vod_details_similar_recycler_view.setHasFixedSize(true);
        vod_details_similar_recycler_view.setLayoutManager(llm);

        if (applicationLayout != null) {
            if (applicationLayout.getMoviesRelatedContentColor() != null) {
                try {
                    vod_details_similar_recycler_view.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesRelatedContentColor()));
                } catch (Exception ignored) {
                }
            }


        }




        vod_details_title = (TextView) v.findViewById(R.id.vod_details_title);
        vod_description = (TextView) v.findViewById(R.id.vod_description);
        vod_description.setMovementMethod(new ScrollingMovementMethod());
        vod_imdb_rating_image = (ImageView) v.findViewById(R.id.vod_imdb_rating_image);
        vod_imdb_rating = (TextView) v.findViewById(R.id.vod_imdb_rating);
        vod_buy_btn = (Button) v.findViewById(R.id.vod_buy_btn);
        vod_details_player_video_view = (AspectRatioVideoView) v.findViewById(R.id.vod_details_player_video_view);
        vod_details_player_image = (ImageView) v.findViewById(R.id.vod_details_player_image);
        vod_details_player_play_image = (ImageView) v.findViewById(R.id.vod_details_player_play_image);
        vod_content_rating = v.findViewById(R.id.vod_content_rating);
        vod_share_button = (ImageView) v.findViewById(R.id.vod_share_button);

        // Gives the buy button the initial focus on the screen.
        vod_buy_btn.requestFocus();

        // All three views share this fragment's onClick, which opens the trailer.
        vod_details_player_video_view.setOnClickListener(this);
        vod_details_player_image.setOnClickListener(this);
        vod_details_player_play_image.setOnClickListener(this);
        // Fetched here rather than in onCreateView so that populateScreen and the later onResume
        // both see it.
        resellerDTO = SharedPreferencesHelper.getFullReseller();

    }

    /**
     * Everything except the share listener is skipped when the vod has no info object. For a free
     * or already purchased item the button reads play and starts playback. For a paid, unpurchased
     * item only the label is set here: subscribe for package plans, otherwise a buy-for price. The
     * click handler for that case comes from onResume.
     */
    private void populateScreen() {
        if (selectedVod.getVideoOnDemandInfo() != null) {
            vod_details_title.setText(selectedVod.getVideoOnDemandInfo().getTitle());
            vod_description.setText(selectedVod.getVideoOnDemandInfo().getDescription());

            Logger.log("populateScreen getImdbRating" + " " + selectedVod.getImdbRating());

            // The rating row stays hidden for null, "0" or empty ratings; any other string is
            // shown as given.
            if (selectedVod.getImdbRating() != null && !selectedVod.getImdbRating().equals("0") && !selectedVod.getImdbRating().equals("")) {
                vod_imdb_rating_image.setVisibility(View.VISIBLE);
                vod_imdb_rating.setVisibility(View.VISIBLE);
                vod_imdb_rating.setText(selectedVod.getImdbRating());
            }
            if (selectedVod.getContentRating() != null) {

                vod_content_rating.setText(selectedVod.getContentRating());
            }
            if (selectedVod.getPrice() != 0) {
                if (!SharedPreferencesHelper.contentIsPurchased(selectedVod.getId())) {
                    vod_buy_btn.setText(getString(R.string.buy));
                    if (selectedVod.isAvailableAsPackagePlan()) {
                        vod_buy_btn.setText(getString(R.string.subscribe));
                    } else {
                        // resellerDTO comes from init and may be null; then the price reads USD.
                        if (resellerDTO != null && resellerDTO.getCurrency() != null) {
                            // Label is the buy_for string, a space, the upper-cased currency, a
                            // space and Helper.convertPrice of the price in that currency.
                            vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                        } else {
                            // With no reseller currency, the label reads USD and convertPrice
                            // receives a null currency.
                            vod_buy_btn.setText(getString(R.string.buy_for) + "USD " + Helper.convertPrice(null, selectedVod.getPrice()));
                        }
                    }
                } else {
                    vod_buy_btn.setText(getString(R.string.play_movie));
                    setWatchMovieListener();
                }
            } else {
                vod_buy_btn.setText(getString(R.string.play_movie));
                setWatchMovieListener();
            }
        }
        setShareVodListener();
    }

    /**
     * Only called from onResume after resellerDTO was checked non-null, which the currency reads
     * below rely on. A non-package item with info goes to WebViewActivity with name, converted
     * amount, id, type "vod", currency and access token. Package-plan items, or items without
     * info, open ShopActivity instead.
     */
    private void setBuyMovieListener() {
        vod_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if (!selectedVod.isAvailableAsPackagePlan() && selectedVod.getVideoOnDemandInfo() != null) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("name", selectedVod.getVideoOnDemandInfo().getTitle());
                    intent.putExtra("amount", String.valueOf(Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice())));
                    intent.putExtra("dataId", selectedVod.getId());
                    intent.putExtra("datatype", "vod");
                    intent.putExtra("currency", resellerDTO.getCurrency());
                    intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
                } else {
                    intent = new Intent(getActivity(), ShopActivity.class);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * The suffix text is built only when the reseller has no custom share message: first " - "
     * plus the web URL, then a "get app on" block listing whichever store links are non-empty.
     */
    private void setShareVodListener() {
        vod_share_button.setOnClickListener(v -> {
            if (selectedVod != null) {
                String text = "";
                if (resellerDTO == null || resellerDTO.getShareMessage() == null || resellerDTO.getShareMessage().equals("")) {
                    if (resellerDTO != null) {
                        if (resellerDTO.getWebURL() != null && !resellerDTO.getWebURL().equals("")) {
                            text = " - " + resellerDTO.getWebURL();
                        }
                        if ((resellerDTO.getPlayStoreLink() != null && !resellerDTO.getPlayStoreLink().isEmpty()) || (resellerDTO.getAppStoreLink() != null && !resellerDTO.getAppStoreLink().isEmpty())) {
                            text += "\n\n";
                            text += getString(R.string.get_app_on) + "\n";
                            if (resellerDTO.getPlayStoreLink() != null && !resellerDTO.getPlayStoreLink().isEmpty()) {
                                text += getString(R.string.playstore) + " " + resellerDTO.getPlayStoreLink() + "\n";
                            }
                            if (resellerDTO.getAppStoreLink() != null && !resellerDTO.getAppStoreLink().isEmpty()) {
                                text += getString(R.string.appstore) + " " + resellerDTO.getAppStoreLink();
                            }
                        }
                    }
                }

                // Any exception while sending analytics or launching the chooser is printed and
                // swallowed, so a tap on share cannot crash the screen.
                try {
                    if (selectedVod.getVideoOnDemandInfo() != null) {

                        new FirebaseAnalyticsBundleBuilder().appendContentType("VOD trailer")
                                .appendContentID(selectedVod.getId())
                                .appendContentName(selectedVod.getVideoOnDemandInfo().getTitle())
                                .buildAndSend("ShareContent");

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String subject = selectedVod.getVideoOnDemandInfo().getTitle();
                        String body = getString(R.string.watch) + " " + selectedVod.getVideoOnDemandInfo().getTitle() + " " + getString(R.string.on) + " " + getString(R.string.app_name) + text;
                        // A custom share message replaces the whole default body, suffix included.
                        // Example: "See [contentName] (#[contentId])" with title T and id 42
                        // becomes "See T (#42)".
                        if (resellerDTO != null && resellerDTO.getShareMessage() != null && !resellerDTO.getShareMessage().equals("")) {
                            body = resellerDTO.getShareMessage();
                            if (body.contains("[contentName]")) {
                                body = body.replace("[contentName]", selectedVod.getVideoOnDemandInfo().getTitle());
                            }
                            if (body.contains("[contentId]")) {
                                body = body.replace("[contentId]", selectedVod.getId());
                            }
                        }
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Replaces any earlier listener on the button, since a View holds one click listener; the
     * player gets the vod and its stream URL from ConnectionHelper.getVodURL.
     */
    private void setWatchMovieListener() {
        vod_buy_btn.setOnClickListener(view -> {

            Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromVod");
            intent.putExtra("intentVod", selectedVod);
            intent.putExtra("URL", ConnectionHelper.getVodURL(selectedVod.getId()));
            getActivity().startActivity(intent);
        });
    }

    /**
     * Given a list, it builds a display list without repeats (by equals) and without selectedVod,
     * then moves selectedVod to the end of similarVods. Example: similarVods [S, A, B, A] gives
     * display [A, B] and similarVods [A, B, A, S]. The adapter receives both lists.
     */
    private void populateSimilar() {
        if (similarVods != null && similarVods.size() > 0) {
            List<VideoOnDemand> vodList = new LinkedList<>();
            for (int i = 0; i < similarVods.size(); i++) {
                if (!vodList.contains(similarVods.get(i))) {
                    vodList.add(similarVods.get(i));
                }
            }

            vodList.remove(selectedVod);
            // List.remove(Object) drops only the first equal entry, so the add below leaves one
            // copy of selectedVod at the end when the list held at most one.
            similarVods.remove(selectedVod);
            similarVods.add(selectedVod);

            VodsAdapter vodsAdapter = new VodsAdapter(getActivity(), vodList, "movies", similarVods);
            vod_details_similar_recycler_view.setAdapter(vodsAdapter);
        } else {
            // The callback runs from onPostExecute on the main thread, and post defers the adapter
            // swap to the recycler view's message queue.
            PopulateSimilarTask populateSimilarTask = new PopulateSimilarTask(similarHolder -> {

                try {
                    vod_details_similar_recycler_view.post(() -> {
                        // Mirrors the other branch: the full list gets selectedVod appended, while
                        // the displayed list has an entry equal to selectedVod removed.
                        List<VideoOnDemand> vodList = new LinkedList<>();
                        vodList.addAll(similarHolder);
                        vodList.add(selectedVod);
                        similarHolder.remove(selectedVod);
                        VodsAdapter vodsAdapter = new VodsAdapter(getActivity(), similarHolder, "movies", vodList);
                        vod_details_similar_recycler_view.setAdapter(vodsAdapter);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            populateSimilarTask.execute();
        }
    }


    @Override
    public void onDestroy() {
        // Interrupts the thread if one was set; the AsyncTask started in populateSimilar is not
        // touched here.
        if (similarThread != null) {
            similarThread.interrupt();
            similarThread = null;
        }

        super.onDestroy();
    }

    /**
     * Opens the player in trailer mode, flagged by intentIsVodTrailer and with no URL extra;
     * nothing happens without a trailer or when the fragment is detached.
     */
    @Override
    public void onClick(View v) {
        if (this.selectedVod != null && getActivity() != null) {
            if (this.selectedVod.isHasTrailer()) {
                Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", this.selectedVod);
                intent.putExtra("intentIsVodTrailer", true);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        String title = "";
        if (selectedVod != null) {
            if (selectedVod.getVideoOnDemandInfo() != null) {
                title = selectedVod.getVideoOnDemandInfo().getTitle();
            }
        }


        // Re-reads the purchase state on every resume, so a purchase recorded in
        // SharedPreferencesHelper while another activity was in front turns the button into play.
        // The whole block is skipped when resellerDTO is null.
        if (resellerDTO != null && vod_buy_btn != null && selectedVod != null) {
            if (selectedVod.getPrice() != 0) {
                if (!SharedPreferencesHelper.contentIsPurchased(selectedVod.getId())) {
                    // Set before the label so the paid, unpurchased case always has a click
                    // handler, which populateScreen never gives it.
                    setBuyMovieListener();
                    if (selectedVod.isAvailableAsPackagePlan()) {
                        vod_buy_btn.setText(getString(R.string.subscribe));
                    } else {

                        if (resellerDTO.getCurrency() != null) {
                            vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                        } else {
                            // Reached only with a null currency, so convertPrice receives null
                            // here, as at populateScreen's USD fallback.
                            vod_buy_btn.setText(getString(R.string.buy_for) + "USD " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                        }
                    }
                } else {
                    vod_buy_btn.setText(getString(R.string.play_movie));
                    setWatchMovieListener();
                }
            } else {
                vod_buy_btn.setText(getString(R.string.play_movie));
                setWatchMovieListener();
            }
        }


        super.onResume();
    }


    /**
     * Switches the button to playback without re-checking price or purchase state.
     */
    @Override
    public void recreateFragment() {
        vod_buy_btn.setText(getString(R.string.play_movie));
        setWatchMovieListener();

    }

    /**
     * Shows the invalid_code message as a long toast.
     */
    @Override
    public void error() {
        Toast.makeText(getContext(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
    }

    /**
     * Inner class, so the task reads this fragment's selectedVod.
     */
    class PopulateSimilarTask extends AsyncTask<Void, Void, List<VideoOnDemand>> {

        /**
         * May be null; onPostExecute then drops the result.
         */
        private final OnTaskComplete mCallback;

        PopulateSimilarTask(OnTaskComplete callback) {
            this.mCallback = callback;
        }

        /**
         * Fast path: if the cached category map holds the selected vod's category id, every DTO in
         * that category is wrapped with its own first category. That list is not filtered, so it
         * may contain the selected vod, which the callback removes. Otherwise findSimilar scans
         * all cached vods. Both results are ordered by VodUitls.sortVods relative to selectedVod.
         */
        @Override
        protected List<VideoOnDemand> doInBackground(Void... params) {
            Map<String, List<VideoOnDemandDTO>> vodsCategoryMap = SharedPreferencesHelper.getVodsCategories();

            if (vodsCategoryMap != null && selectedVod != null && selectedVod.getCategory() != null && vodsCategoryMap.containsKey(selectedVod.getCategory().getId())) {
                List<VideoOnDemandDTO> presentedList = vodsCategoryMap.get(selectedVod.getCategory().getId());
                List<VideoOnDemand> videoOnDemandsList = new LinkedList<>();
                for (VideoOnDemandDTO videoOnDemandDTO : presentedList) {
                    try {
                        // A DTO with a null category list throws NullPointerException, an empty
                        // one throws IndexOutOfBoundsException; either way the catch skips only
                        // that DTO.
                        videoOnDemandsList.add(new VideoOnDemand(videoOnDemandDTO, videoOnDemandDTO.getCategories().get(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VodUitls.sortVods(videoOnDemandsList, selectedVod);
                return videoOnDemandsList;
            } else {
                List<VideoOnDemand> videoOnDemandsList = findSimilar();
                VodUitls.sortVods(videoOnDemandsList, selectedVod);
                return videoOnDemandsList;
            }
        }

        /**
         * AsyncTask calls this on the main thread, which is where the callback then runs.
         */
        @Override
        protected void onPostExecute(final List<VideoOnDemand> holder) {
            super.onPostExecute(holder);
            if (mCallback != null) {
                mCallback.onComplete(holder);
            }
        }
    }

    /**
     * A single-method interface, so populateSimilar passes a lambda as the callback.
     */
    interface OnTaskComplete {
        void onComplete(List<VideoOnDemand> videoOnDemands);
    }
}
