/*
 * Model of a mountain hut's details: landlord, opening months, beds, winter room, seminar and key
 * info, plus access and transit tours. Most getters return stored values directly, so list getters
 * may yield null. hasBeds and hasOpenMonths derive summary flags from the stored data, and only
 * the two tour lists have setters in this class.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class MountainHut extends PropertyContainer {

  private String landlordName;
  /**
   * hasOpenMonths only considers this list when it has exactly 12 entries.
   */
  private ArrayList<String> openMonths;
  private int yearBuilt;
  private boolean isOfficialAvMountainHut;

  private String keyDesc;
  private boolean isHutNeedsKey;

  /**
   * The four bed counts default to 0 when absent; hasBeds treats any positive count as beds being
   * available.
   */
  private int bedCountRooms;
  private int bedCountTwinRooms;
  private int bedCountCommunalBunks;
  private int bedCountWinterroom;
  private boolean isWinterRoomHeated;
  private String winterRoomDesc;
  private boolean isWinterRoomNeedsKey;
  private String classificationLabel;
  private boolean hasWinterRoom;

  private boolean isSeminarSuitable;
  private String seminarDesc;

  private String cellPhone;
  /**
   * Stored as passed to setAccessTours; getAccessTours returns the same list, or null if never
   * set.
   */
  private ArrayList<TourOrPoi> accessTours;

  /**
   * Tours that leads by mountain hut
   */
  private ArrayList<TourOrPoi> transitTours;

  public ArrayList<TourOrPoi> getAccessTours() {
    return accessTours;
  }

  public int getBedCountCommunalBunks() {
    return bedCountCommunalBunks;
  }

  public int getBedCountRooms() {
    return bedCountRooms;
  }

  public int getBedCountTwinRooms() {
    return bedCountTwinRooms;
  }

  public int getBedCountWinterroom() {
    return bedCountWinterroom;
  }

  public String getCellPhone() {
    return cellPhone;
  }

  public String getClassificationLabel() {
    return classificationLabel;
  }

  public String getKeyDesc() {
    return keyDesc;
  }

  public String getLandlordName() {
    return landlordName;
  }

  public ArrayList<String> getOpenMonths() {
    return openMonths;
  }

  public String getSeminarDesc() {
    return seminarDesc;
  }

  public ArrayList<TourOrPoi> getTransitTours() {
    return transitTours;
  }

  public String getWinterRoomDesc() {
    return winterRoomDesc;
  }

  public int getYearBuilt() {
    return yearBuilt;
  }

  /**
   * Check if there is any bedcount in the mountainhut
   */
  public boolean hasBeds() {
    // E.g. rooms 0, twin rooms 0, bunks 4, winter room 0 gives true; all four at 0 gives false.
    return (this.bedCountRooms > 0 || this.bedCountTwinRooms > 0 || this.bedCountCommunalBunks > 0 || this.bedCountWinterroom > 0);
  }

  /**
   * Checks if openmonths list contains at least one valid opening entry
   *
   * @return true if at least one validate month opening entry is set
   */
  public boolean hasOpenMonths() {

    // A missing list, or one of any length other than 12, counts as no opening; e.g. an 11-entry
    // list returns false.
    if (this.openMonths == null || this.openMonths.size() != 12) {
      return false;
    }

    for (int i = 0; i < this.openMonths.size(); i++) {
      String value = this.openMonths.get(i);
      // The first non-null entry not equal to "c" (case ignored) proves an opening; twelve entries
      // of "c" or "C" return false.
      if (value != null && !value.equalsIgnoreCase("c")) {
        return true;
      }
    }

    return false;
  }

  public boolean hasWinterRoom() {
    return hasWinterRoom;
  }

  /**
   * Gets if hut needs a key
   */
  public boolean hutNeedsKey() {
    return isHutNeedsKey;
  }

  public boolean isOfficialAvMountainHut() {
    return isOfficialAvMountainHut;
  }

  public boolean isSeminarSuitable() {
    return isSeminarSuitable;
  }

  public boolean isWinterRoomHeated() {
    return isWinterRoomHeated;
  }

  public void setAccessTours(ArrayList<TourOrPoi> accessTours) {
    this.accessTours = accessTours;
  }

  public void setTransitTours(ArrayList<TourOrPoi> transitTours) {
    this.transitTours = transitTours;
  }

  /**
   * Check's if winterroom needs a key
   */
  public boolean winterRoomNeedsKey() {
    return isWinterRoomNeedsKey;
  }
}
