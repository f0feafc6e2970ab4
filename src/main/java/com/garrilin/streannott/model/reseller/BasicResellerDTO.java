/*
 * Mutable serializable bean with a no-argument constructor and a direct getter and setter per
 * field. It holds no logic, so every rule about these values lives in the code that reads them.
 * Primitive fields read as false when absent, while boxed and object fields read as null.
 * appSettings holds AppSettingDTO entries, which AppSetting's constructor can wrap into menu
 * entries that pick their name by the selected language.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * The reseller data that needs no sign-in: splash media, auto sign-in, registration rules,
 * app version, languages and the main menu.
 */
public class BasicResellerDTO implements Serializable {
    private String id;
    private String name;
    private String logo;
    /**
     * Plain string; no format is checked here.
     */
    private String currency;
    /**
     * Nothing here ties this flag to the splash fields; it can be true while both video fields are
     * null.
     */
    private boolean useSplashScreenVideo;
    /**
     * Landscape and portrait variants are stored separately for both video and image, and nothing
     * here falls back from one to another.
     */
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    /**
     * The flag and the two credential fields below are independent: a true flag with null
     * credentials is possible. All three are stored and returned as given.
     */
    private boolean autoSignIn;
    private String autoSignInUsername;
    private String autoSignInPassword;
    /**
     * Two separate primitive flags, the second named with an STB suffix; both read as false when
     * absent.
     */
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    /**
     * Boxed Integer, so a missing version is null; comparing it with an int unboxes it and throws
     * NullPointerException on null.
     */
    private Integer ottAppVersion;
    /**
     * One default language plus a separate list of others; this class does not add the default to
     * additionalLanguages or check for overlap.
     */
    private LanguageDTO defaultLanguage;
    private List<LanguageDTO> additionalLanguages;
    /**
     * Primitive, so it reads as false when absent.
     */
    private boolean skipLogin;
    /**
     * Raw menu entries, each carrying names per language rather than one resolved name.
     */
    private List<AppSettingDTO> appSettings;

    public BasicResellerDTO() {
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

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public String getAutoSignInUsername() {
        return autoSignInUsername;
    }

    public void setAutoSignInUsername(String autoSignInUsername) {
        this.autoSignInUsername = autoSignInUsername;
    }

    public String getAutoSignInPassword() {
        return autoSignInPassword;
    }

    public void setAutoSignInPassword(String autoSignInPassword) {
        this.autoSignInPassword = autoSignInPassword;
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

    public Integer getOttAppVersion() {
        return ottAppVersion;
    }

    public void setOttAppVersion(Integer ottAppVersion) {
        this.ottAppVersion = ottAppVersion;
    }

    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<LanguageDTO> getAdditionalLanguages() {
        return additionalLanguages;
    }

    public void setAdditionalLanguages(List<LanguageDTO> additionalLanguages) {
        this.additionalLanguages = additionalLanguages;
    }

    public boolean isSkipLogin() {
        return skipLogin;
    }

    public void setSkipLogin(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

    public List<AppSettingDTO> getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(List<AppSettingDTO> appSettings) {
        this.appSettings = appSettings;
    }
}
