package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sort.Named;
import de.mirorix.util.UnitConversions;

@OAModel
public class SkiresortSlope implements Named {

    private String difficulty;
    private String geometry;
    private double length;
    private boolean opened;
    private SkiresortSlopeProperties properties;
    private String shortText;
    private String title;

    /**
     * Returns the slope's description.
     *
     * @return The slope description. Not <code>null</code>.
     */
    public String getDescription() {
        return shortText != null ? shortText : "";
    }

    /**
     * Returns the slope's difficulty.
     *
     * @return The slope difficulty. Not <code>null</code>.
     */
    public String getDifficulty() {
        return difficulty != null ? difficulty : "";
    }

    /**
     * Returns the slope's geometry in an encoded format.
     *
     * @return The geometry, may be <code>null</code>.
     */
    public String getGeometry() {
        return geometry;
    }

    /**
     * Returns the slope's length.
     *
     * @return The slope length.
     */
    public int getLength() {
        return UnitConversions.round(length);
    }

    /**
     * Returns the slope's name.
     *
     * @return The slope name. Not <code>null</code>.
     */
    @Override
    public String getName() {
        return title != null ? title : "";
    }

    /**
     * Checks if this slope has a floodlight.
     *
     * @return <code>True</code>, if there's a floodlight.
     */
    public boolean hasFloodlight() {
        // Missing properties count as no floodlight.
        return properties != null && properties.floodlight;
    }

    /**
     * Checks if this slope has a snowgun.
     *
     * @return <code>True</code>, if there's a snowgun.
     */
    public boolean hasSnowgun() {
        // Backed by the snowmaking flag; missing properties give false.
        return properties != null && properties.snowmaking;
    }

    /**
     * Checks if this slope has a time measurement.
     *
     * @return <code>True</code>, if there's a time measurement.
     */
    public boolean hasTimeMeasurement() {
        // Backed by the timekeeping flag; missing properties give false.
        return properties != null && properties.timekeeping;
    }

    /**
     * Checks if this slope is currently open.
     *
     * @return <code>True</code>, if it's open, otherwise <code>false</code>.
     */
    public boolean isOpened() {
        return opened;
    }
}
