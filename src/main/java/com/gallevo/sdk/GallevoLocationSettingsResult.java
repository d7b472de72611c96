/*
 * Collects the location-setting problems found on the device as a list of Error values and carries
 * them between Android components as a Parcelable. The list is empty when nothing is wrong, which
 * is what isSuccess checks. writeToParcel and CREATOR must agree on one format: first the error
 * count, then each error's constant name in list order.
 */
package com.gallevo.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the device's location settings let Gallevo record drives; each problem found is one
 * error.
 */
public class GallevoLocationSettingsResult implements Parcelable {

    public enum Error {
        LOCATION_SERVICE_OFF,
        GPS_PROVIDER_OFF,
        WIFI_OFF,
        AIRPLANE_MODE_ON
    }

    /**
     * Public and mutable; callers add errors directly, and a duplicate error is kept as a second
     * entry.
     */
    public List<Error> errors = new ArrayList<>();

    public GallevoLocationSettingsResult() {
    }

    /**
     * True for a freshly built result, since the list starts empty.
     */
    public boolean isSuccess() {
        return errors.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constant names rather than ordinals are written, so reordering the Error constants does not
     * change how a parcel reads back, while renaming one does.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errors.size());
        for (Error error : errors) {
            dest.writeString(error.name());
        }
    }

    public static final Creator<GallevoLocationSettingsResult> CREATOR =
            new Creator<GallevoLocationSettingsResult>() {
                @Override
                public GallevoLocationSettingsResult createFromParcel(Parcel source) {
                    GallevoLocationSettingsResult result = new GallevoLocationSettingsResult();
                    for (int i = source.readInt(); i > 0; i--) {
                        result.errors.add(Error.valueOf(source.readString()));
                    }
                    return result;
                }

                @Override
                public GallevoLocationSettingsResult[] newArray(int size) {
                    return new GallevoLocationSettingsResult[size];
                }
            };
}
