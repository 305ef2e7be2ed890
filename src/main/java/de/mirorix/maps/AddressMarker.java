package de.mirorix.maps;

import android.location.Address;

import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.location.AddressUtils;

/**
 * Wrapper class for an address and the marker option to display the address.
 */
public class AddressMarker {

    private Address address;
    private MarkerOptions markerOptions;

    /**
     * Wraps the given address and marker options
     * @param address the address, may be null
     * @param markerOptions the marker options
     */
    public AddressMarker(Address address, MarkerOptions markerOptions) {
        this.address = address;
        this.markerOptions = markerOptions;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    /**
     * Returns an empty string, never null, when there is no address or it has no feature name, so
     * callers can display the result directly.
     */
    public String getAddressName() {
        return address!=null && address.getFeatureName()!=null? AddressUtils.formatAddress(address) : "";
    }
}
