/*
 * Holds one Address, fixed at construction, as a single row of the routing list.
 */
package de.mirorix.adapters;

import android.location.Address;

public class AddressItem {
  private Address address;

  public AddressItem(Address address) {
    this.address = address;
  }

  public Address getAddress() {
    return address;
  }
}
