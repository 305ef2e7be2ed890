package de.mirorix.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.sort.Located;
import de.mirorix.sort.Named;
import de.mirorix.util.DateFormats;
import de.mirorix.util.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents an AvalancheReport DetailObject from the DetailCallResult.
 *
 */
@OAModel
public class AvalancheReport {
    private List<AvalancheRegion> regions;
    private String status;

    /**
     * List of AvalancheRegions.
     *
     * @return
     */
    public List<AvalancheRegion> getRegions() {
        return this.regions;
    }

    /**
     * Status as a string
     *
     * @return
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * Returns true if this object is valid.
     *
     * @return
     */
    public boolean isValid() {
        return this.regions != null;
    }

    /**
     * Represents an AvalancheRegion DetailObject.
     *
     */
    @OAModel
    public static class AvalancheRegion implements Named, Located {
        private DangerOverview dangerOverview;
        private String geometry;
        private String id;
        private String jsonGeometry;
        private String name;
        private Report report;

        private String getHighDanger() {
            return this.hasDangerOverview() ? this.dangerOverview.getHigh() : null;
        }

        private String getLowDanger() {
            return this.hasDangerOverview() ? this.dangerOverview.getLow() : null;
        }

        private String getOverallDanger() {
            return this.hasDangerOverview() ? this.dangerOverview.getAllDay() : null;
        }

        private boolean hasDangerOverview() {
            return this.dangerOverview != null;
        }

