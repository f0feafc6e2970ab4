/*
 * Keeps the app's state between runs in two SharedPreferences files: the private PREFS_NAME file
 * for language, user, session, reseller, device, settings and playback state, and AppController's
 * content preferences for the catalogue lists. Strings, booleans and numbers are written directly,
 * while objects and lists pass through putObject and getObject with one shared Gson, so a missing
 * or unreadable value always comes back as null. Each accessor opens its file again through
 * AppController, so AppController.getInstance() must be set first; only
 * getSelectedLanguage(Context) works without it. The catalogue lookups re-read and re-parse the
 * whole stored list on each call. logOut removes the user's keys from the PREFS_NAME file and
 * empties the content preferences.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.SettopboxDevicesDTO;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.oauth.Token;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Everything the app keeps between runs. User, session and settings go to the app's preferences,
 * the catalogue lists to AppController's content preferences. Objects are stored as Gson JSON.
 */
public class SharedPreferencesHelper {
    /**
     * Prefix for the error logged when a stored value cannot be parsed back into its class.
     */
    private static final String TAG = "SharedPreferencesHelper";
    /**
     * Name of the private file behind prefs(); getSelectedLanguage(Context) opens the same name
     * directly, so a language saved with putLanguage is visible to it during startup.
     */
    private static final String PREFS_NAME = "appPreferences";

    /**
     * Keys of the PREFS_NAME file. logOut removes only part of them; among those it leaves are the
     * language, reseller and layouts, device, signature, device id, FCM token, ad id, referrer,
     * debug mode, instructions, last known location and the terms flags.
     */
    private static final String LANGUAGE = "selectedLanguage";
    private static final String USER = "user";
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String RESELLER_BASIC = "resellerBasic";
    private static final String RESELLER_FULL = "fullReseller";
    private static final String APPLICATION_LAYOUT = "applicationLayout";
    private static final String TAB_LAYOUT_CONTENT = "tabLayoutContent";
    private static final String USER_SERVICES = "userServices";
    private static final String DEVICE = "device";
    private static final String AD_ID = "adId";
    private static final String AD_LIMIT_TRACKING = "adLimitTracking";
    private static final String REFERRER = "referrer";
    /**
     * Holds a JSON list, so it is read back with a TypeToken rather than a plain class.
     */
    private static final String STB_NAMES = "stbNames";
    private static final String TO_REVERT_USER = "toRevertUser";
    private static final String LOGGED_WITH_SKIP = "loggedWithSkip";
    private static final String SIGNATURE = "signature";
    private static final String DEVICE_ID = "deviceId";
    private static final String FCM_TOKEN = "fcmToken";
    private static final String FCM_TOKEN_CHANGED = "fcmTokenChanged";
    private static final String UNREAD_NOTIFICATIONS = "unreadNotifications";
    private static final String TWITTER_TOKEN = "twitterToken";
    private static final String TWITTER_SECRET = "twitterSecret";
    private static final String INSTAGRAM_ACCESS_TOKEN = "instagramAccessToken";
    private static final String AMAZON_USER_ID = "amazonUserId";
    private static final String DEBUG_MODE = "debugMode";
    private static final String INSTRUCTIONS = "instructions";
    /**
     * LAST_PLAYED_TYPE keeps the fully qualified class name and LAST_PLAYED_CHANNEL the JSON of
     * that object; both are written in one edit and read as a pair.
     */
    private static final String LAST_PLAYED_TYPE = "lastPlayedType";
    private static final String LAST_PLAYED_CHANNEL = "lastPlayedChannel";
    /**
     * FLOATING_PLAYER_CONTENT keeps JSON and FLOATING_PLAYER_CONTENT_TYPE a plain string that
     * tells readers how to interpret that JSON.
     */
    private static final String FLOATING_PLAYER_CONTENT = "floatingPlayerContent";
    private static final String FLOATING_PLAYER_CONTENT_TYPE = "floatingPlayerContentType";
    private static final String LAST_CATEGORY_CONTENT = "lastCategoryContent";
    /**
     * Latitude and longitude are kept as the long bits of a double, because SharedPreferences has
     * no double type; the readers below decode them with Double.longBitsToDouble, so the stored
     * longs must be double bit patterns.
     */
    private static final String LAST_KNOWN_LATITUDE = "lastKnownLatitude";
    private static final String LAST_KNOWN_LONGITUDE = "lastKnownLongitude";
    private static final String INSIDE_GAME_TOKEN = "insideGameToken";
    private static final String INSIDE_GAME_TERMS_ACCEPTED = "insideGameTermsAccepted";
    private static final String USER_EXTRA_LIVES = "userExtraLives";

