package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Erzeugt ein WeatherDay-Objekt aus einem Parcel.
 *
 */
final class WeatherDayCreator implements Parcelable.Creator<WeatherDay> {

    /**
     * Erzeugt einen Wetterdatenpunkt.
     * 
     * @param source Datenquelle
     * @return Wetterdaten für einen Wettertag
     */
    @Override
    public WeatherDay createFromParcel(Parcel source) {
        // The parcel constructor consumes the parcel, so it must read fields in the same order
        // WeatherDay writes them.
        return new WeatherDay(source);
    }

    /**
     * Erzeugt ein Array von Wetterdaten.
     * 
     * @param size Arraylänge
     * @return Wetterdatenfeld
     */
    @Override
    public WeatherDay[] newArray(int size) {
        // Used when a Parcel reads typed WeatherDay arrays; all entries start as null.
        return new WeatherDay[size];
    }
}
