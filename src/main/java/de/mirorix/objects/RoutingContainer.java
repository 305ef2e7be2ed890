package de.mirorix.objects;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.routing.RoutingResult;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LocationConverter;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Vector;

@OAModel
public class RoutingContainer {

	@SerializedName("routingItems")
	private Vector<RoutingAddress> mAddresses;
	
	@SerializedName("routingResults")
	private TreeMap<Integer, RoutingResult> mResults;

	/**
	 * Maps an address index to the key of the result that leads to the next address, key = 2 *
	 * index + 1. With 3 addresses, index 0 gives 1 and index 1 gives 3. The last address and
	 * out-of-range indices give -1.
	 */
	private int getKey(int addressIndex) {
		int resultIndex = -1;
		// check for bounds
		if (addressIndex >= 0 && addressIndex < getAddressSize()-1) {
			resultIndex = addressIndex + addressIndex + 1;
		}
		return resultIndex;
	}

	public RoutingAddress getAddress(int index) {
		return mAddresses.get(index);
	}

	public int getAddressSize() {
		return mAddresses.size();
	}

	/**
	 * The last address has no result, because its key is -1.
	 */
	public RoutingResult getResult(int index) {
		return mResults.get(getKey(index));
	}

	public int getResultSize() {
		return mResults.size();
	}
	
	/**
	 * Tries to repair this data container.
	 * <p/>
	 * Each routing address and routing result gains an index which represents the list position.
	 * This method makes sure that:
	 * <ul>
	 *     <li>Missing addresses are restored from the first location of the result's geometry, if possible</li>
	 *     <li>Addresses that can't be restored are removed together with their results</li>
	 *     <li>All indices of the records are as the (modified) list indices</li>
	 * </ul>
	 */
	public void repair() {
		final Vector<RoutingAddress> addresses = new Vector<RoutingAddress>();
		final TreeMap<Integer, RoutingResult> results = new TreeMap<Integer, RoutingResult>();

		// A record of the wrong type is logged and treated as missing, not fatal.
		for (int index = 0; index < getAddressSize(); index++) {
			RoutingAddress routingAddress = null;
			RoutingResult routingResult = null;
			try {
				routingAddress = mAddresses.get(index);
			} catch (ClassCastException e) {
				DebugLog.error(getClass(), e.getMessage());
			}
			try {
				routingResult = mResults.get(getKey(index));
			} catch (ClassCastException e) {
				DebugLog.error(getClass(), e.getMessage());
			}

			// An address without data is rebuilt from the first point of its result's geometry
			// when that geometry has points.
			if (routingAddress == null && routingResult != null) {
				final ArrayList<Location> locations = GeoUtils.parseLocations(routingResult.getGeometryString());
				if (locations.size() > 0) {
					routingAddress = LocationConverter.locationToRoutingAddress(locations.get(0));
				}
			}
			
			if (routingAddress != null) {
				addresses.add(routingAddress);
				if (routingResult != null) {
					// Keys are recomputed from the new list position so results stay paired after
					// addresses are removed.
					results.put(getKey(addresses.size()-1), routingResult);
				}
			}
		}

		// Contents are replaced in place, so the existing collection instances are kept.
		mAddresses.clear();
		mAddresses.addAll(addresses);
		mResults.clear();
		mResults.putAll(results);
	}
}
