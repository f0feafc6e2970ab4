/*
 * Builds the channel lineup for a list view. On an RxJava io thread it reads cached reseller,
 * layout and content data from shared preferences and merges Triton stations, channels, radios and
 * VODs into one list of featured items. Back on the main thread it wraps that list in a
 * ChannelListAdapter. When the reseller links its lineup to the app layout, an item is kept only
 * if its id, or one of its category ids, appears in a layout's content. The work starts in the
 * constructor, so creating the object is enough to fill the list.
 */
package com.garrilin.streannott.activity.players;

import android.widget.ListView;

import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class PopulateChannelsAsync{
    /**
     * Carries the result from the io thread to the main thread. It is written in doOnNext and
     * cleared in onComplete once the adapter has it.
     */
    private List<FeaturedContentDTO> mChannels;
    private ListView mChannelListView;
    PopulateChannelsAsync(final ListView channelListView) {
        mChannelListView = channelListView;

        // The empty string only triggers the work. getChannels runs in doOnNext on the io
        // scheduler, and the list is applied in onComplete on the main thread after the single
        // item has passed. The Disposable is not kept, and onError has no body, so an error while
        // building the list leaves the list view's adapter untouched.
        Observable.just("")
                .doOnNext(trigger -> mChannels = getChannels())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The field is cleared after the adapter receives the list, so this object
                        // no longer refers to it.
                        populateChannelsMain(mChannels);
                        mChannels = null;
                    }
                });

    }


    /**
     * The result follows the order of the blocks below: Triton stations first, then channels,
     * radios and VODs, each in its stored order. A null source list is skipped. reseller is read
     * only while looping over a source list that has items.
     */
    private static List<FeaturedContentDTO> getChannels() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Holds the ids of every item on the main app layout and on every tab layout. The
        // LinkedHashSet drops duplicates, and contains matches by equals on the getId values.
        Set<Object> linkedItems = new LinkedHashSet<>();
        boolean addItemToList;// whether the current item passes the app layout filter
        List<FeaturedContentDTO> channels = new LinkedList<>();
        List<ChannelDTO> channelDTOS = SharedPreferencesHelper.getChannels();
        List<VideoOnDemandDTO> vodDTOS = SharedPreferencesHelper.getVods();
        List<RadioDTO> radioDTOS = SharedPreferencesHelper.getRadios();
        List<Triton> tritons = SharedPreferencesHelper.getTritonStations();
        ApplicationLayoutDTO appLayout = SharedPreferencesHelper.getApplicationLayout();

        if (appLayout != null && appLayout.getContent() != null && appLayout.getContent().size() > 0) {
            for (FeaturedContentDTO content : appLayout.getContent()) {
                linkedItems.add(content.getId());
            }
        }
        TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();

        if (tabLayoutContent!= null && tabLayoutContent.getLayouts() != null && tabLayoutContent.getLayouts().size() > 0) {
            for (AppLayout appLayoutFromTab : tabLayoutContent.getLayouts()) {
                if (appLayoutFromTab.getContent() != null && appLayoutFromTab.getContent().size() > 0) {
                    for (FeaturedContentDTO content : appLayoutFromTab.getContent()) {
                        linkedItems.add(content.getId());
                    }
                }
            }
        }

        if (tritons != null) {
            for (Triton triton : tritons) {
                addItemToList = true;
                // Triton stations match on their own id only, with no category fallback. Example:
                // with linking on and only one station's id in linkedItems, that station is added
                // and every other station is skipped.
                if (reseller.isLinkLineupWithAppLayout()) {
                    if (!linkedItems.contains(triton.getId())) {
                        addItemToList = false;
                    }
                }
                if (addItemToList) {
                    channels.add(new FeaturedContentDTO(triton, triton.getImage(), 2));
                }
            }
        }

        if (channelDTOS != null) {
            for (ChannelDTO channel : channelDTOS) {
                addItemToList = true;
                if (reseller.isLinkLineupWithAppLayout()) {
                    if (!linkedItems.contains(channel.getId())) {
                        // A channel whose own id is missing still passes if its single category id
                        // is linked. A channel with no category is dropped.
                        if (channel.getCategory() == null || !linkedItems.contains(channel.getCategory().getId())) {
                            addItemToList = false;
                        }
                    }
                }
                if (addItemToList) {
                    channels.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
                }
            }

        }

        if (radioDTOS != null) {
            for (RadioDTO radio : radioDTOS) {
                addItemToList = true;
                if (reseller.isLinkLineupWithAppLayout()) {
                    if (!linkedItems.contains(radio.getId())) {
                        // Radios can have several categories, and the first linked one is enough.
                        // Null entries are skipped, and a null or empty category list drops the
                        // radio. Example: categories [null, A] with A linked set categoryIdFound
                        // to true.
                        if (radio.getCategories() != null && radio.getCategories().size() > 0) {
                            boolean categoryIdFound = false;
                            for (CategoryDTO category : radio.getCategories()) {
                                if (category != null) {
                                    if (linkedItems.contains(category.getId())) {
                                        categoryIdFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!categoryIdFound) {
                                addItemToList = false;
                            }
                        } else {
                            addItemToList = false;
                        }
                    }
                }
                if (addItemToList) {
                    channels.add(new FeaturedContentDTO(new Radio(radio, null), radio.getImageLightBg()));
                }
            }
        }
        if (vodDTOS != null) {
            for (VideoOnDemandDTO vod : vodDTOS) {
                addItemToList = true;
                // VODs follow the same rule as radios: their own id first, then any linked
                // category.
                if (reseller.isLinkLineupWithAppLayout()) {
                    if (!linkedItems.contains(vod.getId())) {
                        if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                            boolean categoryIdFound = false;
                            for (CategoryDTO category : vod.getCategories()) {
                                if (category != null) {
                                    if (linkedItems.contains(category.getId())) {
                                        categoryIdFound = true;
                                        break;
                                    }
                                }
                            }
                            if (!categoryIdFound) {
                                addItemToList = false;
                            }
                        } else {
                            addItemToList = false;
                        }
                    }
                }
                if (addItemToList) {
                    channels.add(new FeaturedContentDTO(new VideoOnDemand(vod, null)));
                }
            }
        }

        return channels;
    }

    /**
     * Called from onComplete on the main thread. Each call sets a new adapter, replacing any
     * previous one.
     */
    private void populateChannelsMain(List<FeaturedContentDTO> channels) {
        ChannelListAdapter adapter = new ChannelListAdapter(mChannelListView.getContext(), channels);

        mChannelListView.setAdapter(adapter);

    }
}
