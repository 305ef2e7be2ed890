/*
 * Model of a nearby search: a status plus items each holding an id and a distance.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.List;

@OAModel
public class NearByResult {

  private String status;
  private List<NearByItem> result;


  public List<NearByItem> getResult() {
    return result;
  }

  public boolean isValid() {
    // A null status is invalid; "OK" and "ZERO_RESULTS" pass in any letter case, so an empty
    // result still counts as valid.
    return status != null && (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("ZERO_RESULTS"));
  }

  @OAModel
  public static class NearByItem {

    private double distance;
    private String id;

    public double getDistance() {
      return distance;
    }

    public String getId() {
      return id;
    }

  }

}
