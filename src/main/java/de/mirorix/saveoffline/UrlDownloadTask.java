/*
 * Worker that downloads each queued media URL over HttpURLConnection, after
 * ConnectionHelper.applyTlsSocketFactory has configured the connection. It copies the response
 * body into a file in offline storage named by the owner's encodeUrl form of the original URL. Any
 * failure is printed and the item is skipped, and the connection is disconnected in every case
 * once it has been opened.
 */
package de.mirorix.saveoffline;

import de.mirorix.application.ConnectionHelper;
import de.mirorix.util.StreamUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;

class UrlDownloadTask extends WorkerPool<String, Void> {
    final OoiOfflineJob owner;

    UrlDownloadTask(OoiOfflineJob owner, Queue<String> queue) {
        super(queue);
        this.owner = owner;
    }

    @Override
    protected Void processItem(String urlString) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString.replace(" ", "%20"));
            connection = (HttpURLConnection) url.openConnection();

            ConnectionHelper.applyTlsSocketFactory(owner.context, connection);

            InputStream input = connection.getInputStream();
            try {
                FileOutputStream fos = owner.openOutputFile(owner.encodeUrl(urlString));
                try {
                    StreamUtils.copy(input, fos);
                } finally {
                    fos.close();
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
