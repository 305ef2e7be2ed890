/*
 * Orders baskets by title using StringComparator. compare() casts both arguments to Basket, so any
 * other type throws ClassCastException.
 */
package de.mirorix.sync;

import de.mirorix.sort.StringComparator;

import java.util.Comparator;

class BasketComparator implements Comparator {
  final BasketContentProvider provider;
  
  BasketComparator(BasketContentProvider provider) {
    this.provider=provider;
  }
  
  public int compareBaskets(Basket b1, Basket b2) {
    return new StringComparator().compareStrings(b1.getTitle(), b2.getTitle());
  }

  @Override
  public int compare(Object arg0, Object arg1) {
    return compareBaskets((Basket)arg0, (Basket)arg1);
  }
}
