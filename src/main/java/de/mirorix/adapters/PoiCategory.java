/*
 * Groups tours and points of interest into list categories, each carrying a string resource for
 * its title and, for the type-based ones, an OoiType. matches decides membership: items of type
 * UNKNOWN never match anything, the two basket categories also accept ids from the passed set, and
 * derived categories such as NEARBY, REMAINING and POIS are built by calling matches on other
 * constants with a null basket set.
 */
package de.mirorix.adapters;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.location.DistanceUtils;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Poi categories with titles.
 */
public enum PoiCategory {

    MY_PLANNED_TOURS(R.string.Geplante_Touren),
    MY_TRACKS(R.string.Aufgezeichnete_Touren),
    MY_TOURS(R.string.Meine_Touren, OoiType.TOUR),
    TOURS(R.string.Touren, OoiType.TOUR),
    GEOGAMES(R.string.Quiztouren, OoiType.GEOGAME),
    POIS(R.string.Interessante_Punkte, OoiType.POI),
    HUTS(R.string.Huetten, OoiType.HUT),
    LODGINGS(R.string.Unterkuenfte, OoiType.LODGING),
    OFFERS(R.string.Angebote, OoiType.OFFER),
    SKIRESORTS(R.string.Skigebiete, OoiType.SKIRESORT),
    CONDITIONS(R.string.Aktuelle_Bedingungen, OoiType.CONDITION),
    COLLECTED(R.string.Bisher_gesammelt),
    NEARBY(R.string.In_der_Naehe),
    REMAINING(R.string.Noch_uebrig);

    /**
     * Null for constants built with the one-argument constructor; only the plain type cases of
     * matches read it.
     */
    private int titleRes;
    private OoiType ooiType;

    PoiCategory(int titleRes) {
        this.titleRes = titleRes;
    }
    PoiCategory(int titleRes, OoiType ooiType) {
        this(titleRes);
        this.ooiType = ooiType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * basketIds is read only by MY_PLANNED_TOURS and MY_TRACKS, so other categories may be passed
     * null, as the internal calls here do.
     */
    public boolean matches(Set<String> basketIds, TourOrPoi item) {
        boolean matches = false;

        // UNKNOWN items, such as the header rows built by PoiCategoryList, fall through with
        // false.
        if (!item.is(OoiType.UNKNOWN)) {
            switch (this) {
                case MY_PLANNED_TOURS:
                    // Tour is in basket or type is planned route.
                    matches = basketIds.contains(item.getId()) || item.getType() == OoiType.PLANNED;
                    break;
                case MY_TRACKS:
                    // Track is in basket or type is track.
                    matches = basketIds.contains(item.getId()) || item.getType() == OoiType.TRACK;
                    break;
                case COLLECTED:
                    // Poi is collected
                    matches = item.isCollected();
                    break;
                case NEARBY:
                    // Poi is not collected, but closer than 2000
                    matches = !COLLECTED.matches(null, item) && DistanceUtils.distanceToPoi(item) < 2000f;
                    break;
                case REMAINING:
                    // Tour is not collected and not nearby
                    matches = !COLLECTED.matches(null, item) && !NEARBY.matches(null, item);
                    break;
                case POIS:
                    // POIS is whatever none of the seven typed categories claims, so an item of
                    // type POI or of any other type outside them counts here.
                    matches = !TOURS.matches(null, item) && !GEOGAMES.matches(null, item) && !HUTS.matches(null, item)
                            && !LODGINGS.matches(null, item) && !OFFERS.matches(null, item) && !SKIRESORTS.matches(null, item)
                            && !CONDITIONS.matches(null, item);
                    break;
                case TOURS:
                case GEOGAMES:
                case HUTS:
                case LODGINGS:
                case OFFERS:
                case SKIRESORTS:
                case CONDITIONS:
                case MY_TOURS:
                    // Against plain ooi type
                    matches = item.is(ooiType);
                    break;
                default:
                    break;
            }
        }

        return matches;
    }

}
