/*
 * Wraps an Android Address with an update flag that starts out false and changes only through
 * setNeedsUpdate. convertAddress builds such a wrapper from any Address by copying its fields one
 * by one into a new instance created with the device's default locale. JSON reading and writing
 * are handled by RoutingAddressTypeAdapter through the class annotation.
 */
package de.mirorix.objects;

import android.location.Address;

import com.google.gson.annotations.JsonAdapter;

import de.mirorix.framework.OAModel;

import java.util.Locale;

/**
 * Extends the {@link Address} class only by a flag that tells
 * if this address needs an update or not.
 */
@OAModel
@JsonAdapter(RoutingAddressTypeAdapter.class)
public class RoutingAddress extends Address {

	/**
	 * Set to false by the constructor, so converted addresses never need an update until a caller
	 * says so.
	 */
	private boolean mNeedsUpdate;
	
	public RoutingAddress(Locale locale) {
		super(locale);
		mNeedsUpdate = false;
	}

	public static RoutingAddress convertAddress (Address address){
		RoutingAddress routingAddress = new RoutingAddress(Locale.getDefault());
		routingAddress.setAddressLine(0, address.getAddressLine(0));
		
		routingAddress.setAdminArea(address.getAdminArea());
		routingAddress.setCountryCode(address.getCountryCode());
		
		routingAddress.setCountryName(address.getCountryName());
		routingAddress.setExtras(address.getExtras());
		routingAddress.setFeatureName(address.getFeatureName());
		routingAddress.setLatitude(address.getLatitude());
		routingAddress.setLocality(address.getLocality());
		routingAddress.setLongitude(address.getLongitude());
		routingAddress.setPhone(address.getPhone());
		routingAddress.setPostalCode(address.getPostalCode());
		routingAddress.setPremises(address.getPremises());
		routingAddress.setSubAdminArea(address.getSubAdminArea());
		routingAddress.setSubLocality(address.getSubLocality());
		routingAddress.setSubThoroughfare(address.getSubThoroughfare());
		routingAddress.setThoroughfare(address.getThoroughfare());
		routingAddress.setUrl(address.getUrl());
		return routingAddress;
	}
	
	public boolean needsUpdate(){
		return mNeedsUpdate;
	}
	
	public void setNeedsUpdate(boolean needsUpdate){
		mNeedsUpdate = needsUpdate;
	}
	
}