    // catalogue keys (content preferences)
    private static final String CHANNELS = "channels";
    private static final String VODS = "vods";
    private static final String RADIOS = "radios";
    private static final String TRITONS = "tritonStations";
    /**
     * News items have the same type as VODs, so getNewsById shares findVod with getVodById.
     */
    private static final String NEWS = "news";
    private static final String SHOWS = "shows";
    private static final String YOUTUBE_VIDEOS = "youtubeVideos";

    /**
     * One default Gson serves every write and read, so stored JSON and parsing always use the same
     * field mapping; changing its configuration changes how values already on disk are read.
     */
    private static final Gson gson = new Gson();

    /**
     * Opened through AppController on each call, so it needs AppController.getInstance() to be
     * set.
     */
    private static SharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * AppController decides which file this is; logOut clears it entirely.
     */
    private static SharedPreferences contentPrefs() {
        return AppController.getInstance().getContentSharedPreferences();
    }

    /**
     * A null value stores null, which SharedPreferences.Editor treats as removing the key, so the
     * matching getObject then returns null. apply() updates the in-memory copy at once and writes
     * to disk later, so a read right after this sees the new value.
     */
    private static void putObject(SharedPreferences preferences, String key, Object value) {
        preferences.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /**
     * Returns null both for a missing key and for JSON that does not fit type, so callers only
     * need a null check. The result is cast to T unchecked, so the caller's expected type must
     * match type; for example getSTBNames passes the TypeToken type of List<SettopboxDevicesDTO>.
     */
    private static <T> T getObject(SharedPreferences preferences, String key, Type type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Catching every exception also covers stored JSON whose shape no longer matches the
            // class; the failure is logged with the key and the caller sees null as if nothing
            // were stored.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.logError(TAG + " cannot read " + key, e);
            return null;
        }
    }

    /********************** LANGUAGE **********************/

    /**
     * Reads from the given context only, because the application calls it from
     * attachBaseContext before AppController.getInstance() is set.
     */
    public static String getSelectedLanguage(Context context) {
        // Falls back to "EN" when no language has been saved yet.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LANGUAGE, "EN");
    }

    public static String getSelectedLanguage() {
        // Needs AppController, so startup code must use the Context overload.
        return getSelectedLanguage(AppController.getInstance());
    }

    public static void putLanguage(String language) {
        prefs().edit().putString(LANGUAGE, language).apply();
    }

    /********************** USER AND SESSION **********************/

    public static UserDTO getUser() {
        return getObject(prefs(), USER, UserDTO.class);
    }

    public static void putUser(UserDTO user) {
        // Passing null removes the stored user.
        putObject(prefs(), USER, user);
    }

    public static String getUserId() {
        UserDTO user = getUser();
        // Null both when nobody is stored and when the stored JSON cannot be read.
        return user != null ? user.getId() : null;
    }

    public static Token getToken() {
        return getObject(prefs(), TOKEN, Token.class);
    }

    public static void putToken(Token token) {
        putObject(prefs(), TOKEN, token);
    }

    /** The bare access token, or null when nobody is signed in. */
    public static String getAccessToken() {
        Token token = getToken();
        return token != null ? token.getAccess_token() : null;
    }

    /** The "Authorization" header value of the signed-in user. */
    public static String getFullAccessToken() {
        String accessToken = getAccessToken();
        // Example: a stored token whose access token is "abc" gives "Bearer abc"; with no stored
        // token the result is null, not "Bearer null".
        return accessToken != null ? "Bearer " + accessToken : null;
    }

    /** The device token the server gave this device (sent as "X-Auth-Token"). */
    public static String getXAuthToken() {
        // The X-Auth-Token value is the signature saved by putSignature, so it is null until one
        // has been stored.
        return getSignature();
    }

    public static String getUsername() {
        // Username and password default to an empty string, unlike the token getters, which return
        // null.
        return prefs().getString(USERNAME, "");
    }

