/*
 * Model of miscellaneous texts and two property groups; the group getters never return null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Misc {

  private String nordicText;
  private String skiText;
  private Property familyClassification;
  private Property infogramm;

  /**
   * Gets Familty related infos as list of Properties
   */
  public ArrayList<Property> getFamilyClassification() {
    // Returns a new empty list when the group is absent or has no properties, so callers can
    // iterate without a null check.
    return (familyClassification != null && familyClassification.hasProperties()) ? familyClassification.getProperties()
        : new ArrayList<Property>();
  }

  /**
   * Gets infogram related infos as list of Properties
   */
  public ArrayList<Property> getInfogramm() {
    // Same empty-list fallback as getFamilyClassification.
    return (infogramm != null && infogramm.hasProperties()) ? infogramm.getProperties() : new ArrayList<Property>();
  }

  public String getNordicText() {
    return nordicText;
  }

  public String getSkiText() {
    return skiText;
  }
}
