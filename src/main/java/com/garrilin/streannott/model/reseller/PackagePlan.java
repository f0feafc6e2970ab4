package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;

/**
 * A package plan shown in the shop: the DTO with its info in the selected language and whether
 * the user already owns it. price in cents.
 */
public class PackagePlan implements Serializable {
    private String id;
    private Long price;
    private boolean purchased;
    private PackagePlanInfoDTO packagePlanInfo;

    public PackagePlan() {
    }

    public PackagePlan(PackagePlanDTO dto) {
        this.id = dto.getId();
        this.price = dto.getPrice();
        // the info in the selected language, else the first
        if (dto.getPackagePlanInfos() != null && !dto.getPackagePlanInfos().isEmpty()) {
            String language = SharedPreferencesHelper.getSelectedLanguage();
            this.packagePlanInfo = dto.getPackagePlanInfos().get(0);
            for (PackagePlanInfoDTO info : dto.getPackagePlanInfos()) {
                if (info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                    this.packagePlanInfo = info;
                    break;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * An unset price reads as 0.
     */
    public Long getPrice() {
        return price == null ? 0L : price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public PackagePlanInfoDTO getPackagePlanInfo() {
        return packagePlanInfo;
    }

    public void setPackagePlanInfo(PackagePlanInfoDTO packagePlanInfo) {
        this.packagePlanInfo = packagePlanInfo;
    }
}
