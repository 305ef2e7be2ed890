package a.a.a.b;

import com.google.zxing.Result;

/**
 * Stand-in for the barcode scanner library's result handler (the first commit used an obfuscated copy of a
 * camera scanner view library that cannot be had). Receives one decoded barcode per start/resume of the
 * scanner view {@link a_2}; called on the UI thread.
 */
public interface c_2 {

    /** handles one decoded barcode */
    void a(Result result);
}
