/*
 * Builds the app-side view of a VOD from one of two sources: a full VideoOnDemandDTO plus the
 * category it was reached through, or a FeaturedContentDTO that may or may not carry a VOD. The
 * three-argument constructor does all copying. The other two delegate to it, and the featured one
 * then overwrites fields when no VOD is present. There are no setters, so fields are fixed once
 * built. Identity is by id alone: equals and hashCode ignore every other field, including the
 * listing category.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.VodUitls;

import java.io.Serializable;
import java.util.List;

/**
 * A VOD as the screens and players use it (Intent extra "intentVod", stored as JSON): the DTO
 * with its info in the selected language and the category it was listed under. show marks an
 * episode listed under a show category. Two VODs are equal when their ids are.
 */
public class VideoOnDemand implements Serializable {
    private String id;
    private String image;
    private String posterImage;
    /**
     * Boxed to keep a missing price as null. Since getPrice maps that to 0, callers cannot tell a
     * free item from an unset price.
     */
    private Long price;
    private int year;
    private int duration;
    private String contentRating;
    private String imdbRating;
    private boolean hasTrailer;
    private boolean showPlayButton;
    private boolean likedByUser;
    private boolean dislikedByUser;
    private boolean availableAsPackagePlan;
    /**
     * Only the three-argument constructor can make this true; the two-argument and featured
     * constructors always pass false.
     */
    private boolean show;
    /**
     * Holds a single info: either the one chosen from the DTO's list by
     * VodUitls.findVideoOnDemandInfo, or a new one built from a featured item's name and
     * description.
     */
    private VideoOnDemandInfoDTO videoOnDemandInfo;
    /**
     * The category passed in by the caller, separate from the DTO-supplied categories list; null
     * for items built from featured content.
     */
    private CategoryDTO category;
    private List<CategoryDTO> categories;
    private List<NameDTO> names;

    public VideoOnDemand() {
    }

    public VideoOnDemand(VideoOnDemandDTO dto, CategoryDTO category) {
        this(dto, category, false);
    }

    /**
     * Copies scalars and flags straight from dto and shares the categories and names lists by
     * reference. A null dto throws NullPointerException at the first getter.
     */
    public VideoOnDemand(VideoOnDemandDTO dto, CategoryDTO category, boolean show) {
        this.id = dto.getId();
        this.image = dto.getImage();
        this.posterImage = dto.getPosterImage();
        this.price = dto.getPrice();
        this.year = dto.getYear();
        this.duration = dto.getDuration();
        this.contentRating = dto.getContentRating();
        this.imdbRating = dto.getImdbRating();
        this.hasTrailer = dto.isHasTrailer();
        this.showPlayButton = dto.isShowPlayButton();
        this.likedByUser = dto.isLikedByUser();
        this.dislikedByUser = dto.isDislikedByUser();
        this.availableAsPackagePlan = dto.isAvailableAsPackagePlan();
        // Collapses the per-language list to one stored entry, so the language choice is fixed at
        // construction; a later language change needs a new VideoOnDemand.
        this.videoOnDemandInfo = VodUitls.findVideoOnDemandInfo(dto.getVideoOnDemandInfos());
        this.categories = dto.getCategories();
        this.names = dto.getNames();
        this.category = category;
        this.show = show;
    }

    /**
     * From a featured item: the VOD it carries if any, else its id, image, price, name and text.
     */
    public VideoOnDemand(FeaturedContentDTO content) {
        // Falls back to an empty VideoOnDemandDTO so the delegated constructor always has an
        // object to read; the block below then overwrites the fields a featured item supplies.
        this(content.getVod() != null ? content.getVod() : new VideoOnDemandDTO(), null, false);
        // Runs only for featured items without a VOD. Example: an item with no vod, id "f1" and
        // name "Trailer" yields id "f1", image and posterImage both set to the item's image, and
        // info title "Trailer". Year and ratings keep the empty DTO's defaults (0 and null), and
        // the like flags stay false.
        if (content.getVod() == null) {
            this.id = content.getId();
            this.image = content.getImage();
            this.posterImage = content.getImage();
            this.price = content.getPrice();
            this.duration = content.getDuration();
            this.showPlayButton = content.isShowPlayButton();
            this.availableAsPackagePlan = content.getAvailableAsPackagePlan();
            this.videoOnDemandInfo = new VideoOnDemandInfoDTO();
            this.videoOnDemandInfo.setTitle(content.getName());
            this.videoOnDemandInfo.setDescription(content.getDescription());
        }
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPosterImage() {
        return posterImage;
    }

    /**
     * An unset price reads as 0.
     */
    public long getPrice() {
        return price == null ? 0 : price;
    }

    public int getYear() {
        return year;
    }

    public int getDuration() {
        return duration;
    }

    public String getContentRating() {
        return contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public boolean isHasTrailer() {
        return hasTrailer;
    }

    public boolean isShowPlayButton() {
        return showPlayButton;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public boolean isDislikedByUser() {
        return dislikedByUser;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public boolean isShow() {
        return show;
    }

    public VideoOnDemandInfoDTO getVideoOnDemandInfo() {
        return videoOnDemandInfo;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public List<NameDTO> getNames() {
        return names;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs a non-null id and compares nothing else, so the same VOD listed under two
        // categories counts as one in sets and lookups.
        return o instanceof VideoOnDemand && id != null && id.equals(((VideoOnDemand) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows only the id and the chosen title, printing null when no info is set.
        return "VideoOnDemand{id='" + id + "', title='"
                + (videoOnDemandInfo != null ? videoOnDemandInfo.getTitle() : null) + "'}";
    }
}
