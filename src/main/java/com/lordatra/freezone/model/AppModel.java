package com.lordatra.freezone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One app of the FreeZone catalogue, filled by Gson from the API and stored the same way.
 */
public class AppModel {
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("webLink")
    @Expose
    private String webLink;
    @SerializedName("storeLink")
    @Expose
    private String storeLink;
    @SerializedName("imageLink")
    @Expose
    private String imageLink;
    @SerializedName("extraServices")
    @Expose
    private List<String> extraServices;
    @SerializedName("gmsServiceDisable")
    @Expose
    private boolean gmsServiceDisable;
    @SerializedName("fupLimit")
    @Expose
    private String fupLimit;
    @SerializedName("fupType")
    @Expose
    private String fupType;
    @SerializedName("assetTitle")
    @Expose
    private String assetTitle;
    @SerializedName("assetTiming")
    @Expose
    private String assetTiming;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    /** "web" for a web app. */
    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    /** Never null. */
    public List<String> getExtraServices() {
        return extraServices == null ? new ArrayList<String>() : extraServices;
    }

    public boolean isGmsServiceDisable() {
        return gmsServiceDisable;
    }

    public String getFupLimit() {
        return fupLimit;
    }

    public String getFupType() {
        return fupType;
    }

    public String getAssetTitle() {
        return assetTitle;
    }

    public String getAssetTiming() {
        return assetTiming;
    }
}
