/*
 * Holds snow report values for a resort. The string fields may be null, while the numeric fields
 * default to 0 when not supplied, so a real 0 cannot be told apart from a missing value.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class SkiresortSnow {

    private String lastSnowfall;
    private String snowQualityTop;
    private int snowfallBase;
    private int snowfallTop;
    private int snowfallTotalBase;
    private int snowfallTotalTop;

    public String getLastSnowfall() {
        return lastSnowfall;
    }

    public String getSnowQualityTop() {
        return snowQualityTop;
    }

    public int getSnowfallBase() {
        return snowfallBase;
    }

    public int getSnowfallTop() {
        return snowfallTop;
    }

    public int getSnowfallTotalBase() {
        return snowfallTotalBase;
    }

    public int getSnowfallTotalTop() {
        return snowfallTotalTop;
    }
}
