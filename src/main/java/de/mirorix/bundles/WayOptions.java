package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.Services;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.platform.TourActivity;
import de.mirorix.routing.WayType;

/**
 * Wegoptionen für Geschwindigkeit, Wegtyp und Rundtour.
 * 
 */
public class WayOptions implements Parcelable {

    /** CREATOR ist nötig für Parcelable. */
    public static final Parcelable.Creator<WayOptions> CREATOR = new WayOptionsCreator();

    /**
     * Key for the per-activity speed and cost function saved in the preferences.
     */
    private String activityId;

    private float speed;

    private SpeedDefinition speedDefinition;

    private WayType wayType;

    private WayType defaultWayType;

    private boolean roundTour;

    /** Erzeugt eine WayOptionen aus Parcelable. */
    WayOptions(Parcel in) {
        activityId = in.readString();
        speed = in.readFloat();
        speedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
        // Stored by enum name; valueOf fails on a name that is not a WayType constant.
        wayType = WayType.valueOf(WayType.class, in.readString());
        defaultWayType = WayType.valueOf(WayType.class, in.readString());
        roundTour = in.readByte() != 0;
    }

    /** Erzeugt eine Wegoptionen aus einer Vorlage. */
    public WayOptions(WayOptions options) {
        this.activityId = options.activityId;
        speed = options.speed;
        speedDefinition = options.speedDefinition;
        wayType = options.wayType;
        defaultWayType = options.defaultWayType;
        roundTour = options.roundTour;
    }

    /** Erzeugt eine Wegoptionen zur Activity. */
    public WayOptions(TourActivity activity, boolean roundTour) {
        // Starts from the values last saved for this activity. A saved speed above 0 wins over the
        // default, and a saved cost function wins over the activity's routing mode. The default
        // way type is always the routing mode.
        activityId = activity.getTourId();
        speedDefinition = activity.getSpeedDefinition();
        float s = Services.getRoutingPreferences().getLastSpeed(activityId);
        speed = s > 0 ? s : speedDefinition.getDefaultSpeed();
        WayType t = Services.getRoutingPreferences().getLastCostFunction(activityId);
        wayType = t == null ? activity.getRoutingMode() : t;
        defaultWayType = activity.getRoutingMode();
        this.roundTour = roundTour;
    }

    /**
     * Setzt Standardwerte für die Wegoptionen.
     */
    public void resetToDefaults() {
        // Every setter persists its value, so a reset also overwrites the saved preferences,
        // including round-trip planning set to false.
        setSpeed(speedDefinition.getDefaultSpeed());
        setWayType(defaultWayType);
        setRoundTour(false);
    }

    /** Setzt die Geschwindigkeit und merkt sich den Wert in den Präferenzen. */
    public void setSpeed(float speed) {
        this.speed = speed;
        Services.getRoutingPreferences().saveLastSpeed(activityId, speed);
    }

    /** Setzt den Wegtyp und merkt sich den Wert in den Präferenzen. */
    public void setWayType(WayType wayType) {
        this.wayType = wayType;
        Services.getRoutingPreferences().saveCostFunction(activityId, wayType);
    }

    /** Setzt den Wegtyp Rundtour und merkt sich den Wert in den Präferenzen. */
    public void setRoundTour(boolean round) {
        roundTour = round;
        // Stored globally, not per activity.
        Services.getRoutingPreferences().setPlanRoundtrip(roundTour);
    }

    /**
     * @param options Vergleichswerte
     * @return true, wenn sich die Wegoptionen nur in der Rundtour-Einstellung unterscheiden
     */
    public boolean differsOnlyInRoundTour(WayOptions options) {
        // Compares effective speeds, so a stored 0 equals the default speed.
        return options.getSpeed() == this.getSpeed()
                && options.getWayType() == this.getWayType()
                && options.isRoundTour() != this.isRoundTour();
    }

    /** @return Geschwindigkeit */
    public float getSpeed() {
        // A speed of 0 or below falls back to the definition's default. Example: stored 0 with
        // default 4 returns 4.
        return speed > 0 ? speed : speedDefinition.getDefaultSpeed();
    }

    /**
     * @param options Vergleichswerte
     * @return true, wenn sich die Wegoptionen unterscheiden
     */
    public boolean differsFrom(WayOptions options) {
        return options.getSpeed() != this.getSpeed()
                || options.getWayType() != this.getWayType()
                || options.isRoundTour() != this.isRoundTour();
    }

    public SpeedDefinition getSpeedDefinition() {
        return speedDefinition;
    }

    /** @return {@link WayType} */
    public WayType getWayType() {
        return wayType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** @return true, wenn Start und Ziel der Tour am selben Ort liegen */
    public boolean isRoundTour() {
        return roundTour;
    }

    /** Schreibt das Objekt in ein Parcel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeFloat(speed);
        dest.writeParcelable(speedDefinition, 0);
        // Both way types must be set, because name() is called on them.
        dest.writeString(this.wayType.name());
        dest.writeString(this.defaultWayType.name());
        dest.writeByte((byte) (roundTour ? 1 : 0));
    }
}
