/*
 * Holds five yes/no belay features of a climbing object and renders the features that are set as
 * localized lines, each ending in an HTML line break.
 */
package de.mirorix.objects;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.OAModel;

@OAModel
public class BelayProperties {

    private boolean drillingBolt;

    private boolean mobileSaftyAgent;

    private boolean normalBolt;

    private boolean redirectionRoping;

    private boolean sporadicBolt;

    /**
     * Appends "- label<br />" for each set flag in a fixed order: drilling bolt, mobile safety
     * gear, normal bolt, abseil redirections, sporadic bolts. With drillingBolt and normalBolt
     * set, the result is two lines in that order. With no flag set, it returns "".
     */
    public String getPropertyString(Context context) {
	String propertyString = "";

	if (drillingBolt) {
	    propertyString = "- " + context.getString(R.string.mit_Bohrhaken)
		    + "<br />";
	}

	if (mobileSaftyAgent) {
	    propertyString += "- "
		    + context.getString(R.string.mobile_Sicherungsmittel)
		    + "<br />";
	}

	if (normalBolt) {
	    propertyString += "- " + context.getString(R.string.Normalhaken)
		    + "<br />";
	}

	if (redirectionRoping) {
	    propertyString += "- "
		    + context.getString(R.string.mit_Umlenkungen_zum_Abseilen)
		    + "<br />";
	}

	if (sporadicBolt) {
	    propertyString += "- "
		    + context.getString(R.string.vereinzelt_Bohrhaken)
		    + "<br />";
	}

	return propertyString;
    }

    /**
     * True when at least one flag is set, which is exactly when getPropertyString adds any line.
     */
    public boolean hasValue() {
	return (this.drillingBolt || this.mobileSaftyAgent || this.normalBolt
		|| this.sporadicBolt || this.redirectionRoping);
    }

    public void setDrillingBolt(boolean drillingBolt) {
	this.drillingBolt = drillingBolt;
    }

    public void setMobileSafetyAgent(boolean mobileSaftyAgent) {
	this.mobileSaftyAgent = mobileSaftyAgent;
    }

    public void setNormalBolt(boolean normalBolt) {
	this.normalBolt = normalBolt;
    }

    public void setRedirectionRoping(boolean redirectionRoping) {
	this.redirectionRoping = redirectionRoping;
    }

    public void setSporadicBolt(boolean sporadicBolt) {
	this.sporadicBolt = sporadicBolt;
    }
}
