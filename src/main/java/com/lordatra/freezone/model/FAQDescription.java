/*
 * Parcelable holder for one description string, so it can travel in a Bundle or Intent. The value
 * is set only when rebuilt from a Parcel, because the no-argument constructor leaves it null and
 * there is no setter.
 */
package com.lordatra.freezone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQDescription implements Parcelable {
    public static final Creator<FAQDescription> CREATOR = new Creator<FAQDescription>() {
        @Override
        public FAQDescription createFromParcel(Parcel source) {
            return new FAQDescription(source);
        }

        @Override
        public FAQDescription[] newArray(int size) {
            return new FAQDescription[size];
        }
    };
    private String description;

    public FAQDescription() {

    }

    protected FAQDescription(Parcel in) {
        description = in.readString();
    }

    public final String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order must match the single read in the Parcel constructor.
        parcel.writeString(description);
    }
}