    public static void putUsername(String username) {
        prefs().edit().putString(USERNAME, username).apply();
    }

    public static String getPassword() {
        return prefs().getString(PASSWORD, "");
    }

    public static void putPassword(String password) {
        prefs().edit().putString(PASSWORD, password).apply();
    }

    public static boolean getLoggedWithSkip() {
        // False until putLoggedWithSkip(true); logOut resets it by removing the key.
        return prefs().getBoolean(LOGGED_WITH_SKIP, false);
    }

    public static void putLoggedWithSkip(boolean loggedWithSkip) {
        prefs().edit().putBoolean(LOGGED_WITH_SKIP, loggedWithSkip).apply();
    }

    public static void putToRevertUser(boolean toRevertUser) {
        prefs().edit().putBoolean(TO_REVERT_USER, toRevertUser).apply();
    }

    public static UserServicesDTO getUserServicesDTO() {
        // Null when no services are stored; contentIsPurchased then treats every paid item as not
        // purchased.
        return getObject(prefs(), USER_SERVICES, UserServicesDTO.class);
    }

    public static void putUserServices(UserServicesDTO userServices) {
        putObject(prefs(), USER_SERVICES, userServices);
    }

    /**
     * Forgets the signed-in user: session, services, social tokens, playback history and the
     * user's catalogue. The reseller, the language and the device registration stay.
     */
    public static void logOut() {
        // All removals go through one editor and are applied together, so readers never see a
        // half-cleared session. Keys missing from this list survive sign-out.
        prefs().edit()
                .remove(USER)
                .remove(TOKEN)
                .remove(USERNAME)
                .remove(PASSWORD)
                .remove(USER_SERVICES)
                .remove(LOGGED_WITH_SKIP)
                .remove(TO_REVERT_USER)
                .remove(TWITTER_TOKEN)
                .remove(TWITTER_SECRET)
                .remove(INSTAGRAM_ACCESS_TOKEN)
                .remove(AMAZON_USER_ID)
                .remove(LAST_PLAYED_TYPE)
                .remove(LAST_PLAYED_CHANNEL)
                .remove(FLOATING_PLAYER_CONTENT)
                .remove(FLOATING_PLAYER_CONTENT_TYPE)
                .remove(LAST_CATEGORY_CONTENT)
                .remove(INSIDE_GAME_TOKEN)
                .remove(USER_EXTRA_LIVES)
                .remove(UNREAD_NOTIFICATIONS)
                .apply();
        // Clears every key of the content preferences, not only the catalogue keys declared above,
        // so every catalogue getter returns null until the lists are stored again.
        contentPrefs().edit().clear().apply();
    }

    /********************** RESELLER AND LAYOUT **********************/

    public static BasicResellerDTO getResellerBasic() {
        // Null before a reseller is stored or when its JSON cannot be read.
        return getObject(prefs(), RESELLER_BASIC, BasicResellerDTO.class);
    }

    public static void putResellerBasic(BasicResellerDTO reseller) {
        putObject(prefs(), RESELLER_BASIC, reseller);
    }

    public static ResellerDTO getFullReseller() {
        return getObject(prefs(), RESELLER_FULL, ResellerDTO.class);
    }

    public static void putFullReseller(ResellerDTO reseller) {
        putObject(prefs(), RESELLER_FULL, reseller);
    }

    public static ApplicationLayoutDTO getApplicationLayout() {
        return getObject(prefs(), APPLICATION_LAYOUT, ApplicationLayoutDTO.class);
    }

    public static void putApplicationLayout(ApplicationLayoutDTO applicationLayout) {
        putObject(prefs(), APPLICATION_LAYOUT, applicationLayout);
    }

    public static TabLayoutContent getTabLayoutContent() {
        return getObject(prefs(), TAB_LAYOUT_CONTENT, TabLayoutContent.class);
    }

    public static void putTabLayoutContent(TabLayoutContent tabLayoutContent) {
        putObject(prefs(), TAB_LAYOUT_CONTENT, tabLayoutContent);
    }

