package com.garrilin.streannott.campaign.inside_ad.model;

import java.io.Serializable;

/**
 * Data for one inside-ad campaign. CampaignView and CampaignAnalytics read only id, name, type,
 * url, clickActionURL, startAfterSeconds and showInsideAdsInFullScreen.
 */
public class InsideAd implements Serializable{
	
	private String id;
	private String name;
	/**
	 * Compared against "vast", "local_video", "selfie_ad", "local_image" and "affiliate_banners".
	 * Other values are not played or reported as requests.
	 */
	private String type;
	private String url;
	/**
	 * May be null; getForAll returns it unchanged.
	 */
	private Boolean isForAll;
	private String preloadImage;
	/**
	 * In seconds; callers multiply by 1000 into an int, so values above 2,147,483 overflow.
	 */
	private int startAfterSeconds;
	private int showCloseButtonAfterSeconds;
	private int durationInSeconds;
	private String clickActionURL;
	private String clientIp;
	private String bannerAdUnitId;
	private String admobAppID;
	private int adLoadbalancingWeight;
	/**
	 * Nullable; getShowInsideAdsInFullScreen treats null as false.
	 */
	private Boolean showInsideAdsInFullScreen;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the isForAll
	 */
	public Boolean getForAll() {
		return isForAll;
	}
	/**
	 * @param isForAll the isForAll to set
	 */
	public void setForAll(Boolean isForAll) {
		this.isForAll = isForAll;
	}
	/**
	 * @return the preloadImage
	 */
	public String getPreloadImage() {
		return preloadImage;
	}
	/**
	 * @param preloadImage the preloadImage to set
	 */
	public void setPreloadImage(String preloadImage) {
		this.preloadImage = preloadImage;
	}
	/**
	 * @return the showCloseButtonAfterSeconds
	 */
	public int getShowCloseButtonAfterSeconds() {
		return showCloseButtonAfterSeconds;
	}
	/**
	 * @param showCloseButtonAfterSeconds the showCloseButtonAfterSeconds to set
	 */
	public void setShowCloseButtonAfterSeconds(int showCloseButtonAfterSeconds) {
		this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
	}
	/**
	 * @return the durationInSeconds
	 */
	public int getDurationInSeconds() {
		return durationInSeconds;
	}
	/**
	 * @param durationInSeconds the durationInSeconds to set
	 */
	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}
	/**
	 * @return the clickActionURL
	 */
	public String getClickActionURL() {
		return clickActionURL;
	}
	/**
	 * @param clickActionURL the clickActionURL to set
	 */
	public void setClickActionURL(String clickActionURL) {
		this.clickActionURL = clickActionURL;
	}
	/**
	 * @return the clientIp
	 */
	public String getClientIp() {
		return clientIp;
	}
	/**
	 * @param clientIp the clientIp to set
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	/**
	 * @return the startAfterSeconds
	 */
	public int getStartAfterSeconds() {
		return startAfterSeconds;
	}
	/**
	 * @param startAfterSeconds the startAfterSeconds to set
	 */
	public void setStartAfterSeconds(Integer startAfterSeconds) {
		this.startAfterSeconds = startAfterSeconds;
	}
	/**
	 * @param showCloseButtonAfterSeconds the showCloseButtonAfterSeconds to set
	 */
	public void setShowCloseButtonAfterSeconds(Integer showCloseButtonAfterSeconds) {
		this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
	}
	/**
	 * @param startAfterSeconds the startAfterSeconds to set
	 */
	public void setStartAfterSeconds(int startAfterSeconds) {
		this.startAfterSeconds = startAfterSeconds;
	}

	public String getBannerAdUnitId() {
		return bannerAdUnitId;
	}

	public void setBannerAdUnitId(String bannerAdUnitId) {
		this.bannerAdUnitId = bannerAdUnitId;
	}

	public String getAdmobAppID() {
		return admobAppID;
	}

	public void setAdmobAppID(String admobAppID) {
		this.admobAppID = admobAppID;
	}

	public int getAdLoadbalancingWeight() {
		return adLoadbalancingWeight;
	}

	public void setAdLoadbalancingWeight(int adLoadbalancingWeight) {
		this.adLoadbalancingWeight = adLoadbalancingWeight;
	}

	public Boolean getShowInsideAdsInFullScreen() {
		// A missing value means the ad keeps the 16:9 or image-based height.
		return showInsideAdsInFullScreen == null ? false : showInsideAdsInFullScreen;
	}

	public void setShowInsideAdsInFullScreen(Boolean showInsideAdsInFullScreen) {
		this.showInsideAdsInFullScreen = showInsideAdsInFullScreen;
	}

	@Override
	public String toString() {
		// Lists every field except showInsideAdsInFullScreen.
		return "InsideAd{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", type='" + type + '\'' +
				", url='" + url + '\'' +
				", isForAll=" + isForAll +
				", preloadImage='" + preloadImage + '\'' +
				", startAfterSeconds=" + startAfterSeconds +
				", showCloseButtonAfterSeconds=" + showCloseButtonAfterSeconds +
				", durationInSeconds=" + durationInSeconds +
				", clickActionURL='" + clickActionURL + '\'' +
				", clientIp='" + clientIp + '\'' +
				", bannerAdUnitId='" + bannerAdUnitId + '\'' +
				", admobAppID='" + admobAppID + '\'' +
				", adLoadbalancingWeight='" + adLoadbalancingWeight + '\'' +
				'}';
	}

}
