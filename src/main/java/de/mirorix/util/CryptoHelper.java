package de.mirorix.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import de.mirorix.application.MyApplication;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app keeps on the device (offline tile blobs, remembered login data and its
 * preference keys) with AES under a key derived from the app package and the device id, and
 * encodes/decodes text for use inside an app URL.
 * <p>
 * Encryption is deterministic (fixed IV per device), because LoginPreferences finds its entries by
 * encrypting the key names again.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static CryptoHelper instance;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private CryptoHelper(Context context) throws GeneralSecurityException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "/" + (deviceId != null ? deviceId : "");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
    }

    /**
     * Throws when the cipher is not available on the device; callers catch that.
     */
    public static synchronized CryptoHelper getInstance() throws GeneralSecurityException {
        if (instance == null) {
            instance = new CryptoHelper(MyApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Returns null when the data cannot be encrypted.
     */
    public byte[] encrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            DebugLog.error(getClass(), "encrypt: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the data was not encrypted with this key.
     */
    public byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            DebugLog.error(getClass(), "decrypt: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encrypts the UTF-8 text and returns it Base64 encoded (URL safe, no line breaks).
     */
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] encrypted = encrypt(text.getBytes(StandardCharsets.UTF_8));
        return encrypted != null ? Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP) : null;
    }

    /**
     * Reverses {@link #encrypt(String)}; an empty text stays empty. Throws IllegalArgumentException
     * when the text is no encrypted value.
     */
    public String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        byte[] decrypted = decrypt(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP));
        if (decrypted == null) {
            throw new IllegalArgumentException("not an encrypted value");
        }
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * Encodes a text as one URL path/query segment (UTF-8, spaces as %20).
     */
    public String encode(String text) throws java.io.UnsupportedEncodingException {
        return text == null ? "" : URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    /**
     * Decodes a segment written by {@link #encode(String)}.
     */
    public String decode(String text) throws java.io.UnsupportedEncodingException {
        return text == null ? "" : URLDecoder.decode(text, "UTF-8");
    }
}
