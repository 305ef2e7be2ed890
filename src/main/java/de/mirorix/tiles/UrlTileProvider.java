/*
 * Builds a tile's URL by filling a format template with a server number, the zoom and the tile
 * coordinates.
 */
package de.mirorix.tiles;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlTileProvider extends WebTileProvider {
    private String urlTemplate;

    public UrlTileProvider(final String urlTemplate) {
        super(256);
        this.urlTemplate = urlTemplate;
    }

    @Override
    public URL getTileUrl(final int x, final int y, final int z) {
        URL result = null;

        try {
            // Spreads requests over four server numbers: for non-negative coordinates (x+y)%4 lies
            // in 0 to 3, so x=5 and y=6 give 3. The template receives server, zoom, x and y in
            // that order.
            int serverNum = (x + y) % 4;
            result = new URL(String.format(urlTemplate, serverNum, z, x, y));
        } catch (MalformedURLException me) {
            /* result stays null */
        }

        // Stays null when the filled template is not a valid URL.
        return result;
    }
}
