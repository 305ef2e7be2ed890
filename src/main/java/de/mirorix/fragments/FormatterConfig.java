/*
 * Reads only the root element's attributes from a compiled XML resource and sets colors and stroke
 * widths on the formatter's paints by direct calls, with no lookup by method name. configure finds
 * the first start tag and splits each attribute name at its first dot into a paint name and a
 * property. paintFor turns the paint name into a Paint, and dimension turns the width into pixels.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.androidplot.xy.LineAndPointFormatter;

import org.xmlpull.v1.XmlPullParser;

/**
 * Applies a formatter's XML config (attributes like linePaint.color="#FF2E7D32" and
 * linePaint.strokeWidth="2dp" on the root element) to its line, vertex and fill paints.
 * Androidplot's own Configurator looks Paint.setColor up by name and, since Paint also has
 * setColor(long) (API 29 on), can pick that one and fail with "unsupported type: long".
 */
final class FormatterConfig {

    private FormatterConfig() {
    }

    static void configure(Context context, LineAndPointFormatter formatter, int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            int event = parser.getEventType();
            // Skips the document start and any non-element events; a resource without any element
            // leaves the formatter unchanged.
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG) {
                return;
            }
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String name = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                int dot = name.indexOf('.');
                // Names without a dot and null values are skipped; linePaint.color splits into
                // linePaint and color.
                if (dot < 0 || value == null) {
                    continue;
                }
                Paint paint = paintFor(formatter, name.substring(0, dot));
                String property = name.substring(dot + 1);
                // Unknown paint prefixes and unknown properties are ignored rather than rejected.
                if (paint == null) {
                    continue;
                }
                if (property.equals("color")) {
                    paint.setColor(Color.parseColor(value));
                } else if (property.equals("strokeWidth")) {
                    paint.setStrokeWidth(dimension(context, value));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed color or number, is rethrown with the resource id
            // attached.
            throw new IllegalArgumentException("Unreadable formatter config " + xmlId, e);
        } finally {
            // Runs on every path, including the early return when no element exists.
            parser.close();
        }
    }

    private static Paint paintFor(LineAndPointFormatter formatter, String name) {
        if (name.equals("linePaint")) {
            return formatter.getLinePaint();
        } else if (name.equals("vertexPaint")) {
            return formatter.getVertexPaint();
        } else if (name.equals("fillPaint")) {
            return formatter.getFillPaint();
        }
        return null;
    }

    /** "2dp", "2.0dip", "12sp" or "3px"; a bare number counts as pixels. */
    private static float dimension(Context context, String value) {
        String v = value.trim();
        int unit = TypedValue.COMPLEX_UNIT_PX;
        String number = v;
        if (v.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            // For 2.0dip the last three characters are cut, leaving 2.0.
            number = v.substring(0, v.length() - 3);
        } else if (v.endsWith("dp")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            number = v.substring(0, v.length() - 2);
        } else if (v.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            number = v.substring(0, v.length() - 2);
        } else if (v.endsWith("px")) {
            number = v.substring(0, v.length() - 2);
        }
        // Scales dp by the display density and sp by the font scale, so 2dp at density 2.0 gives 4
        // pixels; an unparseable number throws NumberFormatException, which configure wraps.
        return TypedValue.applyDimension(unit, Float.parseFloat(number), context.getResources().getDisplayMetrics());
    }
}
