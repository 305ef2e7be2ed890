/*
 * Holds a list of Id entries with lookups and string or set views of their values; a null list
 * reads as empty everywhere.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@OAModel
public class IdList {

  private ArrayList<Id> data;

  /**
   * Appends only when the list already exists; on a null list the value is dropped, not stored.
   */
  public void addId(String value) {
    if (data != null) {
      Id id = new Id();
      id.setId(value);
      data.add(id);
    }
  }

  public boolean contains(String value) {
    if (data != null) {
      for (Id id : data) {
        if (id != null && id.getId().equals(value)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Each value is followed by a comma, so values "a" and "b" give "a,b,".
   */
  public String getIdList() {
    String result = "";
    if (getIds() != null) {
      for (Id id : getIds()) {
        result += id.getId() + ",";
      }
    }

    return result;
  }

  public ArrayList<Id> getIds() {
    return data;
  }

  public Set<String> getStringSet() {
    Set<String> result = new HashSet<String>();
    if (getIds() != null) {
      for (Id id : getIds()) {
        result.add(id.getId());
      }
    }

    return result;
  }

  public boolean hasIds() {
    return data != null && data.size() > 0;
  }

}
