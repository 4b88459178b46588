package com.lordatra.freezone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The events API's answer to a posted event: error 0 is success.
 */
public class WigilabEventModel {
    @SerializedName("error")
    @Expose
    private int error;
    @SerializedName("response")
    @Expose
    private String response;

    public int getError() {
        return error;
    }

    public String getResponse() {
        return response;
    }
}
