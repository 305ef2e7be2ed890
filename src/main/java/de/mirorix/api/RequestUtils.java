/*
 * Helpers for building API requests: appending the session's key and language as query parameters,
 * and packing ids into comma-separated batches.
 */
package de.mirorix.api;

import android.net.Uri;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;

import java.util.Collection;
import java.util.Iterator;

public class RequestUtils {

    public static void addAuthParams(Uri.Builder builder) {
        AppConfig settings = AppConfig2.getSessionProvider();

        builder.appendQueryParameter("key", settings.getApiKey());
        builder.appendQueryParameter("lang", settings.resolveLanguage());
    }

    /**
     * Each output string holds up to 100 ids joined by commas; null or empty input gives an empty
     * array.
     */
    public static String[] chunkIds(Collection<String> ids) {
        if (ids == null || ids.size() == 0) return new String[0];

        // Ceiling division: 250 ids give 250 / 100 + 1 = 3 slots, filled with 100, 100 and 50 ids,
        // while 200 ids give exactly 2.
        int length = (ids.size() % 100 == 0) ? ids.size() / 100
                : (ids.size() / 100) + 1;

        String[] result = new String[length];

        Iterator<String> iterator = ids.iterator();
        StringBuilder builder = new StringBuilder();
        int chunk = 0;
        int elementCount = 0;
        String poiId;
        while (iterator.hasNext()) {
            elementCount++;
            poiId = iterator.next();
            builder.append(poiId);

            // A full chunk is stored without a trailing comma, while every other id is followed by
            // one, which the final step trims.
            if (elementCount % 100 == 0) {
                result[chunk] = builder.toString();
                builder = new StringBuilder();
                chunk++;
            } else {
                builder.append(",");
            }
        }

        // drop the trailing comma of the last, incomplete chunk
        if (elementCount % 100 != 0 && builder.length() > 0) {
            result[chunk] = builder.substring(0, builder.length() - 1);
        }

        return result;
    }

}
