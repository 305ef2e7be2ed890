/*
 * Lets Android rebuild WeatherPeriod objects from a Parcel through the Parcel constructor.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/** Erzeugt {@link WeatherPeriod} aus einem Parcelable. */
final class WeatherPeriodCreator implements Parcelable.Creator<WeatherPeriod> {

    @Override
    public WeatherPeriod createFromParcel(Parcel source) {
        return new WeatherPeriod(source);
    }

    @Override
    public WeatherPeriod[] newArray(int size) {
        // The array is empty, and the framework fills it.
        return new WeatherPeriod[size];
    }
}
