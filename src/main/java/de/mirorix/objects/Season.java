/*
 * Keeps one availability flag per calendar month. hasSeason maps a 1-based month number to its
 * flag, and getValues and hasChanges both read through it. The array constructor is 0-based, so
 * the constructor and the query methods are offset by one.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Season {
		
	private boolean jan;
	private boolean feb;
	private boolean mar;
	private boolean apr;
	private boolean may;
	private boolean jun;
	private boolean jul;
	private boolean aug;
	private boolean sep;
	private boolean oct;
	private boolean nov;
	private boolean dec;
	
	
	/**
	 * The array needs at least 12 entries, with index 0 for January; a shorter array throws
	 * ArrayIndexOutOfBoundsException, and extra entries are ignored.
	 */
	public Season(boolean months[]){
		this.jan = months[0];
		this.feb = months[1];
		this.mar = months[2];
		this.apr = months[3];
		this.may = months[4];
		this.jun = months[5];
		this.jul = months[6];
		this.aug = months[7];
		this.sep = months[8];
		this.oct = months[9];
		this.nov = months[10];
		this.dec = months[11];
	}
	
	/** First element is january... last december */
	public boolean[] getValues(){
		boolean[] ret = new boolean[12];
		// Counts 1 to 12 because hasSeason is 1-based, and i-1 turns that back into an array
		// index: i=1 fills ret[0] with January.
		for(int i = 1; i<=12; i++){
			ret[i-1]= this.hasSeason(i);
		}
		return ret;
	}
	
	/**
	 * Returns true at the first month whose flag differs; s must not be null.
	 */
	public boolean hasChanges(Season s){
		for(int i = 1; i <= 12; i++){
			if(this.hasSeason(i) != s.hasSeason(i)) return true;
		}
		return false;
	}
	
	/** Month is 1-based: 1 is january... 12 december */
	public boolean hasSeason(int month) {
		boolean result;
		switch (month) {
			case 1:
				result = jan;
				break;
			case 2:
				result = feb;
				break;
			case 3:
				result = mar;
				break;
			case 4:
				result = apr;
				break;
			case 5:
				result = may;
				break;
			case 6:
				result = jun;
				break;
			case 7:
				result = jul;
				break;
			case 8:
				result = aug;
				break;
			case 9:
				result = sep;
				break;
			case 10:
				result = oct;
				break;
			case 11:
				result = nov;
				break;
			case 12:
				result = dec;
				break;
			// Month 0, 13 or a negative number yields false instead of throwing.
			default:
				result = false;
				break;
		}
		return result;
	}
	
	/**
	 * An all-false season counts as having no value.
	 */
	public boolean hasValue(){
		return jan || feb || mar || apr || may || jun || jul || aug || sep || oct || nov || dec;
	}

}
