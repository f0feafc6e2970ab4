/*
 * Carries a package plan as the server sends it: id, price, a sale flag and one info entry per
 * language. PackagePlan copies the id and price and picks one of these infos.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * A package plan as the server sends it; price in cents.
 */
public class PackagePlanDTO implements Serializable {
    private String id;
    private Long price;
    private boolean isForSale;
    /**
     * May be null or empty, and PackagePlan then leaves its info null. Otherwise, when no language
     * code matches the selected language, PackagePlan falls back to the first entry.
     */
    private List<PackagePlanInfoDTO> packagePlanInfos;

    public PackagePlanDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public boolean getIsForSale() {
        return isForSale;
    }

    public void setIsForSale(boolean isForSale) {
        this.isForSale = isForSale;
    }

    public List<PackagePlanInfoDTO> getPackagePlanInfos() {
        return packagePlanInfos;
    }

    public void setPackagePlanInfos(List<PackagePlanInfoDTO> packagePlanInfos) {
        this.packagePlanInfos = packagePlanInfos;
    }
}
