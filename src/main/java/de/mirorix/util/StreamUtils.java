/*
 * Helpers for moving bytes and text between streams: raw copying, UTF-8 readers and writers that
 * pick the charset API by platform level, null-tolerant closing, and reading a whole stream as
 * text. Only closeQuietly closes the stream it is given.
 */
package de.mirorix.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public abstract class StreamUtils {

	public static long copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8192-byte chunks until read returns -1. The byte total is returned as a long,
		// so counts beyond int range are kept.
		byte[] buf = new byte[8192];
		long totalRead = 0L;
		while (true) {
			int read = in.read(buf);
			if (read == -1) {
				break;
			}
			totalRead += read;
			out.write(buf, 0, read);
		}
		return totalRead;
	}

    @SuppressLint("NewApi")
    public static InputStreamReader utf8Reader(InputStream inputStream) {
        InputStreamReader result;
        // StandardCharsets exists only from KitKat on, hence the lint suppression. Older platforms
        // name the charset as a string and get null back if it is unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                result = new InputStreamReader(inputStream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static OutputStreamWriter utf8Writer(OutputStream outputStream) {
        OutputStreamWriter result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                result = new OutputStreamWriter(outputStream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        }
        return result;
    }

	/**
	 * Null is accepted, and close failures are only printed, never rethrown.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String readText(InputStream inputStream) throws IOException {
		String result = null;
		// A null stream yields null rather than an empty string.
		if (inputStream != null) {
			BufferedReader r = new BufferedReader(utf8Reader(inputStream));
			// available() only sets the builder's initial capacity; it does not limit how much is
			// read.
			StringBuilder total = new StringBuilder(inputStream.available());
			String line;
			while ((line = r.readLine()) != null) {
				// readLine strips line terminators and none are added back, so "a\nb" reads as
				// "ab".
				total.append(line);
			}
			result = total.toString();
		}
		return result;
	}
}
