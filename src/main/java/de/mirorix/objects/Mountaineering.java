/*
 * Model of climbing route data: lengths and durations for climb, descent and join point, wall and
 * rope figures, belay equipment, exposition and risk potential. The two BelayProperties objects
 * are created with the instance, so the belay setters write straight into them and hasValues can
 * query them without null checks. hasValues folds nearly every field into one check of whether any
 * data is set.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Mountaineering {

  /**
   * Durations are ints whose 0 counts as unset in hasValues, while the meter, height and length
   * fields are strings whose null counts as unset.
   */
  private int climbingLengthDuration;
  private String climbingLengthMeter;
  private int descentDuration;
  private String descentMeter;
  private String firstAscent;
  private String creatorMaintainer;
  private int joinPointDuration;
  private String joinPointMeter;
  /**
   * Initialised here and never reassigned in this class, so the getters return a non-null object
   * and the delegating setters cannot hit null.
   */
  private BelayProperties belayStationProperties = new BelayProperties();
  private BelayProperties intermediateBelayProperties = new BelayProperties();
  private String wallHeight;
  private String ropelength;
  private String longExtender;
  /**
   * Not part of hasValues, so a route with only a day of inspection reports no values.
   */
  private String dayOfInspection;
  private Exposition exposition;
  private RiskPotential riskPotential;

  public BelayProperties getBelayStationProperties() {
    return belayStationProperties;
  }

  public int getClimbingLengthDuration() {
    return climbingLengthDuration;
  }

  public String getClimbingLengthMeter() {
    return climbingLengthMeter;
  }

  public String getCreatorMaintainer() {
    return creatorMaintainer;
  }

  public String getDayOfInspection() {
    return dayOfInspection;
  }

  public int getDescentDuration() {
    return descentDuration;
  }

  public String getDescentMeter() {
    return descentMeter;
  }

  public Exposition getExposition() {
    return exposition;
  }

  public String getFirstAscent() {
    return firstAscent;
  }

  public BelayProperties getIntermediateBelayProperties() {
    return intermediateBelayProperties;
  }

  public int getJoinPointDuration() {
    return joinPointDuration;
  }

  public String getJoinPointMeter() {
    return joinPointMeter;
  }

  public String getLongExtender() {
    return longExtender;
  }

  /**
   * Returns the risk potential's key, or null when none is set; hasValues uses this rather than
   * the field, so a risk potential with a null key counts as unset.
   */
  public String getRiskPotentialNumber() {
    return (riskPotential != null) ? riskPotential.getKey() : null;
  }

  public String getRopelength() {
    return ropelength;
  }

  public String getWallHeight() {
    return wallHeight;
  }

  public boolean hasValues() {
    // True as soon as one check holds: a positive duration, a non-null string among climb,
    // descent, join point, first ascent, maintainer, wall, rope and extender, a belay group
    // reporting a value, an exposition, or a risk key. E.g. only descentDuration 45 gives true;
    // with every field at its default the result rests on the two belay groups' hasValue.
    return climbingLengthDuration > 0 || climbingLengthMeter != null || descentDuration > 0 || descentMeter != null
        || firstAscent != null || creatorMaintainer != null || joinPointDuration > 0 || joinPointMeter != null
        || wallHeight != null || ropelength != null || longExtender != null || belayStationProperties.hasValue()
        || intermediateBelayProperties.hasValue() || exposition != null || getRiskPotentialNumber() != null;
  }

  /**
   * BelayStation.DrillingBolt
   *
   * @param drillingBolt Bolt from drilling
   */
  public void setBelayStationDrillingBolt(boolean drillingBolt) {
    // Each belay-station setter writes one flag into the belayStationProperties object rather than
    // into a field of this class.
    belayStationProperties.setDrillingBolt(drillingBolt);
  }

  /**
   * BelayStation.MobileSafetyAgent
   *
   * @param mobileSafetyAgent mobilesaveagent
   */
  public void setBelayStationMobileSafetyAgent(boolean mobileSafetyAgent) {
    belayStationProperties.setMobileSafetyAgent(mobileSafetyAgent);
  }

  /**
   * BelayStation.NormalBolt
   *
   * @param normalBolt Bolt
   */
  public void setBelayStationNormalBolt(boolean normalBolt) {
    belayStationProperties.setNormalBolt(normalBolt);
  }

  /**
   * BelayStation.RedirectionRoping
   *
   * @param redirectionRoping redirection ropes
   */
  public void setBelayStationRedirectionRoping(boolean redirectionRoping) {
    belayStationProperties.setRedirectionRoping(redirectionRoping);
  }

  public void setClimbingLengthDuration(int climbingLengthDuration) {
    this.climbingLengthDuration = climbingLengthDuration;
  }

  public void setClimbingLengthMeter(String climbingLengthMeter) {
    this.climbingLengthMeter = climbingLengthMeter;
  }

  public void setCreatorMaintainer(String creatorMaintainer) {
    this.creatorMaintainer = creatorMaintainer;
  }

  public void setDayOfInspection(String dayOfInspection) {
    this.dayOfInspection = dayOfInspection;
  }

  public void setDescentDuration(int descentDuration) {
    this.descentDuration = descentDuration;
  }

  public void setDescentMeter(String descentMeter) {
    this.descentMeter = descentMeter;
  }

  public void setExposition(Exposition exposition) {
    this.exposition = exposition;
  }

  public void setFirstAscent(String firstAscent) {
    this.firstAscent = firstAscent;
  }

  /**
   * IntermediateBelayStation.DrillingBolt
   *
   * @param drillingBolt Bolt from drilling
   */
  public void setIntermediateBelayDrillingBolt(boolean drillingBolt) {
    // Writes into intermediateBelayProperties, a separate object from the belay station one, so
    // the two groups keep their own flags.
    intermediateBelayProperties.setDrillingBolt(drillingBolt);
  }

  /**
   * IntermediateBelayStation.MobileSafetyAgent
   *
   * @param mobileSafetyAgent mobilesaveagent
   */
  public void setIntermediateBelayMobileSafetyAgent(boolean mobileSafetyAgent) {
    intermediateBelayProperties.setMobileSafetyAgent(mobileSafetyAgent);
  }

  /**
   * IntermediateBelayStation.NormalBolt
   *
   * @param normalBolt Bolt
   */
  public void setIntermediateBelayNormalBolt(boolean normalBolt) {
    intermediateBelayProperties.setNormalBolt(normalBolt);
  }

  /**
   * IntermediateBelayStation.SporadicBolt
   */
  public void setIntermediateBelaySporadicBolt(boolean sporadicBolt) {
    // Only the intermediate group has a sporadic bolt setter; the belay station has no counterpart
    // in this class.
    intermediateBelayProperties.setSporadicBolt(sporadicBolt);
  }

  public void setJoinPointDuration(int joinPointDuration) {
    this.joinPointDuration = joinPointDuration;
  }

  public void setJoinPointMeter(String joinPointMeter) {
    this.joinPointMeter = joinPointMeter;
  }

  public void setLongExtender(String longExtender) {
    this.longExtender = longExtender;
  }

  public void setRiskPotential(RiskPotential riskPotential) {
    this.riskPotential = riskPotential;
  }

  public void setRopelength(String ropelength) {
    this.ropelength = ropelength;
  }

  public void setWallHeight(String wallHeight) {
    this.wallHeight = wallHeight;
  }

}
