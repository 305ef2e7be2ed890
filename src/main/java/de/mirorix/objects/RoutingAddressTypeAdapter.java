/*
 * Converts a RoutingAddress to a flat JSON object and back with Gson's streaming reader and
 * writer. write puts out the coordinates only when set, every address line in index order, each
 * non-null text field under a fixed name, the String extras and the update flag. read accepts
 * these names in any order and calls the matching setter. Null values and unknown names are
 * skipped, and a null address maps to JSON null and back.
 */
package de.mirorix.objects;

import android.os.Bundle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

/**
 * Stores a RoutingAddress (a waypoint of a planned route) by its address values, so Gson never
 * reflects into the framework's Address class (its Bundle and Parcel internals are no data).
 * String extras such as "poiId" are kept; a missing latitude or longitude stays unset.
 */
final class RoutingAddressTypeAdapter extends TypeAdapter<RoutingAddress> {

	@Override
	public void write(JsonWriter out, RoutingAddress address) throws IOException {
		// A null address becomes JSON null, which read turns back into null.
		if (address == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		// Coordinates are written only when set, so a reread address has them unset too instead of
		// at 0.
		if (address.hasLatitude()) {
			out.name("latitude").value(address.getLatitude());
		}
		if (address.hasLongitude()) {
			out.name("longitude").value(address.getLongitude());
		}
		out.name("addressLines").beginArray();
		// The bound is inclusive because getMaxAddressLineIndex is the highest index; with no
		// lines it is -1 and the array is written empty.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			out.value(address.getAddressLine(i));
		}
		out.endArray();
		writeText(out, "featureName", address.getFeatureName());
		writeText(out, "adminArea", address.getAdminArea());
		writeText(out, "subAdminArea", address.getSubAdminArea());
		writeText(out, "locality", address.getLocality());
		writeText(out, "subLocality", address.getSubLocality());
		writeText(out, "thoroughfare", address.getThoroughfare());
		writeText(out, "subThoroughfare", address.getSubThoroughfare());
		writeText(out, "premises", address.getPremises());
		writeText(out, "postalCode", address.getPostalCode());
		writeText(out, "countryCode", address.getCountryCode());
		writeText(out, "countryName", address.getCountryName());
		writeText(out, "phone", address.getPhone());
		writeText(out, "url", address.getUrl());
		final Bundle extras = address.getExtras();
		if (extras != null) {
			out.name("extras").beginObject();
			// Only String values are written; extras of other types are dropped and do not survive
			// a round trip.
			for (String key : extras.keySet()) {
				final Object value = extras.get(key);
				if (value instanceof String) {
					out.name(key).value((String) value);
				}
			}
			out.endObject();
		}
		out.name("needsUpdate").value(address.needsUpdate());
		out.endObject();
	}

	/**
	 * A null value leaves the name out entirely, so read never calls that field's setter.
	 */
	private static void writeText(JsonWriter out, String name, String value) throws IOException {
		if (value != null) {
			out.name(name).value(value);
		}
	}

	@Override
	public RoutingAddress read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		// The JSON holds no locale, so a reread address takes the device's current default locale.
		final RoutingAddress address = new RoutingAddress(Locale.getDefault());
		in.beginObject();
		while (in.hasNext()) {
			final String name = in.nextName();
			// A null under any name is consumed and ignored, leaving that field at its default.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				continue;
			}
			switch (name) {
			case "latitude":
				address.setLatitude(in.nextDouble());
				break;
			case "longitude":
				address.setLongitude(in.nextDouble());
				break;
			case "addressLines":
				in.beginArray();
				for (int i = 0; in.hasNext(); i++) {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
					} else {
						address.setAddressLine(i, in.nextString());
					}
				}
				in.endArray();
				break;
			case "featureName":
				address.setFeatureName(in.nextString());
				break;
			case "adminArea":
				address.setAdminArea(in.nextString());
				break;
			case "subAdminArea":
				address.setSubAdminArea(in.nextString());
				break;
			case "locality":
				address.setLocality(in.nextString());
				break;
			case "subLocality":
				address.setSubLocality(in.nextString());
				break;
			case "thoroughfare":
				address.setThoroughfare(in.nextString());
				break;
			case "subThoroughfare":
				address.setSubThoroughfare(in.nextString());
				break;
			case "premises":
				address.setPremises(in.nextString());
				break;
			case "postalCode":
				address.setPostalCode(in.nextString());
				break;
			case "countryCode":
				address.setCountryCode(in.nextString());
				break;
			case "countryName":
				address.setCountryName(in.nextString());
				break;
			case "phone":
				address.setPhone(in.nextString());
				break;
			case "url":
				address.setUrl(in.nextString());
				break;
			case "extras":
				final Bundle extras = new Bundle();
				in.beginObject();
				while (in.hasNext()) {
					final String key = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
					} else {
						extras.putString(key, in.nextString());
					}
				}
				in.endObject();
				// An empty extras object still sets an empty Bundle, while a missing "extras" name
				// leaves the extras unset.
				address.setExtras(extras);
				break;
			case "needsUpdate":
				address.setNeedsUpdate(in.nextBoolean());
				break;
			default:
				// Unknown names are skipped with their whole value, so JSON with additional fields
				// still reads.
				in.skipValue();
				break;
			}
		}
		in.endObject();
		return address;
	}
}
