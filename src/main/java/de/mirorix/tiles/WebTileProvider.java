package de.mirorix.tiles;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.HttpRequest;
import de.mirorix.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * TileProvider which fetches the tile images from the web.
 */
public abstract class WebTileProvider implements TileProvider {

    private int tileSize;
    private String userAgent;
    private String referer;

    /**
     * Creates a new URL tile provider. The URL of the requested tile is determined by
     * the abstract method 'getTileUrl' which must be overridden in subclasses.
     *
     * @param tileSize the exact height / width of the tile images in pixels
     */
    protected WebTileProvider(int tileSize) {
        this.tileSize = tileSize;
        // User-Agent and Referer values are read once here and reused for every tile request.
        ApiCache c = ApiCache.getInstance(MyApplication.getAppContext());
        userAgent = c.getAppKey();
        referer = de.mirorix.application.AppConfig2.getSessionProvider().getUriScheme();
    }

    /**
     * Calculates the tile image URL in dependency of the given x, y coordinates and
     * the zoom level.
     *
     * @param x the x-tile coordinate
     * @param y the y-tile coordinate
     * @param zoom the zoom level
     * @return the url of the given tile image
     */
    public abstract URL getTileUrl(int x, int y, int zoom);

    /**
     * Returns null on any exception, including a null URL from getTileUrl; the failure is only
     * printed.
     */
    @Override
    public final Tile getTile(int x, int y, int zoom) {
        Tile tile = null;
        try {
            InputStream is;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            HttpRequest request = new HttpRequest(MyApplication.getAppContext());

            request.header("Referer", referer);
            request.header("User-Agent", userAgent);
            request.header("Accept", null);
            URL url = getTileUrl(x, y, zoom);
            request.get(url.toString());

            is = request.openStream();
            try {
                byte[] buffer = new byte[8192];
                int bytesRead;
                // Copies the body in 8192-byte chunks until read returns zero or -1.
                while((bytesRead = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                }
            } finally {
                is.close();
            }
            byte[] imgData = bos.toByteArray();
            // An empty body still yields a Tile with zero bytes of data.
            tile = imgData != null ? new Tile(tileSize, tileSize, imgData) : null;
            bos.close();
            DebugLog.error(this.getClass(), "Tile loaded with custom url tileprovider");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tile;
    }
}
