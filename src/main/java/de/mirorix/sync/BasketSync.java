/*
 * Talks to the community server's basket endpoints and turns the replies into WebBasket objects.
 * Every request goes through execute, which sends it only when credentials are stored and reads a
 * successful JSON body with Gson. syncBasket pushes one local basket: a basket that already has a
 * web id gets up to three targeted requests, and one without a web id is matched or created by
 * title. loadBaskets fetches the basket list first and then each basket's contents. toIdItemsJson
 * and buildBasketJson build the JSON request bodies.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.application.Services;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.community.CommunityUrls;
import de.mirorix.objects.WebBasket;
import de.mirorix.objects.WebBasketList;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import com.google.gson.Gson;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketSync {

	private CommunityUrls communityClient;

	public BasketSync(Context pContext) {
		this.communityClient = new CommunityUrls(pContext);
	}

	/**
	 * Returns null in two cases: no credentials are stored (nothing is sent), or the reply is a
	 * success without valid JSON. A reply that is not a success throws SyncFailedException with
	 * its status message. So callers must handle both null and the exception.
	 */
	private <T> T execute(Class<T> type, ApiRequest request) throws SyncFailedException {
		T result = null;

		if (Services.getCommunityPreferences().hasCredentials()) {
			ApiResponse response = this.communityClient.execute(request);

			if (response.isSuccess()) {

				if (response.hasValidJson()) {
					Gson gson = new Gson();
					result = gson.fromJson(response.getJsonString(), type);
				}

			} else {
				throw new SyncFailedException(response.getStatusMessage());
			}
		}

		return result;
	}

	/**
	 * Builds an array of id objects in the set's iteration order; for {"a","b"} it gives
	 * [{"id":"a"},{"id":"b"}]. If put fails, the exception is printed and the entries added so far
	 * are returned.
	 */
	private static JSONArray toIdItemsJson(Set<String> itemIds) {
		JSONArray items = new JSONArray();

		try {
			int i = 0;
			for (String id : itemIds) {
				JSONObject item = new JSONObject();
				item.put("id", id);
				items.put(i, item);
				++i;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Leaves out "id" when basketId is null and leaves out "item" when itemIds is null or empty.
	 * For example, (null, "Trip", {"x"}) gives {"title":"Trip","item":[{"id":"x"}]}.
	 */
	private static JSONObject buildBasketJson(String basketId, String title, Set<String> itemIds) {
		JSONObject json = new JSONObject();

		try {
			if (basketId != null) {
				json.put("id", basketId);
			}

			json.put("title", title);

			if (itemIds != null && itemIds.size() > 0) {
				json.put("item", toIdItemsJson(itemIds));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	private WebBasketList fetchBasketList() throws SyncFailedException {

		return execute(WebBasketList.class, ApiRequest.get(communityClient.basketUrl()));
	}

	public WebBasket syncBasket(Basket pBasket) throws SyncFailedException {

		WebBasket basket = null;

		// With a web id there are up to three requests, in this order: a rename, a call with
		// getRemovedContentIdsString, and a call with getPendingRemovalsString. Each non-null
		// reply replaces the previous one, so the last reply wins. A modified but blank title
		// sends no rename.
		if (pBasket.hasWebId()) {

			if (pBasket.isTitleModified()) {
				String basketName = pBasket.getTitle();

				if (TextHelper.isNotBlank(basketName)) {
					basket = createBasket(pBasket.getWebId(), basketName);
				}
			}

			String contentIds = pBasket.getRemovedContentIdsString();

			if (TextHelper.isNotBlank(contentIds)) {
				WebBasket basketTmp = updateBasket(pBasket.getWebId(), contentIds);

				if (basketTmp != null) {
					basket = basketTmp;
				}
			}

			String dContentIds = pBasket.getPendingRemovalsString();

			if (TextHelper.isNotBlank(dContentIds)) {
				WebBasket basketTmp = fetchBasket(pBasket.getWebId(), dContentIds);

				if (basketTmp != null) {
					basket = basketTmp;
				}
			}

			if (basket != null) {
				// The result is stamped with the local web id, so callers get that id whatever the
				// reply body held.
				basket.setId(pBasket.getWebId());
			}

		} else {
			// Without a web id, the basket is matched by title, or created with all of its content
			// ids.
			basket = findOrCreateBasket(pBasket.getTitle(), pBasket.getContentIds());
		}

		return basket;
	}

	public WebBasket createBasket(String id, String name) throws SyncFailedException {
		return execute(WebBasket.class, ApiRequest.put(communityClient.basketItemUrl(id), buildBasketJson(id, name, null)));
	}

	public WebBasket findOrCreateBasket(String title, Set<String> contentIds) throws SyncFailedException {

		WebBasket webBasket = null;

		WebBasketList basketList = fetchBasketList();

		// If the list cannot be fetched (null), nothing is created and null is returned. A basket
		// found by title is returned as it is, and contentIds are not sent to it.
		if (basketList != null) {
			webBasket = basketList.getByTitle(title);

			if (webBasket == null) {

				final String basketUrl = communityClient.basketUrl();
				final JSONObject basket = buildBasketJson(null, title, contentIds);

				webBasket = execute(WebBasket.class, ApiRequest.post(basketUrl, basket));
			}
		}

		return webBasket;
	}

	/**
	 * Makes one list request plus one detail request per basket. A SyncFailedException from any
	 * detail request aborts the whole load. Returns null when the list itself is null.
	 */
	public ArrayList<WebBasket> loadBaskets() throws SyncFailedException {

		ArrayList<WebBasket> loadedBaskets = null;

		WebBasketList basketList = fetchBasketList();

		if (basketList != null) {
			loadedBaskets = new ArrayList<>();

			for (WebBasket basket : basketList.getBaskets()) {

				if (basket != null) {
					String basketId = basket.getId();

					// Baskets that are null or have a blank id are skipped. Content ids are
					// replaced only when the detail reply has content.
					if (TextHelper.isNotBlank(basketId)) {
						WebBasket webBasket = getBasket(basketId);

						if (webBasket != null && webBasket.hasContent()) {
							basket.setContentIds(webBasket.getContentIds());
						}

						loadedBaskets.add(basket);
					}
				}
			}

			DebugLog.info(getClass(), loadedBaskets.size() + " baskets loaded");
		}

		return loadedBaskets;
	}

	/**
	 * Never throws. Returns false when no credentials are stored, the response is null, or the
	 * reply is not a success.
	 */
	public boolean basketExists(String basketId) {
		boolean result = false;

		final String basketUrl = communityClient.basketItemUrl(basketId);
		final ApiRequest apiRequest = ApiRequest.delete(basketUrl);

		if (Services.getCommunityPreferences().hasCredentials()) {
			ApiResponse response = this.communityClient.execute(apiRequest);

			if (response != null && response.isSuccess()) {
				result = true;
			}
		}

		return result;
	}

	public WebBasket getBasket(String pBasketId) throws SyncFailedException {
		return execute(WebBasket.class, ApiRequest.get(communityClient.basketItemUrl(pBasketId)));
	}

	public WebBasket updateBasket(String basketId, String contentIds) throws SyncFailedException {
		return execute(WebBasket.class, ApiRequest.put(communityClient.addToBasketUrl(basketId, contentIds), new JSONObject()));
	}

	public WebBasket fetchBasket(String basketId, String contentIds) throws SyncFailedException {
		return execute(WebBasket.class, ApiRequest.get(communityClient.removeFromBasketUrl(basketId, contentIds)));
	}
}
