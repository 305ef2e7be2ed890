/*
 * Holds open and total counts for black, blue and red slopes, lifts and slope length, each
 * defaulting to 0 when not assigned. Skiresort derives its lift and slope-length opened
 * percentages from the lift and length pairs.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class SkiresortGeneral {

    private int blackSlopesOpen;
    private int blackSlopesTotal;
    private int blueSlopesOpen;
    private int blueSlopesTotal;
    /**
     * This length pair feeds Skiresort.getOpenedSlopesPercentage.
     */
    private int lengthOpen;
    private int lengthTotal;
    private int liftsOpen;
    private int liftsTotal;
    private int redSlopesOpen;
    private int redSlopesTotal;

    public int getBlackSlopesOpen() {
        return blackSlopesOpen;
    }

    public int getBlackSlopesTotal() {
        return blackSlopesTotal;
    }

    public int getBlueSlopesOpen() {
        return blueSlopesOpen;
    }

    public int getBlueSlopesTotal() {
        return blueSlopesTotal;
    }

    public int getLengthOpen() {
        return lengthOpen;
    }

    public int getLengthTotal() {
        return lengthTotal;
    }

    public int getLiftsOpen() {
        return liftsOpen;
    }

    public int getLiftsTotal() {
        return liftsTotal;
    }

    public int getRedSlopesOpen() {
        return redSlopesOpen;
    }

    public int getRedSlopesTotal() {
        return redSlopesTotal;
    }
}
