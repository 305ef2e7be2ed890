/*
 * Model holding one top flag, false when absent.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Labels {

  private boolean top;

  public boolean isTop() {
    return top;
  }

}
