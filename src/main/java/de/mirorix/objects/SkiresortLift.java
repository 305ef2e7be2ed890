package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sort.Named;
import de.mirorix.util.UnitConversions;

@OAModel
public class SkiresortLift implements Named {

    private SkiresortLiftCategory category;
    private String geometry;
    private double length;
    private String name;
    private boolean opened;
    private SkiresortLiftOperations operations;
    private String shortText;
    private String title;

    /**
     * Returns the lift's category name.
     *
     * @return The lift category name. Not <code>null</code>.
     */
    public String getCategoryName() {
        return category != null ? category.getName() : "";
    }

    /**
     * Returns the lift's description.
     *
     * @return The lift description. Not <code>null</code>.
     */
    public String getDescription() {
        return shortText != null ? shortText : "";
    }

    /**
     * Returns the lift's geometry in an encoded format.
     *
     * @return The geometry, may be <code>null</code>.
     */
    public String getGeometry() {
        return geometry;
    }

    /**
     * Returns the lift's length.
     *
     * @return The lift length.
     */
    public int getLength() {
        return UnitConversions.round(length);
    }

    /**
     * Returns the lift's name. Its title and name, if both available (or title only, if name is missing).
     *
     * @return The lift name. Not <code>null</code>.
     */
    @Override
    public String getName() {
        final String title = this.title != null ? this.title : "";
        // Title "A" with name "B" gives "A (B)". An empty title gives "" even when a name exists,
        // and a missing name gives the title alone.
        return (title.equals("") || name == null || name.equals("")) ? title : title + " (" + name + ")";
    }

    /**
     * Returns the operating details of the lift: duration, first ascent, last ascent
     * and last descent.
     *
     * @return The operations, a new empty instance if no details available. Not <code>null</code>.
     */
    public SkiresortLiftOperations getOperations() {
        // A missing value yields a fresh empty instance on each call. It is never stored, so
        // changes to it are lost.
        return operations != null ? operations : new SkiresortLiftOperations(this);
    }

    /**
     * Checks if this lift is currently open.
     *
     * @return <code>True</code>, if it's open.
     */
    public boolean isOpened() {
        return opened;
    }
}
