/*
 * Holds the settings of one main-screen tab as a mutable Serializable bean: name, orientation and
 * column count, display flags, colour strings, a spacing value, its featured items and two
 * category lists. It only stores values; nothing here checks them or ties fields together, so
 * callers decide what each combination means. Every field keeps its Java default until set: null
 * objects, false flags and 0 numbers.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import java.io.Serializable;
import java.util.List;

/**
 * One tab of the main screen. orientation: -1 none, 0 portrait, 1 landscape, 2 any with split.
 */
public class AppLayout implements Serializable {
    private String nameEn;
    /**
     * Being an int, orientation is 0 until set, which under the class comment's codes means
     * portrait rather than none; -1 must be set explicitly.
     */
    private int orientation;
    /**
     * An Integer, so an absent column count stays null and can be told apart from 0; unboxing a
     * null getColumns() into an int throws a NullPointerException.
     */
    private Integer columns;
    /**
     * Every boolean flag reads false until its setter is called.
     */
    private boolean hasFeaturedContent;
    private boolean showShopButton;
    private boolean continueWatching;
    private boolean showSubscribedContentOnTop;
    private boolean showSubscribedContentOnBottom;
    private boolean showTitles;
    private boolean showInfoForLikes;
    private boolean showInfoForActiveUsers;
    /**
     * Colours are kept as raw strings; their format is not checked here.
     */
    private String mainBackgroundColor;
    private String titleColor;
    private String titleBackgroundColor;
    private int dynamicSpaceBetweenImages;
    /**
     * The getters return these list references directly, so a caller that modifies a returned list
     * changes the layout itself; each list is null until set.
     */
    private List<FeaturedContentDTO> content;
    /**
     * dropdownCategories and profileCategories are independent lists; nothing here keeps them in
     * step.
     */
    private List<CategoryDTO> dropdownCategories;
    private List<CategoryDTO> profileCategories;

    public AppLayout() {
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Integer getColumns() {
        return columns;
    }

    public void setColumns(Integer columns) {
        this.columns = columns;
    }

    public boolean isHasFeaturedContent() {
        return hasFeaturedContent;
    }

    public void setHasFeaturedContent(boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public boolean getShowShopButton() {
        return showShopButton;
    }

    public void setShowShopButton(boolean showShopButton) {
        this.showShopButton = showShopButton;
    }

    public boolean getContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    public boolean getShowSubscribedContentOnTop() {
        return showSubscribedContentOnTop;
    }

    public void setShowSubscribedContentOnTop(boolean showSubscribedContentOnTop) {
        this.showSubscribedContentOnTop = showSubscribedContentOnTop;
    }

    public boolean getShowSubscribedContentOnBottom() {
        return showSubscribedContentOnBottom;
    }

    public void setShowSubscribedContentOnBottom(boolean showSubscribedContentOnBottom) {
        this.showSubscribedContentOnBottom = showSubscribedContentOnBottom;
    }

    public boolean getShowTitles() {
        return showTitles;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public boolean getShowInfoForLikes() {
        return showInfoForLikes;
    }

    public void setShowInfoForLikes(boolean showInfoForLikes) {
        this.showInfoForLikes = showInfoForLikes;
    }

    public boolean getShowInfoForActiveUsers() {
        return showInfoForActiveUsers;
    }

    public void setShowInfoForActiveUsers(boolean showInfoForActiveUsers) {
        this.showInfoForActiveUsers = showInfoForActiveUsers;
    }

    public String getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public void setMainBackgroundColor(String mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public void setTitleBackgroundColor(String titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public int getDynamicSpaceBetweenImages() {
        return dynamicSpaceBetweenImages;
    }

    public void setDynamicSpaceBetweenImages(int dynamicSpaceBetweenImages) {
        this.dynamicSpaceBetweenImages = dynamicSpaceBetweenImages;
    }

    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    public void setContent(List<FeaturedContentDTO> content) {
        this.content = content;
    }

    public List<CategoryDTO> getDropdownCategories() {
        return dropdownCategories;
    }

    public void setDropdownCategories(List<CategoryDTO> dropdownCategories) {
        this.dropdownCategories = dropdownCategories;
    }

    public List<CategoryDTO> getProfileCategories() {
        return profileCategories;
    }

    public void setProfileCategories(List<CategoryDTO> profileCategories) {
        this.profileCategories = profileCategories;
    }
}
