/*
 * Hosts the report flow for sign errors. onCreate shows a custom HTML intro when that media asset
 * exists and the standard first fragment otherwise, and onBack switches to the main fragment.
 * sendReport builds an email from the fixed intro text, the user's message, the current
 * coordinates and any photo URIs, then opens a chooser. The activity finishes when the chooser
 * returns under request code 3.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.Image;
import de.mirorix.location.LocationTracker;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;

/**
 * container for reporting sign errors
 */
public class ShortcomingsDetectiveActivity extends SingleFragmentActivity implements ShortcomingsActionListener {

	/*
	 * construct location info block for emails (textual and link format),
	 * using best currently active location 
	 */
	private String buildCoordinatesText() {
		
		Location location = LocationTracker.getInstance().getLocation();
		
        String encoded = "";
        
        // Without a location the block is empty, so the email text ends right after the message.
        if(location == null) {
        	return encoded;
        }       
            
        encoded += "\n\n\n";
        encoded += getResources().getString(R.string.Koordinaten);
    	encoded += "\n\n";
    	encoded += location.getLatitude();
    	encoded += ",";
    	encoded += location.getLongitude();
    	encoded += "\n\nhttp://maps.google.com/maps?q=";
    	encoded += location.getLatitude();
    	encoded += ",";
    	encoded += location.getLongitude();
    	// The char '+' joins the String as text, giving "+(Wegpunkt_1)&z=16&ll=". For 52.5, 7.3
    	// the block holds the label, "52.5,7.3", and a maps link carrying those coordinates as q
    	// and ll with z=16 and t=h.
    	encoded += '+'+"(Wegpunkt_1)&z=16&ll=";
    	encoded += location.getLatitude();
    	encoded += ",";
    	encoded += location.getLongitude();
    	encoded += "&t=h"; 

        return encoded;
	} 

	@Override
	public void sendReport(String message, ArrayList<Image> photos) {
        
		// ACTION_SEND_MULTIPLE with the read-URI grant lets the chosen mail app open the attached
		// photo URIs.
		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.sign_error_email_address) });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.sign_error_email_subject));
		i.putExtra(android.content.Intent.EXTRA_TEXT, MyApplication.getResourceString(R.string.sign_error_email_text) + "\n\n" + message + buildCoordinatesText());
		i.setType("message/rfc822");
		// Images without a URI are skipped, so the stream list can be empty even when photos were
		// passed.
		if (photos.size() >= 1){
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (Image image:photos){
				if (image.hasUri()){
					uris.add(image.getUri());
				}
			}
			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
        // onActivityResult matches request code 3 and finishes whatever the result code.
        startActivityForResult(Intent.createChooser(i, getString(R.string.Nachricht_senden_via)),3);	
	}
	
	@Override
	public void onBack() {
		Fragment fragment;
		Bundle bundle = new Bundle();
		// The related object title is passed on only if the launching intent carried it.
		if (getIntent().hasExtra("relatedObjectTitle")){
			bundle.putString("relatedObjectTitle",getIntent().getStringExtra("relatedObjectTitle"));
		}
		fragment = new ShortcomingsMainFragment();
		fragment.setArguments(bundle);
		replaceFragment(fragment);
	}
	

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
		case 3:
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String headerText = getIntent().getStringExtra("headerText");
		setToolbarTitle(headerText);
		// Fragments are created only on a fresh start. After recreation the fragment the system
		// restored is kept rather than stacking a new one.
		if (savedInstanceState == null){
			Fragment fragment;
			Bundle args = new Bundle();
			String customIntro = AssetUtils.findMediaPath(this, "sign_error_intro.html");
			if (customIntro != null){
				DebugLog.debug(getClass(), "opening custom intro for sign error report");
				fragment = new ShortcomingsWebFragment();
				args.putString("shortcomings_url", customIntro);
			}else{
				DebugLog.debug(getClass(), "opening standard intro for sign error report");
				fragment = new ShortcomingsFirstFragment();
				args.putString("headerText", headerText);
			}
			fragment.setArguments(args);
			replaceFragment(fragment);
		}
	}
}
