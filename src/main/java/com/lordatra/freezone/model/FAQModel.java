/*
 * Topic and description pair that Gson fills from the JSON keys topic and description, and that
 * can be passed between screens as a Parcelable.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQModel implements Parcelable {
    public static final Creator<FAQModel> CREATOR = new Creator<FAQModel>() {
        @Override
        public FAQModel createFromParcel(Parcel source) {
            return new FAQModel(source);
        }

        @Override
        public FAQModel[] newArray(int size) {
            return new FAQModel[size];
        }
    };
    @SerializedName("topic")
    @Expose
    private String topic;
    @SerializedName("description")
    @Expose
    private String description;

    public FAQModel() {

    }

    protected FAQModel(Parcel in) {
        // Reads in the same order writeToParcel writes, topic then description; changing one side
        // alone swaps the two fields.
        topic = in.readString();
        description = in.readString();
    }

    public final String getDescription() {
        return description;
    }

    public final String getTopic() {
        return topic;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(topic);
        parcel.writeString(description);
    }
}
