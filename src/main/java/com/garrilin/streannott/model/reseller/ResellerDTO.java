/*
 * Carries the reseller's whole configuration as one serializable bean: branding and links, splash
 * media in landscape and portrait variants, the default and offered languages, two lists of
 * app-setting entries, registration and sign-in switches, floating-player settings, featured
 * contents, categories and YouTube entries. Each field is reached only through its plain getter
 * and setter, with no checks and no derived values, so any rule on these values lives with the
 * code that reads them. Java serialization of this object also serializes every nested object, so
 * each nested type must itself be Serializable, as the LanguageDTO and YoutubeVideos shown here
 * are.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.CategoryDTO;
import java.io.Serializable;
import java.util.List;

/**
 * The full reseller, fetched after sign-in: splash media, branding, languages, links, menu and
 * settings entries, shop and floating-player settings.
 */
public class ResellerDTO implements Serializable {
    private String id;
    private String name;
    private String logo;
    /**
     * Kept as text exactly as received. Prices in PackagePlanDTO are in cents, so formatting a
     * price for display needs both that amount and this currency.
     */
    private String currency;
    private String webURL;
    /**
     * A primitive boolean, so a response without this key reads as false rather than null. The
     * same holds for every boolean field here and for the int floatingPlayerSize (which reads as
     * 0), while every object and list field stays null when absent.
     */
    private boolean useSplashScreenVideo;
    /**
     * Splash video and splash image each come as a landscape and a portrait variant. Any of the
     * four may be null when the server leaves it out, so code choosing one by orientation needs
     * its own fallback to another.
     */
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private boolean hideSearchBar;
    /**
     * Held separately from the languages list. Because LanguageDTO compares by code only, checking
     * whether languages contains defaultLanguage matches on the code even when the two names
     * differ.
     */
    private LanguageDTO defaultLanguage;
    /**
     * Null, not empty, when the server sends no languages, so iterating it needs a null check
     * first.
     */
    private List<LanguageDTO> languages;
    private String termsOfUseURL;
    private String privacyURL;
    /**
     * settingSettings and menuAppSettings share the AppSetting type but are held and exposed
     * separately, so filling or replacing one never touches the other. Either is null when absent.
     */
    private List<AppSetting> settingSettings;
    private List<AppSetting> menuAppSettings;
    private boolean autoSignIn;
    /**
     * Registration has two independent restriction flags, one plain and one with the STB suffix.
     * Device reports kind "stb", which a caller can compare against to decide which of the two
     * flags applies.
     */
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    /**
     * The field and both of its accessors keep the spelling Vaucher. Renaming any of them changes
     * the property name that the field is mapped to.
     */
    private boolean showMessageForVaucher;
    /**
     * Kept as a raw string rather than an enum, so a value the app does not know is stored
     * unchanged instead of failing when the object is filled.
     */
    private String appLayoutCategoryType;
    /**
     * Reuses FeaturedContentDTO, the same type as the entries of featuredContents, so an entry
     * from that list and this one can be handled by the same code.
     */
    private FeaturedContentDTO contentForFloatingPlayer;
    private boolean startWithContentFromContinueWatching;
    /**
     * The position is free text, and the size is a plain int with no range check here. A missing
     * size reads as 0.
     */
    private String floatingPlayerPosition;
    private int floatingPlayerSize;
    private boolean linkLineupWithAppLayout;
    /**
     * The share message and both store links are separate strings that nothing here joins. Code
     * composing a share text has to combine them itself and handle any of them being null.
     */
    private String shareMessage;
    private String playStoreLink;
    private String appStoreLink;
    private boolean enableFeaturedContentScroll;
    /**
     * Featured contents, categories and YouTube entries are independent lists. Each YoutubeVideos
     * entry also carries its own categories list, which is separate from this top-level one.
     */
    private List<FeaturedContentDTO> featuredContents;
    private List<CategoryDTO> categories;
    private List<YoutubeVideos> youtubeVideos;

    public ResellerDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public boolean isUseSplashScreenVideo() {
        return useSplashScreenVideo;
    }

    public void setUseSplashScreenVideo(boolean useSplashScreenVideo) {
        this.useSplashScreenVideo = useSplashScreenVideo;
    }

    public String getSplashScreenVideo() {
        return splashScreenVideo;
    }

    public void setSplashScreenVideo(String splashScreenVideo) {
        this.splashScreenVideo = splashScreenVideo;
    }

