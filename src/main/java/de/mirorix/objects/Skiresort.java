/*
 * Holds a ski resort report. getLift and getSlope serve lists sorted by name, built once on first
 * access into transient caches, while the count methods read the unsorted lists. Opened
 * percentages are derived from SkiresortGeneral, capped at 100, and an explicit openedPercentage
 * overrides them. hasCurrentOpenedState trusts the open flag only within 14 days of the
 * transmission time.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sort.NameComparator;
import de.mirorix.util.DateFormats;

import java.util.ArrayList;
import java.util.Collections;

@OAModel
public class Skiresort {

    private SkiresortGeneral general;
    private ArrayList<SkiresortLift> lifts;
    private Misc misc;
    private Boolean opened;
    private Integer openedPercentage;
    private SkiresortSnow snow;
    private ArrayList<SkiresortSlope> tracks;
    private String transmissionTime;
    private SkiresortWeather weather;
    /**
     * -1 remains whenever no altitude is assigned.
     */
    private int altitudeBase = -1;
    private int altitudeTop = -1;

    /**
     * Transient, so the caches are not serialized. They are filled by the first getLift or
     * getSlope call and are never rebuilt afterwards.
     */
    private transient ArrayList<SkiresortLift> mSortedLifts;
    private transient ArrayList<SkiresortSlope> mSortedTracks;

    public int getAltitudeBase() {
        return altitudeBase;
    }

    public int getAltitudeTop() {
        return altitudeTop;
    }

    public SkiresortGeneral getGeneral() {
        return general;
    }

    /**
     * The index refers to name order, not source order. Pass only indices below getLiftCount,
     * because a null lifts list makes the copy throw NullPointerException.
     */
    public SkiresortLift getLift(int index) {
        if (mSortedLifts == null) {
            mSortedLifts = new ArrayList<SkiresortLift>(lifts);
            Collections.sort(mSortedLifts, new NameComparator());
        }
        return mSortedLifts.get(index);
    }

    public int getLiftCount() {
        return lifts == null ? 0 : lifts.size();
    }

    public Misc getMisc() {
        return misc;
    }

    /**
     * Because liftsTotal is a float, the division is done in floating point: 7 of 9 lifts gives
     * 700/9 = 77.78, which rounds to 78. A zero total returns 0 instead of dividing, and min caps
     * counts where open exceeds total.
     */
    public int getOpenedLiftsPercentage() {
        final float liftsTotal = general != null ? general.getLiftsTotal() : 0;
        final int liftsOpen = general != null ? general.getLiftsOpen() : 0;
        return liftsTotal > 0 ? Math.min(100, Math.round((liftsOpen * 100) / liftsTotal)) : 0;
    }

    /**
     * Uses the same scheme on slope length in place of lift counts.
     */
    public int getOpenedSlopesPercentage() {
        final float lengthTotal = general != null ? general.getLengthTotal() : 0;
        final int lengthOpen = general != null ? general.getLengthOpen() : 0;
        return lengthTotal > 0 ? Math.min(100, Math.round((lengthOpen * 100) / lengthTotal)) : 0;
    }

    /**
     * An explicit openedPercentage wins. Otherwise the lift percentage is used, and if that is 0
     * while the resort is flagged open, slope length decides: 0 lifts but 12 of 40 length units
     * open gives 30.
     */
    public int getSkiresortOpenedPercentage() {
        int percentage = getOpenedLiftsPercentage();
        if (openedPercentage != null) {
            percentage = openedPercentage;
        } else if (isOpened() && percentage == 0) {
            percentage = getOpenedSlopesPercentage();
        }
        return Math.min(100, percentage);
    }

    public SkiresortSlope getSlope(int index) {
        if (mSortedTracks == null) {
            mSortedTracks = new ArrayList<SkiresortSlope>(tracks);
            Collections.sort(mSortedTracks, new NameComparator());
        }
        return mSortedTracks.get(index);
    }

    public int getSlopeCount() {
        return tracks == null ? 0 : tracks.size();
    }

    public SkiresortSnow getSnow() {
        return snow;
    }

    public String getTransmissionTime() {
        return transmissionTime;
    }

    public SkiresortWeather getWeather() {
        return weather;
    }

    /**
     * 1000*60*60*24*14 is 1,209,600,000 ms, which still fits in an int. A missing transmission
     * time becomes 0, so the elapsed time is huge and the result is false.
     */
    public boolean hasCurrentOpenedState() {
        final boolean currentTimeAvailable = opened != null;
        final long transmissionTime = this.transmissionTime != null ? DateFormats.parseIsoTime(this.transmissionTime) : 0;
        return (System.currentTimeMillis() - transmissionTime) <= (1000 * 60 * 60 * 24 * 14) ? currentTimeAvailable : false;
    }

    public boolean hasOpenedState() {
        return opened != null;
    }

    /**
     * A null flag means unknown and counts as closed here; hasOpenedState tells unknown apart.
     */
    public boolean isOpened() {
        return opened != null && opened;
    }
}
