/*
 * Enumerates selectable countries plus RegionAll, each pairing a fixed id string with a localized
 * display name. It also supplies flag and icon drawables for the six ski countries.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public enum RegionType {

	/**
	 * RegionAll has a null id, so getById can never return it.
	 */
	RegionAll(null, R.string.Alle_auswaehlen),
	/**
	 * getById compares ids as exact strings, so whitespace or any other variation would not match.
	 */
	RegionGermany("1022089", R.string.Deutschland),
	RegionAustria("1022094", R.string.Oesterreich),
	RegionSwitzerland("1037953", R.string.Schweiz),
	RegionAlbania( "1019237", R.string.Albanien ),
	RegionBelgium( "1037035", R.string.Belgien ),
	RegionBosnia( "1019258", R.string.Bosnien_und_Herzegowina ),
	RegionChile( "1019115", R.string.Chile ),
	RegionCroatia( "1044487", R.string.Kroatien ),
	RegionDenmark( "1020312", R.string.Daenemark ),
	RegionFinland( "1036883", R.string.Finnland ),
	RegionFrance( "1009601", R.string.Frankreich ),
	RegionGreece( "1037056", R.string.Griechenland ),
	RegionIreland( "1022091", R.string.Irland ),
	RegionItaly( "1009470", R.string.Italien ),
	RegionCanada( "1009186", R.string.Kanada ),
	RegionLiechtenstein( "1027473", R.string.Liechtenstein ),
	RegionLuxembourg( "1019187", R.string.Luxemburg ),
	RegionMontenegro( "3574804", R.string.Montenegro ),
	RegionNewZealand( "1037019", R.string.Neuseeland ),
	RegionNetherlands( "1019247", R.string.Niederlande ),
	RegionNorway( "1019122", R.string.Norwegen ),
	RegionPoland( "1011270", R.string.Polen ),
	RegionPortugal( "1026503", R.string.Portugal ),
	RegionRomania( "1036991", R.string.Rumaenien ),
	RegionRussia( "1044017", R.string.Russland ),
	RegionSweden( "1019248", R.string.Schweden ),
	RegionSerbia( "1019232", R.string.Serbien ),
	RegionSlovakia( "1019188", R.string.Slowakei ),
	RegionSlovenia( "1027496", R.string.Slowenien ),
	RegionSpain( "1029134", R.string.Spanien ),
	RegionCzechRepublic( "1044125", R.string.Tschechien ),
	RegionTurkey( "1036989", R.string.Tuerkei ),
	RegionHungary( "1009922", R.string.Ungarn ),
	RegionUsa( "1025843", R.string.USA ),
	RegionGreatBritain( "1026662", R.string.Grossbritannien );
	
	private String mId;
	private String mName;

	private RegionType(String id, int resId) {
		mId = id;
		// The name is looked up once, when the enum class is initialized, and is never refreshed
		// afterwards.
		mName = MyApplication.getResourceString(resId);
	}

	/**
	 * Linear scan over values(). A null or unmatched id returns null, so callers get no fallback
	 * constant.
	 */
	public static RegionType getById(String id) {
		if (id != null) {
			for (RegionType regionType : values()) {
				if (id.equals(regionType.getId()))
					return regionType;
			}
		}
		return null;
	}

	/**
	 * Returns a new mutable list of six countries in a fixed order: Germany, France, Austria,
	 * Italy, Switzerland, Liechtenstein.
	 */
	public static List<RegionType> getSkiRegions() {
		ArrayList<RegionType> skiRegions = new ArrayList<RegionType>();
		skiRegions.add(RegionGermany);
		skiRegions.add(RegionFrance);
		skiRegions.add(RegionAustria);
		skiRegions.add(RegionItaly);
		skiRegions.add(RegionSwitzerland);
		skiRegions.add(RegionLiechtenstein);
		return skiRegions;
	}

	/**
	 * Only the six ski countries have a flag. Every other constant, RegionAll included, yields 0,
	 * which is not a valid Android resource id and marks that no flag exists.
	 */
	public int getFlagIconResId() {
		int resId;
		switch (this) {
		case RegionAustria:
			resId = R.drawable.btn_flag_austria;
			break;
		case RegionFrance:
			resId = R.drawable.btn_flag_france;
			break;
		case RegionGermany:
			resId = R.drawable.btn_flag_germany;
			break;
		case RegionItaly:
			resId = R.drawable.btn_flag_italy;
			break;
		case RegionLiechtenstein:
			resId = R.drawable.btn_flag_liechtenstein;
			break;
		case RegionSwitzerland:
			resId = R.drawable.btn_flag_swiss;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * Covers the same six countries as getFlagIconResId, with the same 0 for all other constants,
	 * but returns the country icons.
	 */
	public int getIconResId() {
		int resId;
		switch (this) {
		case RegionAustria:
			resId = R.drawable.ic_country_austria;
			break;
		case RegionFrance:
			resId = R.drawable.ic_country_france;
			break;
		case RegionGermany:
			resId = R.drawable.ic_country_germany;
			break;
		case RegionItaly:
			resId = R.drawable.ic_country_italy;
			break;
		case RegionLiechtenstein:
			resId = R.drawable.ic_country_liechtenstein;
			break;
		case RegionSwitzerland:
			resId = R.drawable.ic_country_switzerland;
			break;
		default:
			resId = 0;
			break;
		}
		return resId;
	}

	/**
	 * Returns the id string that getById matches against; it is null for RegionAll.
	 */
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
