/*
 * Shows search results for the query passed in the launching intent's "searchQuery" extra.
 * onCreate builds the grid, starts a Retrofit search call and shows a blocking progress dialog;
 * the callback dismisses the dialog and either fills the grid through SearchContentAdapter or
 * shows a snackbar whose OK action finishes the activity. Taps on results come back through
 * onItemClick, which branches on the result's type string. For most types it checks cached content
 * and purchase state in SharedPreferencesHelper before opening a player or detail screen, or
 * otherwise shows an access message. VOD items that are not cached are fetched with RxJava, then
 * handed to vodClicked or answered with an access message or a buy dialog.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,
        SearchContentAdapter.Listener {

    private RecyclerView mRecycler;
    /**
     * Stays null when no query was given, which is why every dismiss path checks it first.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it changes is in place
        // before the layout is inflated.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        String searchQuery = getIntent().getStringExtra("searchQuery");
        // A null or empty query skips the network call entirely, and the snackbar's OK closes the
        // screen.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchContent(searchQuery);
            // The dialog is created after enqueue, but Retrofit on Android delivers callbacks on
            // the main thread, so onCreate finishes and pd is set before any callback can read it.
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.searching));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        } else {
            showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mRecycler = findViewById(R.id.search_gridview);
        // The column count comes from Helper.calculateColumnsLayoutGrid rather than a fixed value.
        GridLayoutManager layoutManager = new GridLayoutManager(this, Helper.calculateColumnsLayoutGrid(this));
        mRecycler.setLayoutManager(layoutManager);
    }

    private void searchContent(String searchQuery) {
        Logger.log("searchContent ");
        AppController.getInstance().getApiInterface().searchContent(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), searchQuery)
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                        List<FeaturedContentDTO> list = response.body();

                        // A success code with a null body also falls into the else branch: a 204,
                        // for example, is neither 401 nor 404, so it ends with the server error
                        // snackbar.
                        if (response.isSuccessful() && list != null) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // An empty but successful list is treated the same as a 404, with the
                            // nothing found message.
                            if (list.size() > 0) {
                                populateGridView(list);
                            } else {
                                showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
                            }
                        } else {
                            try {
                                // A 401 asks RetrofitTasks for a token refresh tagged with this
                                // call's name.
                                if (response.code() == 401) {
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                    // The dialog is dismissed but no snackbar is shown here, so
                                    // the grid stays empty while the refresh request runs.
                                    RetrofitTasks.refreshTokenIfExist(SearchActivity.this, "searchContent");
                                } else {
                                    // A 404 means nothing matched and any other code is treated as
                                    // a server error.
                                    if (response.code() == 404) {
                                        showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                    } else {
                                        showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                // Any exception raised inside the error handling above lands here
                                // and is reported as a server error.
                                showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                        // the non-cancelable progress dialog would otherwise stay on screen
                        if (pd != null) {
                            // The snackbar's OK closes the activity, so a failed request never
                            // leaves the user on an empty grid without a way out.
                            pd.dismiss();
                        }
                        showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                    }
                });
    }

    private void populateGridView(List<FeaturedContentDTO> list) {
        Logger.log("populateGridView " + list);
        // The activity passes itself as the adapter's Listener, so taps on grid items arrive at
        // onItemClick.
        SearchContentAdapter adapter = new SearchContentAdapter(this, list, this);
        mRecycler.setAdapter(adapter);
    }

    private void showError() {
        // With shop settings a plain no-access message is shown; without them the reseller's web
        // URL is formatted into the message so the user knows where to get access.
        if (SharedPreferencesHelper.haveShopSettings()) {
            showSnackbarMessageWithAction(getString(R.string.no_access_text), getString(R.string.ok));
        } else {
            String url = SharedPreferencesHelper.getFullReseller().getWebURL();

            showSnackbarMessageWithAction(getString(R.string.no_access_text_without_shop,
                    url),
                    getString(R.string.ok));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(FeaturedContentDTO searchedContent) {
        ChannelDTO channel;
        VideoOnDemandDTO vod;

        // Types not matched by any case reach default and do nothing.
        switch (searchedContent.getType()) {
            case "channel":
                channel = SharedPreferencesHelper.getChannelById(searchedContent.getId());
                // A channel needs both a cached entry and a purchase; the DTO is wrapped in a
                // Channel before it goes into the player intent.
                if (channel != null && SharedPreferencesHelper.contentIsPurchased(searchedContent.getId())) {
                    Intent intentChannelList = new Intent(this, LivePlayerWithAdsActivity.class);
                    intentChannelList.putExtra("from", "fromChannels");
                    intentChannelList.putExtra("intentChannel", new Channel(channel));
                    startActivity(intentChannelList);
                } else {
                    showError();
                }
                break;
            case "radio":
                // The cached radio is only used as a presence check; RadioActivity is started with
                // no extras.
                if (SharedPreferencesHelper.getRadioById(searchedContent.getId()) != null && SharedPreferencesHelper.contentIsPurchased(searchedContent.getId())) {
                    Intent intentRadio = new Intent(this, RadioActivity.class);
                    startActivity(intentRadio);
                } else {
                    showError();
                }
                break;
            case "vod":
                // Unlike the other types, a cached VOD goes straight to vodClicked without a
                // purchase check; an uncached one is fetched from the server by id.
                vod = SharedPreferencesHelper.getVodById(searchedContent.getId());

                if (vod != null) {
                    vodClicked(vod, searchedContent);
                } else {
                    // The global progress shown here is hidden in onNext and onError.
                    showGlobalProgress();
                    AppController.getInstance().getApiInterface().getVodById(SharedPreferencesHelper.getFullAccessToken(), searchedContent.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<VideoOnDemandDTO>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(VideoOnDemandDTO videoOnDemandDTO) {
                                    // vodClicked starts the next activity before the progress
                                    // indicator is hidden.
                                    vodClicked(videoOnDemandDTO, searchedContent);
                                    hideGlobalProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideGlobalProgress();

                                    // On a failed fetch, items sold as part of a package plan get
                                    // the access message, while others are offered for individual
                                    // purchase through the buy dialog.
                                    if (searchedContent.getAvailableAsPackagePlan()) {
                                        showError();
                                    } else {
                                        showBuyVodDialog(searchedContent);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
                break;
            case "news":
                // News items are looked up as VideoOnDemandDTO and sent to VodActivityPager under
                // "intentVod", with "from" set to "tvnews" so the pager can tell them apart from
                // shows.
                vod = SharedPreferencesHelper.getNewsById(searchedContent.getId());
                if (vod != null && SharedPreferencesHelper.contentIsPurchased(searchedContent.getId())) {
                    Intent vodIntent = new Intent(this, VodActivityPager.class);
                    vodIntent.putExtra("intentVod", vod);
                    vodIntent.putExtra("from", "tvnews");
                    startActivity(vodIntent);
                } else {
                    showError();
                }
                break;
            case "inside_news":
                // Inside news bypasses cache and purchase checks; the intent is built from the
                // search item by InsideNewsActivity.getIntent.
                startActivity(InsideNewsActivity.getIntent(this, searchedContent));
                break;
            case "show":
                ShowDTO showDTO = SharedPreferencesHelper.getShowById(searchedContent.getId());
                if (showDTO != null && SharedPreferencesHelper.contentIsPurchased(searchedContent.getId())) {
                    Intent showIntent = new Intent(this, VodActivityPager.class);
                    // Shows reuse the "intentVod" key but carry a ShowDTO, distinguished by "from"
                    // set to "tvshows".
                    showIntent.putExtra("intentVod", showDTO);
                    showIntent.putExtra("from", "tvshows");
                    startActivity(showIntent);
                } else {
                    showError();
                }
                break;
            case "youtube":
                if (SharedPreferencesHelper.contentIsPurchased(searchedContent.getId())) {
                    // The native standalone player is used only when the YouTube API service
                    // reports SUCCESS; createVideoIntent is given start time 0, autoplay on and
                    // lightbox mode off.
                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
                        startActivity(YouTubeStandalonePlayer.
                                createVideoIntent(this, AppController.getGoogleCloudDeveloperK(),
                                        searchedContent.getId(), 0, true, false));
                    } else {
                        Intent youtubeIntent = new Intent(this, WebViewActivity.class);
                        youtubeIntent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + searchedContent.getId());
                        startActivity(youtubeIntent);
                    }
                } else {
                    showError();
                }
                break;
            case "category":
                Intent intent = new Intent(this, MainLayoutActivity.class);
                intent.putExtra("categoryId", searchedContent.getId());
                // With CLEAR_TOP, an existing MainLayoutActivity in the task is reused and the
                // activities above it are removed, so the main screen opens on the requested
                // category.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void vodClicked(VideoOnDemandDTO vod, FeaturedContentDTO searchedContent) {
        Intent vodIntent;

        // A non-empty URL on the search result takes priority: MainLayoutActivity is opened with
        // that URL as its data URI and the VOD object itself is not passed.
        if (!TextUtils.isEmpty(searchedContent.getUrl())) {
            vodIntent = new Intent(this, MainLayoutActivity.class);
            vodIntent.setData(Uri.parse(searchedContent.getUrl()));
        } else {
            vodIntent = new Intent(this, VodDetailsActivity.class);

            // VideoOnDemand is built with the first category when the list has at least one entry,
            // and with null when it is null or empty.
            if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                vodIntent.putExtra("intentVod", new VideoOnDemand(vod, vod.getCategories().get(0)));
            } else {
                vodIntent.putExtra("intentVod", new VideoOnDemand(vod, null));
            }
        }

        startActivity(vodIntent);
    }

    private void showBuyVodDialog(FeaturedContentDTO searchedContent) {
        // The fragment is tagged with the class's simple name.
        BuyVodDialogFragment.newInstance(searchedContent).show(getSupportFragmentManager(), BuyVodDialogFragment.class.getSimpleName());
    }
}
