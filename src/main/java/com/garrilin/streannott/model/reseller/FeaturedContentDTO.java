/*
 * Holds one featured item (a radio, channel, Triton station or video on demand) as a serializable
 * set of display fields. Each typed constructor copies an id, a name and images from its source
 * and fixes the type string; every other field keeps the Java default until its setter is called.
 * Some getters turn a missing value into a default: text becomes "", availableAsPackagePlan
 * becomes false and price becomes 0. Width, height, order, weight and featured are stored as
 * primitives but set through boxed parameters, so passing null to those setters throws a
 * NullPointerException on unboxing.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.RadioInfoDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.content.VideoOnDemandInfoDTO;
import com.garrilin.streannott.model.vast.VastResponse;
import com.garrilin.streannott.util.Logger;

import java.io.Serializable;

public class FeaturedContentDTO implements Serializable {
	/**
	 * Possible values for adapterItemType; no constructor here assigns either one, so
	 * adapterItemType stays null until setAdapterItemType is called.
	 */
	public static final String ADAPTER_ITEM_TYPE_FEATURE_CONTENT = "feature_content";
	public static final String ADAPTER_ITEM_TYPE_CONTINUE_WATCHING = "continue_watching";
	private String id;
	private String image;
	private String detailScreenImage;
	private String imagePlayer;
	private String name;
	/**
	 * Set by the constructors to "radio", "channel", "triton" or "vod"; the no-argument
	 * constructor leaves it null.
	 */
	private String type;
	private String identifierAndroid;
	/**
	 * Primitive, so getWidth and getHeight never return null and report 0.0 when unset.
	 */
	private float width;
	private float height;
	private int order;
	private ChannelDTO channel;
	private RadioDTO radio;
	private VideoOnDemandDTO vod;
	private BannerDTO banner;
	private ShowDTO show;
	private VideoOnDemandDTO news;
	private Campaign campaign;
	private VastResponse vastResponse;
	private String videoType;
	private int weight;
	private String view;
	private boolean showWatermark;

	private String adapterItemType;
	private long likes;
	private boolean likedByUser;
	private boolean dislikedByUser;
	private long activeUsers;
	private boolean featured;

	private String text;
	private String titleImage;
	private String url;
	private boolean isPlayerCategory;
	private String description;
	/**
	 * Only the VideoOnDemand constructor fills this, with System.currentTimeMillis(), so it holds
	 * the time the object was built rather than a date taken from the content.
	 */
	private long date;
	private String additionalDescriptionRow1;
	private String additionalDescriptionRow2;
	private int duration;

	private Poll poll;
	private String stationId;
	private boolean showPlayButton;
	private boolean showPlayerIcon;
	private String videoLink;
	/**
	 * Boxed so that "never set" can be told apart from false; getAvailableAsPackagePlan reports
	 * null as false.
	 */
	private Boolean availableAsPackagePlan;
	/**
	 * Boxed for the same reason; a null price, for example from a VideoOnDemandDTO without one, is
	 * reported as 0 by getPrice.
	 */
	private Long price;

	public FeaturedContentDTO() {
	}

	/**
	 * Takes the name from the first entry of getRadioInfos(), so the radio needs at least one info
	 * entry; unlike the VideoOnDemandDTO constructor, nothing here catches a failure. Order is
	 * left at 0.
	 */
	public FeaturedContentDTO(RadioDTO radio, String image, int weight) {
		this.id = radio.getId();
		this.image = image;
		this.imagePlayer = radio.getImagePlayer();
		this.name = radio.getRadioInfos().get(0).getName();
		this.type = "radio";
		this.weight = weight;
		Logger.log("new FeaturedContentDTO" + radio.getImagePlayer());

	}

	/**
	 * Order comes from the channel's position; imagePlayer is not filled for channels and stays
	 * null.
	 */
	public FeaturedContentDTO(ChannelDTO channelDTO, String image, int weight) {
		this.id = channelDTO.getId();
		this.image = image;
		this.name = channelDTO.getName();
		this.order = channelDTO.getPosition();
		this.type = "channel";
		this.weight = weight;

	}

	/**
	 * Has no weight parameter, so weight stays 0, and the name comes from the single
	 * getRadioInfo() rather than from a list.
	 */
	public FeaturedContentDTO(Radio radio, String image) {
		this.id = radio.getId();
		this.image = image;
		this.imagePlayer = radio.getImagePlayer();
		this.name = radio.getRadioInfo().getName();
		this.type = "radio";
		Logger.log("new FeaturedContentDTO" + radio.getImagePlayer());

	}

	public FeaturedContentDTO(Triton triton, String image, int weight) {
		this.id = triton.getId();
		this.image = image;
		this.name = triton.getName();
		this.imagePlayer = triton.getImage();
		this.image = triton.getImage();
		this.type = "triton";
		this.weight = weight;

		this.order = triton.getOrder();
	}

	/**
	 * Name, description and date are filled only when the info object is non-null; without it name
	 * and description stay null while type is still "vod".
	 */
	public FeaturedContentDTO(VideoOnDemand videoOnDemand) {
		this.id = videoOnDemand.getId();
		this.image = videoOnDemand.getPosterImage();
		if (videoOnDemand.getVideoOnDemandInfo() != null) {
			this.name = videoOnDemand.getVideoOnDemandInfo().getTitle();
			this.description = videoOnDemand.getVideoOnDemandInfo().getDescription();
			this.date = System.currentTimeMillis();
		}
		this.type = "vod";
	}


	/**
	 * Price is copied as a boxed value and may stay null. Any exception while reading the first
	 * info entry, such as a null or empty list, leaves name as "" and description null instead of
	 * failing the construction.
	 */
	public FeaturedContentDTO(VideoOnDemandDTO videoOnDemand) {
		this.id = videoOnDemand.getId();
		this.image = videoOnDemand.getPosterImage();
		this.type = "vod";
		this.price = videoOnDemand.getPrice();
		try {
			this.name = videoOnDemand.getVideoOnDemandInfos().get(0).getTitle();
			this.description = videoOnDemand.getVideoOnDemandInfos().get(0).getDescription();
		} catch (Exception e) {
			this.name = "";
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Float getWidth() {
		return width;
	}

	/**
	 * Unboxes its argument; setWidth(null) throws, and the same holds for setHeight, setOrder and
	 * setWeight.
	 */
	public void setWidth(Float width) {
		this.width = width;
	}

	public Float getHeight() {
		return height;
	}

	public void setHeight(Float height) {
		this.height = height;
	}

	/**
	 * Returns 0 when no order was given, which is the case for every constructor except the
	 * channel and Triton ones.
	 */
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public ChannelDTO getChannel() {
		return channel;
	}

	public void setChannel(ChannelDTO channel) {
		this.channel = channel;
	}

	public RadioDTO getRadio() {
		return radio;
	}

	public void setRadio(RadioDTO radio) {
		this.radio = radio;
	}

	public VideoOnDemandDTO getVod() {
		return vod;
	}

	public void setVod(VideoOnDemandDTO vod) {
		this.vod = vod;
	}

	public BannerDTO getBanner() {
		return banner;
	}

	public void setBanner(BannerDTO banner) {
		this.banner = banner;
	}

	public ShowDTO getShow() {
		return show;
	}

	public void setShow(ShowDTO show) {
		this.show = show;
	}

	public VideoOnDemandDTO getNews() {
		return news;
	}

	public void setNews(VideoOnDemandDTO news) {
		this.news = news;
	}

	public String getIdentifierAndroid() {
		return identifierAndroid;
	}

	public void setIdentifierAndroid(String identifierAndroid) {
		this.identifierAndroid = identifierAndroid;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public VastResponse getVastResponse() {
		return vastResponse;
	}

	public void setVastResponse(VastResponse vastResponse) {
		this.vastResponse = vastResponse;
	}

	public String getImagePlayer() {
		return imagePlayer;
	}

	public void setImagePlayer(String imagePlayer) {
		this.imagePlayer = imagePlayer;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	/**
	 * Returns 0 for objects built by the no-argument, Radio or video constructors, since only
	 * three constructors take a weight.
	 */
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public boolean isShowWatermark() {
		return showWatermark;
	}

	public void setShowWatermark(boolean showWatermark) {
		this.showWatermark = showWatermark;
	}

	public String getAdapterItemType() {
		return adapterItemType;
	}

	public long getLikes() {
		return likes;
	}

	public void setLikes(long likes) {
		this.likes = likes;
	}

	public boolean isLikedByUser() {
		return likedByUser;
	}

	public void setLikedByUser(boolean likedByUser) {
		this.likedByUser = likedByUser;
	}

	public void setAdapterItemType(String adapterItemType) {
		this.adapterItemType = adapterItemType;
	}

	public long getActiveUsers() {
		return activeUsers;
	}

	public void setActiveUsers(long activeUsers) {
		this.activeUsers = activeUsers;
	}

	/**
	 * Mirrors the primitive field, so it is false until setFeatured is called.
	 */
	public boolean getFeatured() {
		return featured;
	}

	/**
	 * Maps null to "", so callers of this getter never see null even though the field and toString
	 * can.
	 */
	public String getText() {
		return text == null ? "" : text;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Unboxes the Boolean; setFeatured(null) throws a NullPointerException.
	 */
	public void setFeatured(Boolean featured) {
		this.featured = featured;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isPlayerCategory() {
		return isPlayerCategory;
	}

	/**
	 * The field keeps its "is" prefix while this setter and isPlayerCategory drop it; a rename
	 * must keep the three in step.
	 */
	public void setPlayerCategory(boolean playerCategory) {
		isPlayerCategory = playerCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isDislikedByUser() {
		return dislikedByUser;
	}

	public void setDislikedByUser(boolean dislikedByUser) {
		this.dislikedByUser = dislikedByUser;
	}

	public String getAdditionalDescriptionRow1() {
		return additionalDescriptionRow1;
	}

	public void setAdditionalDescriptionRow1(String additionalDescriptionRow1) {
		this.additionalDescriptionRow1 = additionalDescriptionRow1;
	}

	public String getAdditionalDescriptionRow2() {
		return additionalDescriptionRow2;
	}

	public void setAdditionalDescriptionRow2(String additionalDescriptionRow2) {
		this.additionalDescriptionRow2 = additionalDescriptionRow2;
	}

	/**
	 * Duration is never set by a constructor and stays 0 until setDuration is called.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDetailScreenImage() {
		return detailScreenImage;
	}

	public void setDetailScreenImage(String detailScreenImage) {
		this.detailScreenImage = detailScreenImage;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public Poll getPoll() {
		return poll;
	}

	public void setPoll(Poll poll) {
		this.poll = poll;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public boolean getAvailableAsPackagePlan() {
		// For example, an object where setAvailableAsPackagePlan was never called, or was called
		// with null, reports false here.
		return availableAsPackagePlan == null ? false : availableAsPackagePlan ;
	}

	public void setAvailableAsPackagePlan(Boolean availableAsPackagePlan) {
		this.availableAsPackagePlan = availableAsPackagePlan;
	}

	public long getPrice() {
		// Unboxes only after the null check, so a VideoOnDemandDTO whose getPrice returned null
		// yields 0 here rather than throwing.
		return price == null ? 0 : price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public boolean isShowPlayButton() {
		return showPlayButton;
	}

	public void setShowPlayButton(boolean showPlayButton) {
		this.showPlayButton = showPlayButton;
	}

	public boolean isShowPlayerIcon() {
		return showPlayerIcon;
	}

	public void setShowPlayerIcon(boolean showPlayerIcon) {
		this.showPlayerIcon = showPlayerIcon;
	}

	@Override
	public String toString() {
		// Lists only some fields: dislikedByUser, isPlayerCategory, description, date, the two
		// additional description rows, duration, stationId, showPlayButton, videoLink,
		// availableAsPackagePlan and price are left out. It prints the raw text field, so an unset
		// text shows as null here, and nested objects print through their own toString.
		return "FeaturedContentDTO{" +
				"id='" + id + '\'' +
				", image='" + image + '\'' +
				", detailScreenImage='" + detailScreenImage + '\'' +
				", imagePlayer='" + imagePlayer + '\'' +
				", name='" + name + '\'' +
				", type='" + type + '\'' +
				", identifierAndroid='" + identifierAndroid + '\'' +
				", width=" + width +
				", height=" + height +
				", order=" + order +
				", channel=" + channel +
				", radio=" + radio +
				", vod=" + vod +
				", banner=" + banner +
				", show=" + show +
				", news=" + news +
				", campaign=" + campaign +
				", vastResponse=" + vastResponse +
				", videoType='" + videoType + '\'' +
				", weight=" + weight +
				", view='" + view + '\'' +
				", showWatermark=" + showWatermark +
				", adapterItemType='" + adapterItemType + '\'' +
				", likes=" + likes +
				", likedByUser=" + likedByUser +
				", activeUsers=" + activeUsers +
				", featured=" + featured +
				", text='" + text + '\'' +
				", titleImage='" + titleImage + '\'' +
				", url='" + url + '\'' +
				", poll='" + poll + '\'' +
				", showPlayerIcon='" + showPlayerIcon + '\'' +
				'}';
	}
}
