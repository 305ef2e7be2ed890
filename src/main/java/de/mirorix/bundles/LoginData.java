/*
 * Holds login input (username, password, remember-me flag) as a Parcelable. Auto-login is offered
 * only when remember-me is set and both username and password are non-empty.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class: LoginData
 *
 */
public class LoginData implements Parcelable {

    String username;
    String password;
    boolean rememberMe;
    public static final Parcelable.Creator<LoginData> CREATOR = new LoginDataCreator();

    public LoginData() {
        this.rememberMe = true;
        this.username = "";
        this.password = "";
    }

    /**
     * Reads rememberMe first, then username and password, matching writeToParcel.
     */
    LoginData(Parcel source) {
        this.rememberMe = source.readByte() != 0;
        this.username = source.readString();
        this.password = source.readString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Null becomes "" and surrounding whitespace is trimmed, so hasCredentials can call length
        // safely. The password is stored as given.
        this.username = (username != null) ? username.trim() : "";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public boolean hasCredentials() {
        return (username.length() > 0) && (password.length() > 0);
    }

    /**
     * Example: a username of spaces only is trimmed to "", so canAutoLogin is false even with a
     * password.
     */
    public boolean canAutoLogin() {
        return rememberMe && hasCredentials();
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (rememberMe ? 1 : 0));
        dest.writeString(username);
        dest.writeString(password);
    }
}
