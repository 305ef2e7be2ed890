package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Json model for geogames.
 *
 */
@OAModel
public class GeoGame extends RelatedTourOrPoi {

  private ArrayList<Station> stations;

  private ArrayList<String> oois;

  /**
   * Returns next step of geogame for given stationId. For null as param it returns the first station of geogame. If
   * stationId is related to the last station, null will be returned
   *
   * @param stationId
   *          or null if current position is the start point
   * @return nextStationId or null if current position is the end point
   */
  public String getNextStationId(final String stationId) {
    // A null stationId sets the flag before the loop, so the first station is returned. Otherwise
    // the flag turns true only after the matching station, so the station after it is returned. If
    // the match is the last station or there is no match, the result is null.
    boolean isNextStation = (stationId == null);

    for (Station geoGameStation : getStations()) {
      if (isNextStation) {
        return geoGameStation.getRelatedStationId();
      }

      isNextStation = geoGameStation.getRelatedStationId().equals(stationId);
    }

    return null;
  }

  /**
   * Gets the question of given stationId.
   *
   * @return question or empty string if stationId is not found
   */
  public String getQuestion(final String stationId) {
    final Station station = getStationById(stationId);

    // An unknown stationId gives an empty string, never null.
    return (station != null) ? station.getQuestion() : "";
  }

  /**
   * Gets related Tour (type tour), if available
   */
  public Ooi getRelatedTour() {
    final String tourId = getRelatedTourId();

    return (tourId != null) ? new Ooi(tourId, OoiType.TOUR) : null;
  }

  /**
   * Gets related Tour Id. This is the first OOIS item
   *
   * @return id or null if no tour is related
   */
  public String getRelatedTourId() {
    // The tour id is the first oois entry. The result is null when the list is absent or empty.
    return (oois != null && oois.size() > 0) ? oois.get(0) : null;
  }

  /**
   * Gets the solution (hints) for the current stationId
   *
   * @return concatenated hints based on the geogame steps till stationId. Hints will be concatenated in same order like
   *         on the geogame station array. If there is no hint for station, it will be ignored
   */
  public String getSolution(final String stationId) {
    String result = "";
    for (Station station : getStations()) {
      if (station.getHint() != null) {
        result += station.getHint();
      }

      // The check comes after the hint is appended, so the matching station's own hint is
      // included. If nothing matches, all hints are joined. Example: hints "A", null, "C" with the
      // second station's id give "A".
      if (station.getRelatedStationId().equals(stationId)) {
        break;
      }
    }

    return result;
  }

  /**
   * Gets the station of geogame for given related station id
   *
   * @return Station or null
   */
  public Station getStationById(final String relatedStationId) {
    for (Station station : getStations()) {
      if (station.getRelatedStationId().equals(relatedStationId)) {
        return station;
      }
    }

    return null;
  }

  /**
   * Gets related positions of geogame
   */
  public ArrayList<Station> getStations() {
    // An absent list yields a fresh empty list on each call, so adding to it does not change this
    // game.
    return (stations != null) ? stations : new ArrayList<Station>();
  }

  @OAModel
  public static class Station {

    /**
     * id related to stationId
     */
    private String id;

    /**
     * geogame question
     */
    private String question;

    /**
     * related answer as text
     */
    private String hint;

    /**
     * answer choices of this station
     */
    private ArrayList<Choice> choices;

    /**
     * Gets the related stationId. Station is the related tour or poi used as a step of geogame
     * 
     * @return id or null, if no related station is available
     */
    public String getRelatedStationId() {
      return id;
    }

    /**
     * Gets question related to this station. Can be an empty string, but not null!
     */
    public String getQuestion() {
      return (question != null) ? question : "";
    }

    /**
     * Gets hint related to this station
     */
    public String getHint() {
      return hint;
    }

    /**
     * Gets list of GeoGame choices related to this station
     */
    public ArrayList<Choice> getChoices() {
  	  return (choices != null) ? choices : new ArrayList<Choice>();
    }

    /**
     * Check's if geogame station has choices
     */
    public boolean hasChoices() {
  	  return choices != null && choices.size() > 0;
    }
  }

  @OAModel
  public static class Choice {

    private String choice;
    private Boolean isAnswer;

    public String getChoice() {
      return choice != null ? choice : "";
    }

    public boolean isAnswer() {
      // A missing isAnswer counts as false.
      return isAnswer != null && isAnswer;
    }

  }

}
