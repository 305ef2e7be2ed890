/*
 * Holds a set of direction flags, read through the is-getters. getImageDescription() joins one
 * HTML img tag per set direction into a single string, in a fixed order starting with NN.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Exposition
{
	boolean EE; // Ost
	boolean NE; // Nord-Ost
	boolean NN; // Nord
	boolean NO;
	boolean NW;
	boolean OO;
	boolean SE; // Sued-Ost
	boolean SO;
	boolean SS;
	boolean SW; // Sued-West
	boolean WW;

	/**
	 * Builds an img tag that points to exposition_star_ followed by the code and .gif in the
	 * Android asset folder. The code is placed into the file name unescaped.
	 */
	private String createDescription(String pExposition)
	{
		String description = "<img src=\"file:///android_asset/exposition_star_" + pExposition
				+ ".gif\" style=\"margin-top:5px;position:absolute;left:50;\" alt=\"\"" + " />";
		return description;
	}

	/**
	 * Some flag pairs share one image: NE or NO gives the NO image, EE or OO the OO image, and SE
	 * or SO the SO image. Each of the eight images therefore appears at most once, and with no
	 * flag set the result is the empty string.
	 */
	public String getImageDescription()
	{
		String howMuch = "";

		if (isNN())
		{
			howMuch = howMuch.concat(createDescription("NN"));
		}
		if (isNE() || isNO())
		{
			howMuch = howMuch.concat(createDescription("NO"));
		}
		if (isNW())
		{
			howMuch = howMuch.concat(createDescription("NW"));
		}
		if (isEE() || isOO())
		{
			howMuch = howMuch.concat(createDescription("OO"));
		}
		if (isSE() || isSO())
		{
			howMuch = howMuch.concat(createDescription("SO"));
		}
		if (isSS())
		{
			howMuch = howMuch.concat(createDescription("SS"));
		}
		if (isSW())
		{
			howMuch = howMuch.concat(createDescription("SW"));
		}
		if (isWW())
		{
			howMuch = howMuch.concat(createDescription("WW"));
		}
		return howMuch;
	}

	public boolean isEE()
	{
		return EE;
	}

	public boolean isNE()
	{
		return NE;
	}

	public boolean isNN()
	{
		return NN;
	}

	public boolean isNO()
	{
		return NO;
	}

	public boolean isNW()
	{
		return NW;
	}

	public boolean isOO()
	{
		return OO;
	}

	public boolean isSE()
	{
		return SE;
	}

	public boolean isSO()
	{
		return SO;
	}

	public boolean isSS()
	{
		return SS;
	}

	public boolean isSW()
	{
		return SW;
	}

	public boolean isWW()
	{
		return WW;
	}
}
