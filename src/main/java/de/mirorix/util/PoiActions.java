/*
 * Static helpers that decide which actions a detailed tour or POI offers and launch them through
 * intents: route planning, map directions, navigation, dialing, e-mail and adding a contact. The
 * boolean checks guard the matching launch methods. navigateWithMaps reads the current device
 * location directly, so callers use canNavigateTo first. Phone and fax numbers are reduced to
 * digits, with '+' turned into "00", before they are handed to other apps.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.widget.Toast;

import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.Address;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;

public abstract class PoiActions {

	public static boolean canPlanRoute(Activity activity, DetailedTourOrPoi poi) {
		// Route planning is refused for POIs without an id, for geogames and POIs linked to a
		// geogame, and while already inside TourPlanningTabActivity.
		return poi.getId() != null && !poi.is(OoiType.GEOGAME) && poi.getGeoGameId() == null && poi.getGeoGame() == null
		        && (!(activity instanceof TourPlanningTabActivity));
	}

	public static boolean canNavigateTo(DetailedTourOrPoi poi) {
		return LocationTracker.getInstance().hasLocation() && poi.hasGeolocation();
	}

	public static void navigateWithMaps(Activity activity, DetailedTourOrPoi poi) {
		Location myLoc = LocationTracker.getInstance().getLocation();

		// saddr is the device's latitude,longitude and daddr is the POI's navigation location. The
		// chooser lets the user pick which app handles the URL.
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&saddr="
		        + myLoc.getLatitude() + "," + myLoc.getLongitude() + "&daddr=" + poi.getLocationForNavigation()));
		activity.startActivity(Intent.createChooser(i, activity.getString(R.string.Anfahrt_planen_mit___)));

	}

	public static boolean hasGeolocation(DetailedTourOrPoi poi) {
		return poi.hasGeolocation();
	}

	public static void startNavigation(Activity activity, DetailedTourOrPoi poi) {
		try {
			// If no installed app handles the google.navigation URI, a toast is shown instead of a
			// crash.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="
			        + poi.getLocationForNavigation())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.Google_Navigation_konnte_nicht_gefunden_werden_auf_ihrem_Geraet_,
			        Toast.LENGTH_LONG).show();
		}
	}

	public static boolean hasPhone(DetailedTourOrPoi poi) {
		// A phone value of just "/" counts as no number.
		return poi.getPhone() != null && !poi.getPhone().equals("/");
	}

	public static void dialPhone(Activity activity, DetailedTourOrPoi poi) {
		StringBuffer phone = new StringBuffer("");
		String phoneString = poi.getPhone();
		if (phoneString != null) {

			// Keeps the digits, turns each '+' into "00" and drops everything else. For example,
			// "+49 (0)5931/123" becomes "004905931123".
			for (int i = 0; i < phoneString.length(); i++) {
				if (phoneString.charAt(i) == '+') {
					phone.append("00");
				}
				if (Character.isDigit(phoneString.charAt(i))) {
					phone.append(phoneString.charAt(i));
				}
			}

			Uri uri = Uri.parse("tel: " + phone.toString());
			activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
		}
	}

	public static boolean hasEmail(DetailedTourOrPoi poi) {
		return poi.getEmail() != null;
	}

	/**
	 * Only the recipient is filled in; subject and body stay empty.
	 */
	public static void sendEmail(Activity activity, DetailedTourOrPoi poi) {
		String email = poi.getEmail();
		if (email != null) {
			Intent eMailIntent = new Intent(Intent.ACTION_SEND);
			eMailIntent.setType("plain/text");
			eMailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			activity.startActivity(Intent.createChooser(eMailIntent, activity.getString(R.string.E_mail_schreiben_mit___)));
		}
	}

	public static boolean hasContactInfo(DetailedTourOrPoi poi) {
		// Unlike hasPhone, a phone value of "/" still counts as contact info here.
		return poi.getPhone() != null || poi.getEmail() != null || poi.getFax() != null || poi.getAddress() != null;
	}

	public static void addToContacts(Activity activity, DetailedTourOrPoi poi) {
		String name = poi.getTitle();
		StringBuffer phone = new StringBuffer();
		String phoneWithSlash = poi.getPhone();
		// The raw number, slash included, is kept for the fax area-code rule below. It becomes ""
		// when absent so that contains() there cannot hit null.
		if (phoneWithSlash != null && !phoneWithSlash.equals("/")) {
			for (int i = 0; i < phoneWithSlash.length(); i++) {
				if (phoneWithSlash.charAt(i) == '+') {
					phone.append("00");
				}
				if (Character.isDigit(phoneWithSlash.charAt(i))) {
					phone.append(phoneWithSlash.charAt(i));
				}
			}
		} else {
			phoneWithSlash = "";
		}

		StringBuffer fax = new StringBuffer("");
		String faxString = poi.getFax();
		if (faxString != null && !faxString.equals("/")) {
			// a fax number starting with "/" takes the area code of the phone number
			if (faxString.startsWith("/") && phoneWithSlash.contains("/")) {
				// With phone "05931/123" and fax "/456", this gives "05931/456", which the loop
				// below turns into "05931456".
				faxString = phoneWithSlash.substring(0, phoneWithSlash.indexOf('/')) + faxString;
			}
			for (int i = 0; i < faxString.length(); i++) {
				if (faxString.charAt(i) == '+') {
					fax.append("00");
				}
				if (Character.isDigit(faxString.charAt(i))) {
					fax.append(faxString.charAt(i));
				}
			}
		}
		String eMail = poi.getEmail();

		// Builds "street number zip city", skipping any part that is null or empty. For example,
		// street "Hauptstr", no number, zip "49716" and no city give "Hauptstr 49716 ", and the
		// trim drops the trailing space.
		String street = new String();
		Address address = poi.getAddress();
		if (address != null) {
			String streetName = address.getStreet();
			String city = address.getTown();
			String zipCode = address.getZipCode();

			if (streetName != null && streetName.length() > 0) {
				String streetNumber = address.getHouseNumber();
				if (streetNumber != null && streetNumber.length() > 0) {
					street = street.concat(streetName + " " + streetNumber + " ");
				} else {
					street = street.concat(streetName + " ");
				}
			}
			if (zipCode != null && zipCode.length() > 0) {
				street = street.concat(zipCode + " ");
			}
			if (city != null && city.length() > 0) {
				street = street.concat(city);
			}
		}
		street = street.trim();

		// The title is always set, even when null. Phone, fax, postal address and e-mail are added
		// only when non-empty. They are typed as work entries, with the fax in the secondary phone
		// slot.
		Intent i = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		i.putExtra(Contacts.Intents.Insert.NAME, name);
		if (phone.length() > 0) {
			i.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
			i.putExtra(Contacts.Intents.Insert.PHONE, phone.toString());
		}
		if (fax.length() > 0) {
			i.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, Contacts.PhonesColumns.TYPE_FAX_WORK);
			i.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE, fax.toString());
		}
		if (street.length() > 0) {
			i.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			i.putExtra(Contacts.Intents.Insert.POSTAL, street);
		}
		if (eMail != null && eMail.length() > 0) {
			i.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			i.putExtra(Contacts.Intents.Insert.EMAIL, eMail);
		}
		activity.startActivity(i);
	}
}
