package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * The user's basket list as the community API returns it: {"basket":[{"id":..,"title":..},..]}.
 * The items of each basket are loaded per basket.
 */
@OAModel
public class WebBasketList {

	private ArrayList<WebBasket> basket;

	/**
	 * Never returns null.
	 */
	public ArrayList<WebBasket> getBaskets() {
		return basket != null ? basket : new ArrayList<WebBasket>();
	}

	/**
	 * The first basket with exactly this title, or null.
	 */
	public WebBasket getByTitle(String title) {
		if (basket != null && title != null) {
			for (WebBasket webBasket : basket) {
				if (webBasket != null && title.equals(webBasket.getTitle())) {
					return webBasket;
				}
			}
		}
		return null;
	}
}
