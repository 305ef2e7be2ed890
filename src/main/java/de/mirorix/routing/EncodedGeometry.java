/*
 * Wraps a GPX track's encoded geometry as a Gson-mapped object whose type is always LineString and
 * whose polyline text sits in a nested points holder that the getter reads back through.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.objects.GPXTrack;

@OAModel
public class EncodedGeometry{

    @SerializedName("type")
    private String mType;
    @SerializedName("encPolyline")
    private EncodedPolyline mEncPolyline;

    public EncodedGeometry (GPXTrack track) {
        mType = "LineString";
        mEncPolyline = new EncodedPolyline(track.getEncodedGeometry());
    }

    /**
     * Returns null only when the nested holder is absent; the constructor always creates it, so a
     * null from the track is passed through as is.
     */
    public String getEncodedPolylineString () {
        if (mEncPolyline != null)
            return mEncPolyline.getEncodedPolylineString();

        return null;
    }

    @OAModel
    class EncodedPolyline {
        @SerializedName("points")
        private String mPolyline;

        public EncodedPolyline (String encodedPolyline) {
            mPolyline = encodedPolyline;
        }

        public String getEncodedPolylineString() {
            return mPolyline;
        }
    }
}
