package com.garrilin.streannott.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * One service (package plan) of the user; activeTo is epoch ms.
 */
public class ServiceDTO implements Serializable {
    private String id;
    private String packagePlanId;
    private long activeTo;
    // ids of the content (channels, VODs, radios, shows...) this service gives access to
    private List<String> contentIds;

    public ServiceDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackagePlanId() {
        return packagePlanId;
    }

    public void setPackagePlanId(String packagePlanId) {
        this.packagePlanId = packagePlanId;
    }

    public List<String> getContentIds() {
        return contentIds;
    }

    public void setContentIds(List<String> contentIds) {
        this.contentIds = contentIds;
    }

    public long getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(long activeTo) {
        this.activeTo = activeTo;
    }
}