        /**
         * Returns -1 for null, for "?" and for text that is not an integer, so callers can test
         * against -1.
         */
        private int tryParseDanger(String danger) {
            int value = -1;
            if (danger != null && !danger.equals("?")) {
                try {
                    value = Integer.parseInt(danger);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return value;
        }

        /**
         * Returns {@link #getFromDateMillis()} formatted in German format, or null if
         * this time is not set.
         *
         * @return
         */
        public String getDateString() {
            long fromDate = this.getFromDateMillis();
            return fromDate > 0 ? DateFormats.formatGermanDate(fromDate) : null;
        }

        /**
         * Contains the first time a report should be valid in epoch millisecs.
         * <p/>
         * Returns {@link Report#getValidFromMillis()} of the report if
         * {@link #hasDangerOverview()} returns false, or 0 without a report.
         *
         * @return
         */
        public long getFromDateMillis() {
            return this.hasDangerOverview() ? this.dangerOverview.getFromDateMillis()
                    : this.report != null ? this.report.getValidFromMillis() : 0;
        }

        /**
         * Geo geometry as a string.
         *
         * @return
         */
        public String getGeometry() {
            return this.geometry;
        }

        /**
         * Represents {@link #getGeometry()} as a LatLng object, or null if it
         * cannot be parsed.
         *
         * @return
         */
        public LatLng getGeometryLatLng() {
            return this.geometry != null ? GeoUtils.parseLatLng(this.geometry) : null;
        }

        /**
         * The identifier of this region object.
         *
         * @return
         */
        public String getId() {
            return this.id;
        }

        /**
         * Image Uri to be used as a marker icon for this region on a map.
         *
         * @return
         */
        public String getImageUri() {
            String lowDanger = this.getLowDanger();
            String highDanger = this.getHighDanger();
            // The marker is 1.25 times the marker size, rounded, e.g. 40 gives 50. Low and high
            // levels produce a four-number uri; otherwise the overall level is used, and -1 when
            // it is unparsable.
            int dim = Math.round(MarkerIcons.getSize() * 1.25f);
            String uri = lowDanger != null && highDanger != null ? String.format(Locale.GERMAN, "avalancheTriangle://%d/%d/%d/%d",
                    dim, dim, this.tryParseDanger(lowDanger), this.tryParseDanger(highDanger))
                    : String.format(Locale.GERMAN, "avalancheTriangle://%d/%d/%d",
                    dim, dim, this.tryParseDanger(this.getOverallDanger()));
            return uri;
        }

        /**
         * Geometry of this region in GeoJson format, or null.
         *
         * @return
         */
        public String getJsonGeometry() {
            return this.jsonGeometry;
        }

        /**
         * Falls back to 0 when the geometry is missing or cannot be parsed. hasGeometry tells this
         * apart from a real 0.
         */
        @Override
        public double getLatitude() {
            LatLng geometry = this.getGeometryLatLng();
            return geometry != null ? geometry.latitude : 0;
        }

        @Override
        public double getLongitude() {
            LatLng geometry = this.getGeometryLatLng();
            return geometry != null ? geometry.longitude : 0;
        }

        @Override
        public String getName() {
            return this.name;
        }

        /**
         * Corresponding Report object. Can be null.
         *
         * @return
         */
        public Report getReport() {
            return this.report;
        }

        /**
         * Returns "" when no source name is known, while getSourceUrl returns null in the same
         * case.
         */
        public String getSourceName() {
            String name = this.report != null && this.report.getMeta() != null ?
                    this.report.getMeta().getSourceName() : null;
            return name == null ? "" : name;
        }

        public String getSourceUrl() {
            return this.report != null && this.report.getMeta() != null ?
                    this.report.getMeta().getSourceUrl() : null;
        }

        /**
         * Contains the last time a report should be valid in epoch millisecs.
         * <p/>
         * Returns {@link Report#getValidToMillis()} of the report if
         * {@link #hasDangerOverview()} returns false, or 0 without a report.
         *
         * @return
         */
        public long getToDateMillis() {
            return this.hasDangerOverview() ? this.dangerOverview.getToDateMillis()
                    : this.report != null ? this.report.getValidToMillis() : 0;
        }

        /**
         * Returns true iff some details have been collected about this Region;
         *
         * @return
         */
        public boolean hasDetails() {
            return this.getLowDanger() != null && this.getHighDanger() != null
                    || this.tryParseDanger(this.getOverallDanger()) != -1;
        }

        /**
         * Returns true iff {@link #getGeometryLatLng()} is not null.
         *
         * @return
         */
        public boolean hasGeometry() {
            return this.getGeometryLatLng() != null;
        }

        /**
         * Returns true iff {@link #hasGeometry()} is true and
         * {@link #getJsonGeometry()} is not null.
         *
         * @return
         */
        public boolean hasJsonGeometry() {
            return this.hasGeometry() && this.getJsonGeometry() != null;
        }

        /**
         * Returns true iff this AvalancheRegion's Report is more than 5 days old.
         *
         * @return
         */
        public boolean reportOutOfDate() {
            // 5 days is 432,000,000 ms, which still fits in an int. A from time of 0 always counts
            // as out of date.
            long tolerance = 5 * 24 * 60 * 60 * 1000;
            return System.currentTimeMillis() > this.getFromDateMillis() + tolerance;
        }

        /**
         * Returns true iff this AvalancheRegion's Report is still valid.
         *
         * @return
         */
        public boolean reportUpToDate() {
            return System.currentTimeMillis() < this.getToDateMillis();
        }

        public void setGeometry(String geometry) {
            this.geometry = geometry;
        }
    }

    /**
     * Represents a Danger DetailObject from the DetailCallResult.
     */
    @OAModel
    public static class Danger {
        private String beginTime;
        private int dangerLevel;
        private Elevation elevation;
        private String expositionStr;
        private boolean isWholeDay;

        /**
         * Get the Int representation of the Danger level.
         */
        public int getDangerLevel() {
            return this.dangerLevel;
        }

        /**
         * Elevation range in which the danger is valid.
         */
        public Elevation getElevation() {
            return this.elevation;
        }

        // Maps an exposition direction to its star drawable id, or 0 if unknown
        private int getExpositionDrawableId(String character) {
            if (character.equalsIgnoreCase("nn")) {
                return R.drawable.exposition_star_nn;
            } else if (character.equalsIgnoreCase("no")) {
                return R.drawable.exposition_star_no;
            } else if (character.equalsIgnoreCase("nw")) {
                return R.drawable.exposition_star_nw;
            } else if (character.equalsIgnoreCase("oo")) {
                return R.drawable.exposition_star_oo;
            } else if (character.equalsIgnoreCase("so")) {
                return R.drawable.exposition_star_so;
            } else if (character.equalsIgnoreCase("ss")) {
                return R.drawable.exposition_star_ss;
            } else if (character.equalsIgnoreCase("sw")) {
                return R.drawable.exposition_star_sw;
            } else if (character.equalsIgnoreCase("ww")) {
                return R.drawable.exposition_star_ww;
            }
            return 0;
        }

        /**
         * Render the exposition directions (e.g. "NW,SW" for north-west and
         * south-west) into an image.
         *
         * @param context
         * @return
         */
        public Drawable getExpositionDrawable(Context context) {
            if (this.expositionStr == null) {
                return null;
            }

            String[] exposition = this.expositionStr.split(",");
            if (exposition.length > 0) {
                List<Drawable> list = new ArrayList<Drawable>();
                list.add(ContextCompat.getDrawable(context, R.drawable.exposition_star_blanko));

                for (String s : exposition) {
                    int id = getExpositionDrawableId(s);
                    if (id != 0) {
                        list.add(ContextCompat.getDrawable(context, id));
                    }
                }

                return new LayerDrawable(list.toArray(new Drawable[list.size()]));
            }

            return null;
        }

        /**
         * Begin time of this danger, or an empty string if it is valid for the
         * whole day or not set.
         *
         * @return
         */
        public String getBeginTime() {
            return !this.isWholeDay() && this.beginTime != null ? this.beginTime
                    : new String("");
        }

        /**
         * Returns "true" if this element represents a whole day at one elevation.
         *
         * @return
         */
        public boolean isWholeDay() {
            return this.isWholeDay;
        }
    }

    /**
     * Represents a DangerOverview DetailObject from the AvalancheRegion object.
     *
     */
    @OAModel
    public static class DangerOverview {
        private String allday;
        private String date;
        private String high;
        private String low;

        /**
         * Returns the avalanche warning level for the whole day.
         *
         * @return danger level
         */
        public String getAllDay() {
            return this.allday;
        }

        /**
         * Contains the first time a report should be valid in epoch millisecs.
         *
         * @return date parsed from the date field or 0 if none was set
         */
        public long getFromDateMillis() {
            return this.date != null ? DateFormats.parseIsoTime(this.date) + 1 : 0;
        }

        /**
         * Returns the avalanche warning level for higher elevations.
         *
         * @return danger level string
         */
        public String getHigh() {
            return this.high;
        }

        /**
         * Returns the avalanche warning level for lower elevations.
         *
         * @return danger level string
         */
        public String getLow() {
            return this.low;
        }

        /**
         * Contains the last time a report should be valid in epoch millisecs.
         *
         * @return date parsed from the date field plus one day or 0 if none was set
         */
        public long getToDateMillis() {
            return this.date != null ? DateFormats.parseIsoTime(this.date) + 24 * 60 * 60
                    * 1000 : 0;
        }
    }

    /**
     * AvalancheReport Detail.
     *
     */
    @OAModel
    public static class Details {
        private String avalancheDanger;
        private String highlights;
        private String snowpackStructure;

        private String trend;

        /**
         * Avalanche danger description.
         *
         * @return current danger description.
         */
        public String getAvalancheDanger() {
            return this.avalancheDanger;
        }

        /**
         * Highlights.
         *
         * @return text of highlights
         */
        public String getHighlights() {
            return this.highlights;
        }

        /**
         * Small explanation of the snowpack structure
         *
         * @return string explaining the snowpack structure
         */
        public String getSnowpackStructure() {
            return this.snowpackStructure;
        }

        /**
         * Text describing the trend
         *
         * @return Text describing the trend
         */
        public String getTrend() {
            return this.trend;
        }
    }

    /**
     * Represents a DetailObject Elevation from the Danger object. It is a range
     * saved in the begin and end variables.
     *
     */
    @OAModel
    public static class Elevation {
        private int begin;
        private int end;

        /**
         * Begin of range.
         */
        public int getBegin() {
            return this.begin;
        }

        /**
         * End of range.
         */
        public int getEnd() {
            return this.end;
        }
    }

    /**
     * Represents a DetailObject History from the DetailCallResult. Current JSON
     * Format:</br>
     * <pre>
     * {@code
     * {
     *    "dangerLevel": 2
     * }
     * }
     * </pre>
     *
     */
    @OAModel
    public static class History {

        private int dangerLevel;

        public int getDangerLevel() {
            return dangerLevel;
        }
    }

    /**
     * Represents a Report DetailObject from the AvalancheRegion.
     *
     */
    @OAModel
    public static class Report {
        private List<Danger> dangers;
        private Details details;
        private List<History> history;
        private Meta meta;

        /**
         * Returns the creation time of the meta info in epoch millisecs, or 0 if not available.
         *
         * @return
         */
        public long getCreatedMillis() {
            return this.meta != null ? this.meta.getCreatedMillis() : 0;
        }

        /**
         * Returns a Sorted map of DangerHours with the starttime as key.
         * @return map of begintime -> {@link Danger}s.
         */
        public Map<String, List<Danger>> getDangerMap() {
            Map<String, List<Danger>> map = new TreeMap<String, List<Danger>>();
            if (this.hasDangers()) {
                List<Danger> dangers = this.dangers;
                Collections.sort(dangers, new AvalancheDangerComparator(this));
                for (Danger dangerHour : dangers) {
                    if (map.containsKey(dangerHour.getBeginTime())) {
                        map.get(dangerHour.getBeginTime()).add(dangerHour);
                    } else {
                        List<Danger> signleList = new ArrayList<Danger>();
                        signleList.add(dangerHour);
                        map.put(dangerHour.getBeginTime(), signleList);
                    }
                }
            }
            return map;
        }

        /**
         * Details with meta info about the report.
         *
         * @return
         */
        public Details getDetails() {
            return this.details;
        }

        /**
         * List with the risk behaviour for 5 days.
         *
         * @return
         */
        public List<History> getHistory() {
            return this.history;
        }

        /**
         * Gets the danger levels of the first five history entries as strings.
         *
         * @return Array of length five
         */
        public String[] getHistoryStringArray() {
            String[] arr = new String[5];
            List<History> history = this.getHistory();
            for (int i = 0; history != null && i < arr.length && i < history.size(); ++i) {
                arr[i] = Integer.toString(history.get(i).getDangerLevel());
            }
            return arr;
        }

        /**
         * Meta info from the report, or null if none was set.
         * @return
         */
        public Meta getMeta() {
            return this.meta;
        }

        /**
         * Returns the valid-from time of the meta info in epoch millisecs plus one,
         * or 0 if not available.
         *
         * @return
         */
        public long getValidFromMillis() {
            return this.meta != null ? this.meta.getValidFromMillis() + 1: 0;
        }

        /**
         * Returns the valid-to time of the meta info in epoch millisecs, or
         * its valid-from time plus two days iff this is not set and 0 if no meta
         * info is available.
         *
         * @return
         */
        public long getValidToMillis() {
            long out = 0;
            if (this.meta != null) {
                // A missing to time, read as 0, becomes the meta from time plus 2 days
                // (172,800,000 ms), without the extra 1 ms.
                out = this.meta.getValidToMillis();
                if (out == 0) out = this.meta.getValidFromMillis() + 2 * 24 * 60 * 60 * 1000;
            }
            return out;
        }

        /**
         * Returns true iff dangers were set for this report.
         *
         * @return
         */
        public boolean hasDangers() {
            return this.dangers != null;
        }
    }
}
