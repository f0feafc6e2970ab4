/*
 * Serializable configuration for the main screen: a name, navigation flags, colour strings, three
 * featured-content lists with their on/off flags, and a list of AppLayout entries. Each field has
 * a plain getter and setter. Every read returns the stored value unchanged except
 * getMenuBarPosition, which turns null into an empty string so callers can compare it without a
 * null check. The boolean flags are stored apart from the lists they sit beside, so nothing keeps
 * a flag and its list in agreement: a flag can be true while its list is null or empty.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import java.io.Serializable;
import java.util.List;

/**
 * The whole main screen: drawer, tab colours, featured carousels and one AppLayout per tab.
 * menuBarPosition "below" puts the tabs at the bottom.
 */
public class TabLayoutContent implements Serializable {
    private String name;
    /**
     * Primitive boolean, so it reads as false until set. Like the other flags here, its getter
     * uses the get prefix rather than is.
     */
    private boolean hasLeftNavigationDrawer;
    /**
     * Raw value as set, possibly null; only the getter masks that. Example: when unset,
     * getMenuBarPosition returns "", so a check like equals("below") on it gives false instead of
     * throwing.
     */
    private String menuBarPosition;
    /**
     * All colour fields are kept as strings exactly as received. Nothing here parses or validates
     * them, so a bad format shows up only where a colour is applied.
     */
    private String fontTabColor;
    private String inactiveTabFontColor;
    private String mainSelectorColor;
    private String tabBackgroundColor;
    private String featuredContentColor;
    private String topBarColor;
    private String moviesDescriptionColor;
    private String moviesRelatedContentColor;
    /**
     * Stored independently of featuredContent and landscapeFeaturedContent; setting it neither
     * fills nor clears either list.
     */
    private boolean hasFeaturedContent;
    /**
     * Free-form string; no allowed values are checked here.
     */
    private String featuredContentType;
    private List<FeaturedContentDTO> featuredContent;
    /**
     * A second list of the same FeaturedContentDTO type, stored separately from featuredContent;
     * the class never copies between the two.
     */
    private List<FeaturedContentDTO> landscapeFeaturedContent;
    /**
     * Linked to sideFeaturedContent by name only; nothing ties the flag to whether that list has
     * items.
     */
    private boolean hasSideFeaturedContent;
    private List<FeaturedContentDTO> sideFeaturedContent;
    /**
     * Stored and returned by reference, so edits through getLayouts change this object's tabs.
     */
    private List<AppLayout> layouts;

    public TabLayoutContent() {
    }

    /**
     * Never null: an unset position reads as "".
     */
    public String getMenuBarPosition() {
        // The substitution affects only the returned value; the field itself keeps its null.
        return menuBarPosition == null ? "" : menuBarPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getHasLeftNavigationDrawer() {
        return hasLeftNavigationDrawer;
    }

    public void setHasLeftNavigationDrawer(boolean hasLeftNavigationDrawer) {
        this.hasLeftNavigationDrawer = hasLeftNavigationDrawer;
    }

    public void setMenuBarPosition(String menuBarPosition) {
        this.menuBarPosition = menuBarPosition;
    }

    public String getFontTabColor() {
        return fontTabColor;
    }

    public void setFontTabColor(String fontTabColor) {
        this.fontTabColor = fontTabColor;
    }

    public String getInactiveTabFontColor() {
        return inactiveTabFontColor;
    }

    public void setInactiveTabFontColor(String inactiveTabFontColor) {
        this.inactiveTabFontColor = inactiveTabFontColor;
    }

    public String getMainSelectorColor() {
        return mainSelectorColor;
    }

    public void setMainSelectorColor(String mainSelectorColor) {
        this.mainSelectorColor = mainSelectorColor;
    }

    public String getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public void setTabBackgroundColor(String tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
    }

    public String getFeaturedContentColor() {
        return featuredContentColor;
    }

    public void setFeaturedContentColor(String featuredContentColor) {
        this.featuredContentColor = featuredContentColor;
    }

    public String getTopBarColor() {
        return topBarColor;
    }

    public void setTopBarColor(String topBarColor) {
        this.topBarColor = topBarColor;
    }

    public String getMoviesDescriptionColor() {
        return moviesDescriptionColor;
    }

    public void setMoviesDescriptionColor(String moviesDescriptionColor) {
        this.moviesDescriptionColor = moviesDescriptionColor;
    }

    public String getMoviesRelatedContentColor() {
        return moviesRelatedContentColor;
    }

    public void setMoviesRelatedContentColor(String moviesRelatedContentColor) {
        this.moviesRelatedContentColor = moviesRelatedContentColor;
    }

    public boolean getHasFeaturedContent() {
        return hasFeaturedContent;
    }

    public void setHasFeaturedContent(boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public String getFeaturedContentType() {
        return featuredContentType;
    }

    public void setFeaturedContentType(String featuredContentType) {
        this.featuredContentType = featuredContentType;
    }

    public List<FeaturedContentDTO> getFeaturedContent() {
        return featuredContent;
    }

    public void setFeaturedContent(List<FeaturedContentDTO> featuredContent) {
        this.featuredContent = featuredContent;
    }

    public List<FeaturedContentDTO> getLandscapeFeaturedContent() {
        return landscapeFeaturedContent;
    }

    public void setLandscapeFeaturedContent(List<FeaturedContentDTO> landscapeFeaturedContent) {
        this.landscapeFeaturedContent = landscapeFeaturedContent;
    }

    public boolean getHasSideFeaturedContent() {
        return hasSideFeaturedContent;
    }

    public void setHasSideFeaturedContent(boolean hasSideFeaturedContent) {
        this.hasSideFeaturedContent = hasSideFeaturedContent;
    }

    public List<FeaturedContentDTO> getSideFeaturedContent() {
        return sideFeaturedContent;
    }

    public void setSideFeaturedContent(List<FeaturedContentDTO> sideFeaturedContent) {
        this.sideFeaturedContent = sideFeaturedContent;
    }

    public List<AppLayout> getLayouts() {
        return layouts;
    }

    public void setLayouts(List<AppLayout> layouts) {
        this.layouts = layouts;
    }
}
