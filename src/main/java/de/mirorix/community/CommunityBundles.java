package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.Services;
import de.mirorix.bundles.LoginData;

/**
 * The state of the community login screens: the login data, first read from the stored
 * (encrypted) credentials in LoginPreferences.
 */
public class CommunityBundles implements Parcelable {
    public static final Parcelable.Creator<CommunityBundles> CREATOR = new CommunityBundlesCreator();

    private LoginData loginData;

    public CommunityBundles() {
        this.loginData = Services.getLoginPreferences().loadLoginData();
    }

    CommunityBundles(Parcel source) {
        this.loginData = source.readParcelable(LoginData.class.getClassLoader());
    }

    public LoginData getLoginData() {
        return loginData;
    }

    /**
     * Keeps the login data without storing it.
     */
    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    /**
     * Keeps the login data and stores it; the credentials are kept only with remember-me.
     */
    public void saveLoginData(LoginData loginData) {
        this.loginData = loginData;
        Services.getLoginPreferences().saveLoginData(loginData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(loginData, 0);
    }
}
