/*
 * Pairs a basket id with the BasketType looked up from it once at construction; the display name
 * is the custom name for CUSTOM baskets and otherwise the type's string resource.
 */
package de.mirorix.api;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.BasketType;

public class BasketEntry {

	private BasketType basketType;
	private String basketId;
	private String customName;
	
	public BasketEntry(final String id) {
		basketId = id;
		basketType = BasketType.getById(id);
	}
	
	public String getBasketId() {
		return basketId;
	}
	
	public void setCustomName(final String name) {
		customName = name;
	}
	
	public boolean isBasketType(BasketType type) {
		return	basketType == type;
	}
	
	public String getDisplayName() {
		return isBasketType(BasketType.CUSTOM) ? customName : MyApplication.getResourceString(basketType.getNameResId());
	}
	
	public int getIconResId() {
		return basketType.getIconResId();
	}

}