    /** True when the reseller's menu (full, else basic) has a "shop" tile. */
    public static boolean haveShopSettings() {
        // The full reseller takes priority: when it exists with a menu list, the basic reseller is
        // never consulted. Example: a full menu of only "home" and "live" gives false even if the
        // basic settings contain "shop".
        ResellerDTO fullReseller = getFullReseller();
        if (fullReseller != null && fullReseller.getMenuAppSettings() != null) {
            for (com.garrilin.streannott.model.reseller.AppSetting setting : fullReseller.getMenuAppSettings()) {
                if ("shop".equals(setting.getTag())) {
                    return true;
                }
            }
            return false;
        }
        // Reached only when no full reseller is stored or its menu list is null.
        BasicResellerDTO basicReseller = getResellerBasic();
        if (basicReseller != null && basicReseller.getAppSettings() != null) {
            for (com.garrilin.streannott.model.reseller.AppSettingDTO setting : basicReseller.getAppSettings()) {
                if ("shop".equals(setting.getTag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /********************** DEVICE **********************/

    /**
     * The device as registered; before registration a device of this kind (phone, tablet or
     * stb) is built, so the result is never null.
     */
    public static Device getDevice() {
        // A stored device is returned as it is; a built one is not saved, so each call before
        // putDevice builds a new object.
        Device device = getObject(prefs(), DEVICE, Device.class);
        if (device == null) {
            device = new Device();
            device.setKind(Helper.getDeviceKind(AppController.getInstance()));
            // The name is the manufacturer and the model joined by one space.
            device.setName(Build.MANUFACTURER + " " + Build.MODEL);
            // Id and signature come from their own keys and are null until putDeviceId and
            // putSignature have run.
            device.setId(getDeviceId());
            device.setSignature(getSignature());
        }
        return device;
    }

    public static void putDevice(Device device) {
        putObject(prefs(), DEVICE, device);
    }

    public static String getSignature() {
        return prefs().getString(SIGNATURE, null);
    }

    public static void putSignature(String signature) {
        prefs().edit().putString(SIGNATURE, signature).apply();
    }

    public static String getDeviceId() {
        return prefs().getString(DEVICE_ID, null);
    }

    public static void putDeviceId(String deviceId) {
        prefs().edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static String getFCMToken() {
        return prefs().getString(FCM_TOKEN, null);
    }

    /** Stores the push token; changed tells that the server does not know it yet. */
    public static void setFCMToken(String token, boolean changed) {
        // Token and flag are written in one edit, so they always change together.
        prefs().edit().putString(FCM_TOKEN, token).putBoolean(FCM_TOKEN_CHANGED, changed).apply();
    }

    public static String getAdId() {
        // Empty string when no advertising id has been stored.
        return prefs().getString(AD_ID, "");
    }

    public static void putAdId(String adId) {
        prefs().edit().putString(AD_ID, adId).apply();
    }

    public static void putAdLimitTracking(boolean adLimitTracking) {
        prefs().edit().putBoolean(AD_LIMIT_TRACKING, adLimitTracking).apply();
    }

    public static String getReferrer() {
        // Empty string when no referrer has been stored.
        return prefs().getString(REFERRER, "");
    }

    public static void putSTBNames(List<SettopboxDevicesDTO> names) {
        putObject(prefs(), STB_NAMES, names);
    }

    public static List<SettopboxDevicesDTO> getSTBNames() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds
        // SettopboxDevicesDTO objects rather than generic maps.
        return getObject(prefs(), STB_NAMES, new TypeToken<List<SettopboxDevicesDTO>>() {
        }.getType());
    }

    public static double getLastKnownLatitude() {
        // With nothing stored the default 0 decodes to 0.0, so a missing location reads as 0.0 and
        // cannot be told apart from a real 0.0.
        return Double.longBitsToDouble(prefs().getLong(LAST_KNOWN_LATITUDE, 0));
    }

    public static double getLastKnownLongitude() {
        return Double.longBitsToDouble(prefs().getLong(LAST_KNOWN_LONGITUDE, 0));
    }

    /********************** SETTINGS AND SOCIAL **********************/

    public static int getUnreadNotifications() {
        // Zero when unset; logOut removes the count, so it restarts at zero for the next user.
        return prefs().getInt(UNREAD_NOTIFICATIONS, 0);
    }

    public static void putUnreadNotifications(int unreadNotifications) {
        prefs().edit().putInt(UNREAD_NOTIFICATIONS, unreadNotifications).apply();
    }

    public static String getTwitterToken() {
        return prefs().getString(TWITTER_TOKEN, null);
    }

    /**
     * Token and secret are removed together; logOut removes both as well.
     */
    public static void removeTwiterTokens() {
        prefs().edit().remove(TWITTER_TOKEN).remove(TWITTER_SECRET).apply();
    }

    public static String getInstagramAccessToken() {
        return prefs().getString(INSTAGRAM_ACCESS_TOKEN, null);
    }

    public static void resetInstagramAccessToken() {
        prefs().edit().remove(INSTAGRAM_ACCESS_TOKEN).apply();
    }

    public static String getAmazonUserId() {
        return prefs().getString(AMAZON_USER_ID, null);
    }

    public static void removeAmazonUserId() {
        prefs().edit().remove(AMAZON_USER_ID).apply();
    }

    /**
     * Debug mode is not touched by logOut, so it persists across users.
     */
    public static void setDebugMode(boolean debugMode) {
        prefs().edit().putBoolean(DEBUG_MODE, debugMode).apply();
    }

    public static boolean isDebugMode() {
        return prefs().getBoolean(DEBUG_MODE, false);
    }

    public static void putInstructions(boolean showInstructions) {
        prefs().edit().putBoolean(INSTRUCTIONS, showInstructions).apply();
    }

    /********************** CATALOGUE **********************/

    public static List<ChannelDTO> getChannels() {
        // Each call reads and parses the whole list again, and every lookup below does the same,
        // so calling these inside a loop repeats that work on each pass.
        return getObject(contentPrefs(), CHANNELS, new TypeToken<List<ChannelDTO>>() {
        }.getType());
    }

    public static void putChannels(List<ChannelDTO> channels) {
        putObject(contentPrefs(), CHANNELS, channels);
    }

    public static List<VideoOnDemandDTO> getVods() {
        return getObject(contentPrefs(), VODS, new TypeToken<List<VideoOnDemandDTO>>() {
        }.getType());
    }

    public static void putVods(List<VideoOnDemandDTO> vods) {
        putObject(contentPrefs(), VODS, vods);
    }

    public static List<RadioDTO> getRadios() {
        return getObject(contentPrefs(), RADIOS, new TypeToken<List<RadioDTO>>() {
        }.getType());
    }

    public static void putRadios(List<RadioDTO> radios) {
        putObject(contentPrefs(), RADIOS, radios);
    }

    public static List<Triton> getTritonStations() {
        return getObject(contentPrefs(), TRITONS, new TypeToken<List<Triton>>() {
        }.getType());
    }

    public static void putTritonStations(List<Triton> tritons) {
        putObject(contentPrefs(), TRITONS, tritons);
    }

    public static List<VideoOnDemandDTO> getNews() {
        return getObject(contentPrefs(), NEWS, new TypeToken<List<VideoOnDemandDTO>>() {
        }.getType());
    }

    public static void putNews(List<VideoOnDemandDTO> news) {
        putObject(contentPrefs(), NEWS, news);
    }

    public static List<ShowDTO> getShows() {
        return getObject(contentPrefs(), SHOWS, new TypeToken<List<ShowDTO>>() {
        }.getType());
    }

    public static void putShows(List<ShowDTO> shows) {
        putObject(contentPrefs(), SHOWS, shows);
    }

    public static List<YoutubeVideos> getYoutubeVideos() {
        return getObject(contentPrefs(), YOUTUBE_VIDEOS, new TypeToken<List<YoutubeVideos>>() {
        }.getType());
    }

    public static void putYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        putObject(contentPrefs(), YOUTUBE_VIDEOS, youtubeVideos);
    }

    /**
     * Keyed by VOD id; when two VODs share an id the later one replaces the earlier. Null when no
     * VOD list is stored, an empty map when the stored list is empty.
     */
    public static HashMap<String, VideoOnDemandDTO> getVodsMap() {
        List<VideoOnDemandDTO> vods = getVods();
        if (vods == null) {
            return null;
        }
        HashMap<String, VideoOnDemandDTO> map = new HashMap<>();
        for (VideoOnDemandDTO vod : vods) {
            map.put(vod.getId(), vod);
        }
        return map;
    }

    /** The stored VODs grouped by the id of each of their categories. */
    public static Map<String, List<VideoOnDemandDTO>> getVodsCategories() {
        List<VideoOnDemandDTO> vods = getVods();
        if (vods == null) {
            return null;
        }
        // LinkedHashMap keeps categories in the order they are first met, and each list keeps the
        // order of the stored VODs. A VOD with categories A and B appears in both lists; a VOD
        // with null categories appears in none.
        Map<String, List<VideoOnDemandDTO>> map = new LinkedHashMap<>();
        for (VideoOnDemandDTO vod : vods) {
            if (vod.getCategories() == null) {
                continue;
            }
            for (CategoryDTO category : vod.getCategories()) {
                List<VideoOnDemandDTO> list = map.get(category.getId());
                if (list == null) {
                    list = new LinkedList<>();
                    map.put(category.getId(), list);
                }
                list.add(vod);
            }
        }
        return map;
    }

    /**
     * Linear scan returning the first match; items with a null id are skipped, and a null id
     * argument matches nothing.
     */
    public static ChannelDTO getChannelById(String id) {
        List<ChannelDTO> channels = getChannels();
        if (channels != null) {
            for (ChannelDTO channel : channels) {
                if (channel.getId() != null && channel.getId().equals(id)) {
                    return channel;
                }
            }
        }
        return null;
    }

    public static RadioDTO getRadioById(String id) {
        List<RadioDTO> radios = getRadios();
        if (radios != null) {
            for (RadioDTO radio : radios) {
                if (radio.getId() != null && radio.getId().equals(id)) {
                    return radio;
                }
            }
        }
        return null;
    }

    public static VideoOnDemandDTO getVodById(String id) {
        return findVod(getVods(), id);
    }

    public static VideoOnDemandDTO getNewsById(String id) {
        return findVod(getNews(), id);
    }

    /**
     * Shared by getVodById and getNewsById; null when the list is missing or no id matches.
     */
    private static VideoOnDemandDTO findVod(List<VideoOnDemandDTO> vods, String id) {
        if (vods != null) {
            for (VideoOnDemandDTO vod : vods) {
                if (vod.getId() != null && vod.getId().equals(id)) {
                    return vod;
                }
            }
        }
        return null;
    }

    public static ShowDTO getShowById(String id) {
        List<ShowDTO> shows = getShows();
        if (shows != null) {
            for (ShowDTO show : shows) {
                if (show.getId() != null && show.getId().equals(id)) {
                    return show;
                }
            }
        }
        return null;
    }

    public static YoutubeVideos getYoutubeVideoById(String id) {
        List<YoutubeVideos> videos = getYoutubeVideos();
        if (videos != null) {
            for (YoutubeVideos video : videos) {
                if (video.getId() != null && video.getId().equals(id)) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the first stored channel in a Channel; null when the list is missing or empty.
     */
    public static Channel getFirstChannel() {
        List<ChannelDTO> channels = getChannels();
        if (channels == null || channels.isEmpty()) {
            return null;
        }
        return new Channel(channels.get(0));
    }

    /**
     * True for a free VOD, news item or show (no price), and for content that one of the user's
     * still active services (activeTo in the future) includes.
     */
    public static boolean contentIsPurchased(String id) {
        // Null ids are never purchased; otherwise the checks run in order: free VOD or news item,
        // then free show, then an active service.
        if (id == null) {
            return false;
        }
        VideoOnDemandDTO vod = getVodById(id);
        if (vod == null) {
            vod = getNewsById(id);
        }
        // A null price and a price of 0 both count as free. A VOD id is looked up in the news list
        // only when the VOD list does not contain it.
        if (vod != null && (vod.getPrice() == null || vod.getPrice() == 0)) {
            return true;
        }
        // Checked even when a paid VOD was found, so a paid VOD whose id also belongs to a free
        // show counts as purchased.
        ShowDTO show = getShowById(id);
        if (show != null && (show.getPrice() == null || show.getPrice() == 0)) {
            return true;
        }
        UserServicesDTO userServices = getUserServicesDTO();
        if (userServices == null || userServices.getServices() == null) {
            return false;
        }
        // activeTo is compared with System.currentTimeMillis(), so it is read as epoch
        // milliseconds. Example: a service that lists the id but whose activeTo lies one second in
        // the past does not count, and the result stays false unless another active service lists
        // the id.
        long now = System.currentTimeMillis();
        for (ServiceDTO service : userServices.getServices()) {
            if (service.getActiveTo() > now && service.getContentIds() != null
                    && service.getContentIds().contains(id)) {
                return true;
            }
        }
        return false;
    }

    public static void setLastCategoryContent(List<FeaturedContentDTO> content) {
        putObject(prefs(), LAST_CATEGORY_CONTENT, content);
    }

    /********************** LAST PLAYED AND FLOATING PLAYER **********************/

    /** Stores the item last played in the full player (Channel, Radio or VideoOnDemand). */
    public static void putLastPlayedChannel(Object content) {
        // getClass() is called on content, so content must not be null. Both keys are written in
        // one edit; renaming or moving the stored class makes getLastPlayedType return null
        // afterwards.
        prefs().edit()
                .putString(LAST_PLAYED_TYPE, content.getClass().getName())
                .putString(LAST_PLAYED_CHANNEL, gson.toJson(content))
                .apply();
    }

    /** The class of the last played item, or null when nothing was played. */
    public static Class<?> getLastPlayedType() {
        String type = prefs().getString(LAST_PLAYED_TYPE, null);
        if (type == null) {
            return null;
        }
        try {
            // Resolves the stored class name; a name that no longer resolves is treated as nothing
            // played.
            return Class.forName(type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Meant to be paired with getLastPlayedType, for example
     * getLastPlayedChannel(getLastPlayedType()); a null type returns null without reading the
     * JSON.
     */
    public static <T> T getLastPlayedChannel(Class<T> type) {
        if (type == null) {
            return null;
        }
        return getObject(prefs(), LAST_PLAYED_CHANNEL, type);
    }

    public static void putFloatingPlayerContent(Object content) {
        // Stored through Gson, so a String content becomes a JSON string: the id abc is saved with
        // surrounding quotes, which is why the getter below returns raw JSON.
        putObject(prefs(), FLOATING_PLAYER_CONTENT, content);
    }

    /** The JSON of the floating player's item (for inside-live, the streaming id as a JSON string). */
    public static String getFloatingPlayerContent() {
        return prefs().getString(FLOATING_PLAYER_CONTENT, null);
    }

    public static void putFloatingPlayerContentType(String type) {
        prefs().edit().putString(FLOATING_PLAYER_CONTENT_TYPE, type).apply();
    }

    public static String getFloatingPlayerContentType() {
        // Empty string, not null, when no type has been stored.
        return prefs().getString(FLOATING_PLAYER_CONTENT_TYPE, "");
    }

    /********************** INSIDE GAME **********************/

    public static void putInsideGameAccessToken(com.zalvomex.insidechat.model.Token token) {
        // The token of the chat library is stored as Gson JSON like the app's own token; logOut
        // removes it but keeps the terms flags.
        putObject(prefs(), INSIDE_GAME_TOKEN, token);
    }

    public static com.zalvomex.insidechat.model.Token getInsideGameToken() {
        return getObject(prefs(), INSIDE_GAME_TOKEN, com.zalvomex.insidechat.model.Token.class);
    }

    public static String getInsideGameAccessToken() {
        com.zalvomex.insidechat.model.Token token = getInsideGameToken();
        // The bare access token, or null when no token is stored or its JSON cannot be read.
        return token != null ? token.getAccessToken() : null;
    }

    public static void setUserExtraLives(int extraLives) {
        // Removed by logOut, so the count starts fresh for the next user.
        prefs().edit().putInt(USER_EXTRA_LIVES, extraLives).apply();
    }

    public static boolean isInsideGameTermsOfUseAccepted() {
        return prefs().getBoolean(INSIDE_GAME_TERMS_ACCEPTED, false);
    }

    public static void setInsideGameTermsOfUseAccepted(boolean accepted) {
        prefs().edit().putBoolean(INSIDE_GAME_TERMS_ACCEPTED, accepted).apply();
    }

    public static boolean isInsideChatTermsOfUseAccepted() {
        // The key is written literally here and in the setter, so both strings must stay
        // identical; logOut does not remove it.
        return prefs().getBoolean("insideChatTermsAccepted", false);
    }

    public static void setInsideChatTermsOfUseAccepted(boolean accepted) {
        prefs().edit().putBoolean("insideChatTermsAccepted", accepted).apply();
    }
}