    public String getSplashScreenPortraitVideo() {
        return splashScreenPortraitVideo;
    }

    public void setSplashScreenPortraitVideo(String splashScreenPortraitVideo) {
        this.splashScreenPortraitVideo = splashScreenPortraitVideo;
    }

    public String getSplashScreenImage() {
        return splashScreenImage;
    }

    public void setSplashScreenImage(String splashScreenImage) {
        this.splashScreenImage = splashScreenImage;
    }

    public String getSplashScreenPortraitImage() {
        return splashScreenPortraitImage;
    }

    public void setSplashScreenPortraitImage(String splashScreenPortraitImage) {
        this.splashScreenPortraitImage = splashScreenPortraitImage;
    }

    public boolean getHideSearchBar() {
        return hideSearchBar;
    }

    public void setHideSearchBar(boolean hideSearchBar) {
        this.hideSearchBar = hideSearchBar;
    }

    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<LanguageDTO> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageDTO> languages) {
        this.languages = languages;
    }

    public String getTermsOfUseURL() {
        return termsOfUseURL;
    }

    public void setTermsOfUseURL(String termsOfUseURL) {
        this.termsOfUseURL = termsOfUseURL;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }

    public List<AppSetting> getSettingSettings() {
        return settingSettings;
    }

    public void setSettingSettings(List<AppSetting> settingSettings) {
        this.settingSettings = settingSettings;
    }

    public List<AppSetting> getMenuAppSettings() {
        return menuAppSettings;
    }

    public void setMenuAppSettings(List<AppSetting> menuAppSettings) {
        this.menuAppSettings = menuAppSettings;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public boolean isRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public void setRestrictUserRegistrationFromApp(boolean restrictUserRegistrationFromApp) {
        this.restrictUserRegistrationFromApp = restrictUserRegistrationFromApp;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public void setRestrictUserRegistrationFromAppSTB(boolean restrictUserRegistrationFromAppSTB) {
        this.restrictUserRegistrationFromAppSTB = restrictUserRegistrationFromAppSTB;
    }

    public boolean isShowMessageForVaucher() {
        return showMessageForVaucher;
    }

    public void setShowMessageForVaucher(boolean showMessageForVaucher) {
        this.showMessageForVaucher = showMessageForVaucher;
    }

    public String getAppLayoutCategoryType() {
        return appLayoutCategoryType;
    }

    public void setAppLayoutCategoryType(String appLayoutCategoryType) {
        this.appLayoutCategoryType = appLayoutCategoryType;
    }

    public FeaturedContentDTO getContentForFloatingPlayer() {
        return contentForFloatingPlayer;
    }

    public void setContentForFloatingPlayer(FeaturedContentDTO contentForFloatingPlayer) {
        this.contentForFloatingPlayer = contentForFloatingPlayer;
    }

    public boolean isStartWithContentFromContinueWatching() {
        return startWithContentFromContinueWatching;
    }

    public void setStartWithContentFromContinueWatching(boolean startWithContentFromContinueWatching) {
        this.startWithContentFromContinueWatching = startWithContentFromContinueWatching;
    }

    public String getFloatingPlayerPosition() {
        return floatingPlayerPosition;
    }

    public void setFloatingPlayerPosition(String floatingPlayerPosition) {
        this.floatingPlayerPosition = floatingPlayerPosition;
    }

    public int getFloatingPlayerSize() {
        return floatingPlayerSize;
    }

    public void setFloatingPlayerSize(int floatingPlayerSize) {
        this.floatingPlayerSize = floatingPlayerSize;
    }

    public boolean isLinkLineupWithAppLayout() {
        return linkLineupWithAppLayout;
    }

    public void setLinkLineupWithAppLayout(boolean linkLineupWithAppLayout) {
        this.linkLineupWithAppLayout = linkLineupWithAppLayout;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public String getAppStoreLink() {
        return appStoreLink;
    }

    public void setAppStoreLink(String appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    public boolean isEnableFeaturedContentScroll() {
        return enableFeaturedContentScroll;
    }

    public void setEnableFeaturedContentScroll(boolean enableFeaturedContentScroll) {
        this.enableFeaturedContentScroll = enableFeaturedContentScroll;
    }

    public List<FeaturedContentDTO> getFeaturedContents() {
        return featuredContents;
    }

    public void setFeaturedContents(List<FeaturedContentDTO> featuredContents) {
        this.featuredContents = featuredContents;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }
}
