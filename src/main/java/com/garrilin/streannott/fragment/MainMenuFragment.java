/*
 * Builds the main menu grid from the menu settings stored in preferences, and opens the screen
 * that matches the tapped item's tag. onCreateView inflates the layout, init finds the grid, and
 * populateMenus fills a MainMenuAdapter, sizes the grid with setNumberOfColumns and installs the
 * click handler. populateMenus records the unread notification count it saw, and onResume rebuilds
 * the menu when the stored count has changed since then. An optional host implementing
 * OnFragmentInteraction receives the live item click, and otherwise items start activities
 * directly. onBackPressed hides the whole menu view with a slide-out animation.
 */
package com.garrilin.streannott.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.InsideLiveActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.ReminderActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainMenuAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.AppSettingDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class MainMenuFragment extends BackHandledFragment {

    /**
     * Set by init and used by populateMenus and setNumberOfColumns, so both need onCreateView to
     * have inflated the layout first.
     */
    private GridView main_menu_gridview;
    /**
     * Null unless the host context implements OnFragmentInteraction, and only the live item uses
     * it.
     */
    private OnFragmentInteraction mCallback;
    /**
     * Root view, kept for onBackPressed, which hides it instead of removing the fragment.
     */
    private View view;

    /**
     * Unread count read from preferences at the last completed populateMenus, which onResume
     * compares against to decide whether to rebuild.
     */
    private int unreadNotifications;

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends an OpenScreen analytics event with the Menu screen name each time the fragment
        // resumes.
        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Menu")
                .buildAndSend("OpenScreen");
        // Rebuilds only on a change. For example, a stored count of 3 against a remembered 2
        // triggers populateMenus, which then remembers 3.
        if (SharedPreferencesHelper.getUnreadNotifications() != unreadNotifications){
            populateMenus();
        }
    }

    @Override
    public String getTagText() {
        // No tag text is given for this fragment.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("MainMenuFragment onCreate 1 " + (getActivity().getClass().getSimpleName()));
        // If inflation throws InflateException, the exception is swallowed and view is returned as
        // it stands, which is null on a first attempt.
        try {
            view = inflater.inflate(R.layout.fragment_main_menu, container, false);
            init(view);
            populateMenus();
        } catch (InflateException e){

        }
        return view;
    }

    /**
     * Lowest OpenGL ES version, compared as a double, that keeps the insideAR entry in the menu.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;

    /**
     * Returns true only on Android N or later with a reported OpenGL ES version of at least 3.0.
     * For example, the string 3.2 parses to 3.2 and passes, while 2.0 fails. It finishes nothing
     * and only returns the answer.
     */
    private boolean checkIsSupportedDeviceOrFinish() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        String openGlVersionString =
                ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo()
                        .getGlEsVersion();
        return Double.parseDouble(openGlVersionString) >= MIN_OPENGL_VERSION;
    }

    private void populateMenus() {
        Logger.log("populateMenus called " + unreadNotifications);
        MainMenuAdapter mmmAdapter = null;
        // The full reseller takes precedence, and the basic reseller settings are used only when
        // no full reseller is stored.
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if (reseller != null) {
            List<AppSetting> settings = reseller.getMenuAppSettings();
            // Returns before any adapter is set, so the grid keeps what it showed and
            // unreadNotifications is not updated. The basic branch behaves the same way.
            if (settings == null || getActivity() == null) {
                return;
            }
            Logger.log("populateMenus called settings " + settings.size());
            mmmAdapter = new MainMenuAdapter(getActivity());
            for (AppSetting appSettings : settings) {
                // selfieAds is dropped where Helper.checkIfSTB returns true, and insideAR is
                // dropped on devices that fail the OpenGL check. All other entries are added in
                // stored order.
                if ((appSettings.getTag().equals("selfieAds") && Helper.checkIfSTB(getActivity())) ||
                        (appSettings.getTag().equals("insideAR") && !checkIsSupportedDeviceOrFinish()))
                    continue;
                mmmAdapter.add(appSettings);
            }
        } else {
            BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
            if (basicResellerDTO != null) {
                List<AppSettingDTO> settings = basicResellerDTO.getAppSettings();
                if (settings == null || getActivity() == null) {
                    return;
                }
                Logger.log("populateMenus called settings " + settings.size());
                mmmAdapter = new MainMenuAdapter(getActivity());
                // Basic settings are wrapped in AppSetting so both branches feed the same adapter
                // type. Only the selfieAds filter applies here, not the insideAR one.
                for (AppSettingDTO appSettings : settings) {
                    if (appSettings.getTag().equals("selfieAds") && Helper.checkIfSTB(getActivity()))
                        continue;
                    mmmAdapter.add(new AppSetting(appSettings));
                }
            }
        }

        // Null when neither reseller is stored.
        if (mmmAdapter == null) return;
        // The column count follows the number of entries kept after filtering.
        setNumberOfColumns(mmmAdapter.getCount());
        main_menu_gridview.setAdapter(mmmAdapter);
        // Stored only after the grid has its adapter, so onResume always compares against the
        // count from the last completed build.
        unreadNotifications = SharedPreferencesHelper.getUnreadNotifications();
        // Dispatches on the item's tag, and tags not handled below do nothing. Most cases finish
        // the host after starting the new screen when that host is a LivePlayerWithAdsActivity, so
        // the player is closed. home, live and insideGame leave the host running.
        main_menu_gridview.setOnItemClickListener((adapterView, view, position, l) -> {
            AppSetting appSetting = (AppSetting) adapterView.getItemAtPosition(position);
            if (appSetting.getTag() == null){
                return;
            }
            switch (appSetting.getTag()) {
                case "home":
                    // NEW_TASK with CLEAR_TOP brings an existing MainLayoutActivity in the task
                    // forward and closes the activities above it.
                    Intent intent = new Intent(getActivity(), MainLayoutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case "live":
                    // Without stored channels, an alert is shown instead of opening live playback.
                    // With channels, the host callback is preferred over starting the player
                    // directly.
                    if (SharedPreferencesHelper.getChannels() != null) {
                        if (mCallback != null) {
                            mCallback.liveClicked();
                        } else {
                            startActivity(new Intent(getActivity(), LivePlayerWithAdsActivity.class));
                        }
                    } else {
                        Helper.showAlert(getActivity(), getString(R.string.not_user_services_title), getString(R.string.not_user_services_text), getString(R.string.ok));
                    }
                    break;
                case "recordings":
                    startActivity(new Intent(getActivity(), RecordingsActivity.class));
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                // VOD and movies share one case and both pass from=movies. The three pager cases
                // differ only in the from extra given to VodActivityPager.
                case "VOD":
                case "movies":
                    Intent intentVOD = new Intent(getActivity(), VodActivityPager.class);
                    intentVOD.putExtra("from", "movies");
                    startActivity(intentVOD);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "tvshows":
                    Intent intentTvShows = new Intent(getActivity(), VodActivityPager.class);
                    intentTvShows.putExtra("from", "tvshows");
                    startActivity(intentTvShows);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "tvnews":
                    Intent intentNews = new Intent(getActivity(), VodActivityPager.class);
                    intentNews.putExtra("from", "tvnews");
                    startActivity(intentNews);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                // sotial and guide only show a not-ready alert and, like the other cases, finish
                // the host when it is the player.
                case "sotial":
                    Helper.showAlert(getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "tvlist":
                    Intent intentDvr = new Intent(getActivity(), DVRActivity.class);
                    startActivity(intentDvr);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "guide":
                    Helper.showAlert(getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "radio":
                    Intent intentRadio = new Intent(getActivity(), RadioActivity.class);
                    startActivity(intentRadio);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "shop":
                    Intent intentShop = new Intent(getActivity(), ShopActivity.class);
                    startActivity(intentShop);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "settings":
                    Intent intentSettings = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(intentSettings);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "help":
                    Intent intentHelp = new Intent(getActivity(), HelpActivity.class);
                    startActivity(intentHelp);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "reminder":
                    Intent intentReminders = new Intent(getActivity(), ReminderActivity.class);
                    startActivity(intentReminders);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "youtube":
                    Intent intentYoutube = new Intent(getActivity(), YoutubeActivity.class);
                    startActivity(intentYoutube);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "events":
                    Intent intentEvents = new Intent(getActivity(), EventsActivity.class);
                    startActivity(intentEvents);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "tickets":
                    Intent intentTickets = new Intent(getActivity(), MyTicketsActivity.class);
                    startActivity(intentTickets);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "scan":
                    Intent intentScanner = new Intent(getActivity(), ScannerActivity.class);
                    startActivity(intentScanner);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "selfieAds":
                    Intent selfieCreate = new Intent(getActivity(), SelfieAdCreateActivity.class);
                    startActivity(selfieCreate);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "insideLive":
                    Intent insideLive = new Intent(getActivity(), InsideLiveActivity.class);
                    startActivity(insideLive);
                    if (getActivity() instanceof LivePlayerWithAdsActivity) {
                        getActivity().finish();
                    }
                    break;
                case "insideGame":
                    // insideGame starts its activity without finishing the host.
                    startActivity(new Intent(getActivity(), InsideGameMainActivity.class));
                    break;
            }
        });
    }

    /**
     * Sizes the grid so its width is one logo dimension per column. In portrait the count is
     * capped at 4. For example, 6 entries give 4 columns and a width of four logo dimensions.
     * Landscape applies its own, larger cap. Any exception here is caught and printed, such as
     * getResources throwing when the fragment is not attached.
     */
    private void setNumberOfColumns(int columnsNumber) {
        try {
            if (getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.log("setNumberOfColumns params.width  ");
                int columns = columnsNumber;
                if (columns > 8) {
                    columns = 7;
                }
                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            } else {
                int columns = columnsNumber;
                if (columns > 4) {
                    columns = 4;
                }
                main_menu_gridview.setNumColumns(4);

                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * columns;
                main_menu_gridview.setNumColumns(columns);
                main_menu_gridview.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface is accepted here, unlike in the login fragment, and
        // mCallback then stays null.
        if (context instanceof OnFragmentInteraction) {
            mCallback = (OnFragmentInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    private void init(View view) {
        main_menu_gridview = (GridView) view.findViewById(R.id.main_menu_gridview);
    }

    /**
     * While the menu is visible, the first back press hides it with a slide-out animation and
     * reports the press as handled. Once it is hidden, this returns false so the host handles the
     * next press. A null view, left by failed inflation, also returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation animationSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
            view.setAnimation(animationSlideOut);
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Optional host callbacks, of which only liveClicked is called from this fragment.
     */
    public interface OnFragmentInteraction {
        void liveClicked();

        void homeClicked();
    }
}
