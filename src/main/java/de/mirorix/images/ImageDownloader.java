package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import de.mirorix.application.ConnectionHelper;
import de.mirorix.application.MyApplication;
import de.mirorix.views.AvalancheWarningTriangleView;
import de.mirorix.views.RouteGeometryView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Image downloader which configures https and authorization settings for requests and renders local preview images.
 * 
 */
public class ImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader implements HostnameVerifier {
	private Context context;
	/**
	 * Host names parsed from the image URL formats; verify and the Authorization header both
	 * require membership here.
	 */
	private Set<String> allowedHosts;
	private String authToken;

	/**
	 * Creates an {@link ImageDownloader} instance.
	 * 
	 * @param context
	 *            app context.
	 */
	public ImageDownloader(Context context) {
		super(context);

		this.context = context;
		authToken = MyApplication.getBasicAuthHeader();

		allowedHosts = new HashSet<String>();
		allowedHosts.add(Uri.parse(ImageUrlBuilder.GEO_CONTENT_URL_FORMAT).getHost());
		allowedHosts.add(Uri.parse(ImageUrlBuilder.TILE_URL_FORMAT).getHost());
		allowedHosts.add(Uri.parse(ImageUrlBuilder.STATIC_MAP_URL_FORMAT).getHost());
	}

	/**
	 * The Authorization header is added only to https connections to the known image hosts, and
	 * this instance is set as host verifier only for https URLs.
	 */
	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		// The prefix check picks https URLs, and the instanceof check guards the cast.
		if (url.startsWith("https://") && conn instanceof HttpsURLConnection) {
			HttpsURLConnection sslConn = (HttpsURLConnection) conn;
			sslConn.setHostnameVerifier(this);
		}
		// The token is sent only over https and only to the listed hosts, so no other image URL
		// receives it.
		if (authToken != null && url.startsWith("https://") && allowedHosts.contains(Uri.parse(url).getHost())) {
			conn.addRequestProperty("Authorization", authToken);

		}
		ConnectionHelper.applyTlsSocketFactory(context, conn);
		return conn;
	}

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {

        if (imageUri.startsWith("tourPreview://") && extra != null) {
            try {
                String pathPartPolyline = (String) extra;
                String[] res = imageUri.replace("tourPreview://", "").split("/");
                int w = Integer.parseInt(res[2]);
                int h = Integer.parseInt(res[3]);
                int offset = Integer.parseInt(res[4]);

                Bitmap bitmap = RouteGeometryView.renderToBitmap(context, w, h, offset, pathPartPolyline);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bArray = bos.toByteArray();
                // The bitmap is recycled only after its PNG bytes have been copied into the array.
                bitmap.recycle();
                bos.close();
                return new ByteArrayInputStream(bArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageUri.startsWith("avalancheTriangle://")) {
            try {
                String[] res = imageUri.replace("avalancheTriangle://", "").split("/");
                int w = Integer.parseInt(res[0]);
                int h = Integer.parseInt(res[1]);
                int[] levels = (res.length > 3) ? new int[]{Integer.parseInt(res[2]), Integer.parseInt(res[3])} : new int[]{Integer.parseInt(res[2])};

                Bitmap bitmap = AvalancheWarningTriangleView.renderToBitmap(context, w, h, levels);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bArray = bos.toByteArray();
                bitmap.recycle();
                bos.close();
                return new ByteArrayInputStream(bArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when rendering threw, or when a tourPreview URI arrives without extra.
        return super.getStreamFromOtherSource(imageUri, extra);
    }

	/**
	 * Hostname verifier which accepts only the hosts of the known image URLs.
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Exact, case-sensitive lookup; the SSL session is then checked by the default verifier.
		return allowedHosts.contains(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
