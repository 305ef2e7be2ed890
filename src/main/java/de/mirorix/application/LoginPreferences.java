/*
 * Saves and restores community login credentials in the shared preferences store. Both the key
 * names and the values pass through CryptoHelper, so neither is stored as written. saveLoginData
 * writes the remember-me flag and then either stores or removes the credentials, all in one editor
 * commit. loadLoginData reverses the encryption. Crypto exceptions are printed and swallowed in
 * both methods.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;
import com.drasator.common.PrefsEditor;

import de.mirorix.bundles.LoginData;
import de.mirorix.util.CryptoHelper;

public class LoginPreferences extends BasePrefs {

    public LoginPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public void saveLoginData(LoginData loginData) {
        PrefsEditor editor = getPrefs().edit();
        // The flag is written before the crypto block runs, so it is committed even if encryption
        // fails partway through.
        editor.putBoolean("keepLoginData", loginData.isRememberMe());

        try {
            CryptoHelper crypto = CryptoHelper.getInstance();
            if (loginData.isRememberMe()) {
                editor.putString(crypto.encrypt("communityUserName"), crypto.encrypt(loginData.getUsername()));
                editor.putString(crypto.encrypt("communityPassword"), crypto.encrypt(loginData.getPassword()));
            } else {
                editor.remove(crypto.encrypt("communityUserName"));
                editor.remove(crypto.encrypt("communityPassword"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Commit runs even after a caught exception, so any entries put before the failure are
        // kept.
        editor.commit();
    }

    public LoginData loadLoginData() {
        LoginData loginData = new LoginData();

        try {
            CryptoHelper crypto = CryptoHelper.getInstance();
            // Encrypting the key name again only finds the stored entry if encrypt returns the
            // same output for the same input. The remember-me flag is not consulted here. If
            // decryption throws, the remaining fields keep their LoginData defaults.
            loginData.setUsername(crypto.decrypt(getString(crypto.encrypt("communityUserName"), "")));
            loginData.setPassword(crypto.decrypt(getString(crypto.encrypt("communityPassword"), "")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return loginData;
    }
}
