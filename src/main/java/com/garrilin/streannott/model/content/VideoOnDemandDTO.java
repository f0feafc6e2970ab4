/*
 * Mutable wire form of a VOD, with a no-argument constructor and a direct getter and setter per
 * field, and no logic or validation. Unlike VideoOnDemand it keeps every per-language info, has no
 * listing category or show flag, and returns price as a nullable Long. VideoOnDemand reads it in
 * its constructors and also builds an empty one for featured items without a VOD. In that empty
 * instance, unset fields read as Java defaults: null for objects, 0 and false for primitives.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

/**
 * A VOD (movie, episode or news item) as the server sends it. duration in seconds, price in
 * cents.
 */
public class VideoOnDemandDTO implements Serializable {
    private String id;
    private String image;
    private String posterImage;
    /**
     * Boxed so an absent price stays null here; VideoOnDemand.getPrice is where null becomes 0.
     */
    private Long price;
    /**
     * Primitive, so a missing year reads as 0 rather than null.
     */
    private int year;
    /**
     * Primitive int; an absent duration reads as 0 and cannot be told apart from a real zero.
     */
    private int duration;
    private String contentRating;
    private String imdbRating;
    /**
     * The boolean flags are primitives, so absent values read as false. Their getters use the is
     * prefix throughout, which gives names like isHasTrailer.
     */
    private boolean hasTrailer;
    private boolean showPlayButton;
    private boolean likedByUser;
    private boolean dislikedByUser;
    private boolean availableAsPackagePlan;
    /**
     * Holds every language variant. VideoOnDemand picks one through VodUitls.findVideoOnDemandInfo
     * and keeps only that one.
     */
    private List<VideoOnDemandInfoDTO> videoOnDemandInfos;
    /**
     * Passed to VideoOnDemand by reference, as names is.
     */
    private List<CategoryDTO> categories;
    private List<NameDTO> names;

    public VideoOnDemandDTO() {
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

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public boolean isHasTrailer() {
        return hasTrailer;
    }

    public void setHasTrailer(boolean hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    public boolean isShowPlayButton() {
        return showPlayButton;
    }

    public void setShowPlayButton(boolean showPlayButton) {
        this.showPlayButton = showPlayButton;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public boolean isDislikedByUser() {
        return dislikedByUser;
    }

    public void setDislikedByUser(boolean dislikedByUser) {
        this.dislikedByUser = dislikedByUser;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public void setAvailableAsPackagePlan(boolean availableAsPackagePlan) {
        this.availableAsPackagePlan = availableAsPackagePlan;
    }

    public List<VideoOnDemandInfoDTO> getVideoOnDemandInfos() {
        return videoOnDemandInfos;
    }

    public void setVideoOnDemandInfos(List<VideoOnDemandInfoDTO> videoOnDemandInfos) {
        this.videoOnDemandInfos = videoOnDemandInfos;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<NameDTO> getNames() {
        return names;
    }

    public void setNames(List<NameDTO> names) {
        this.names = names;
    }
}
