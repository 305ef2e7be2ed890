package de.mirorix.objects;

import android.text.format.DateUtils;

import de.mirorix.framework.CommaSeparatedSet;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Set;

/**
 * Json model for geogames.
 *
 */
@OAModel
public class GeoGames {

  private ArrayList<GeoGame> geogames;
  private long lastModified;

  /**
   * Gets the geogame for given geogame id
   */
  public GeoGame getById(final String geogameId) {
    for (GeoGame geoGame : getGeoGames()) {
      // Null entries are skipped. The first game with an equal id wins.
      if (geoGame != null && geoGame.getId() != null && geoGame.getId().equals(geogameId)) {
        return geoGame;
      }
    }

    return null;
  }

  /**
   * Get all geogame id's from geogame collection as csv
   */
  public String getGameIds() {
    final CommaSeparatedSet headlines = new CommaSeparatedSet();
    for (GeoGame game : getGeoGames()) {
      // Games without an id are left out of the csv.
      final String id = game.getId();
      if (id != null) {
        headlines.addItems(id);
      }
    }

    return headlines.toCsv();
  }

  /**
   * Gets all geogames
   */
  public ArrayList<GeoGame> getGeoGames() {
    // Each call stamps every game with the GEOGAME type. When present, the stored list itself is
    // returned.
    final ArrayList<GeoGame> games = geogames != null ? geogames : new ArrayList<GeoGame>();
    for (GeoGame game : games) {
      game.setType(OoiType.GEOGAME);
    }

    return games;
  }

  /**
   * Gets distinct tour id's for all geogames
   */
  public Set<String> getTourIds() {
    final CommaSeparatedSet tours = new CommaSeparatedSet();
    for (GeoGame game : getGeoGames()) {
      String tour = game.getRelatedTourId();
      if (tour != null) {
        tours.addItems(tour);
      }
    }

    return tours.getItems();
  }

  /**
   * Checks if geogames of geogames collection has been saved less than 12 hours ago and the collection isn't empty
   */
  public boolean isUpToDate() {
    // 12 * 3,600,000 = 43,200,000 ms. A collection whose lastModified was never set (0) is always
    // stale. An empty collection is never up to date, whatever its timestamp.
    final long twelveHours = 12 * DateUtils.HOUR_IN_MILLIS;
    return this.lastModified + twelveHours > System.currentTimeMillis() && getGeoGames().size() > 0;
  }

  /**
   * Set's last modified
   *
   * @param time
   */
  public void setLastModified(final long time) {
    this.lastModified = time;
  }
}
