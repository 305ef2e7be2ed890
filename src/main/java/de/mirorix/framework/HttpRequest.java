/*
 * Wraps HttpURLConnection in a chained request. Each verb method opens a new connection into the
 * shared connection field. postJson, putJson and postBody also write the body right away. After
 * that, execute reads the body as text and disconnects, while openStream, getResponseCode and
 * getHeader read from the open connection. Failures are printed and turned into null, false or
 * status 500 rather than thrown.
 */
package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ConnectionHelper;
import de.mirorix.application.MyApplication;
import de.mirorix.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fluent request. Headers are copied into the connection when get/post/put/delete opens it, so
 * header() must come first. If opening fails, connection is null, and every later call treats the
 * request as failed.
 */
public class HttpRequest {
    private Context context;
    /**
     * Headers stay in this map for the life of the instance, so a later request on the same object
     * sends them again.
     */
    private Map<String, String> headers;
    private HttpURLConnection connection;
    /**
     * Set only by readResponse. It is null when no connection exists or both streams fail.
     */
    private String responseBody;

    public HttpRequest(Context context) {
        this.context = context;
        headers = new HashMap<>();
    }

    /**
     * Copies stored headers and skips any null name or value. Defaults for Accept and User-Agent
     * are added only when the caller gave none; the check is case-sensitive, so "accept" would not
     * suppress the default. Returns null on any IOException, including a malformed URL.
     */
    private HttpURLConnection openConnection(Context context, String urlString, String method) {
        HttpURLConnection connection;
        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                String key = headerEntry.getKey();
                String value = headerEntry.getValue();
                if (key != null && value != null) {
                    connection.addRequestProperty(key, value);
                }
            }
            if (!headers.containsKey("Accept")) {
                connection.addRequestProperty("Accept", "application/json");
            }
            if (!headers.containsKey("User-Agent")) {
                connection.addRequestProperty("User-Agent", ApiCache.getInstance(context).getAppKey());
            }
            if (method != null) {
                connection.setRequestMethod(method);
            }
            // Basic auth is added only when a testing login is configured and the URL targets the
            // testing host.
            if (AppConfig2.getTestingLogin() != null && urlString.contains("testing.tours-portal.example")) {
                connection.addRequestProperty("Authorization", MyApplication.getBasicAuthHeader());
            }
            ConnectionHelper.applyTlsSocketFactory(context, connection);
        } catch (IOException ex) {
            ex.printStackTrace();
            connection = null;
        }
        return connection;
    }

    /**
     * Content-Type has to be set here because request properties can no longer be changed once
     * writeBody opens the output stream.
     */
    private boolean writeJson(JSONObject json) {
        if (connection == null) {
            return false;
        }
        connection.addRequestProperty("Content-Type", "application/json");
        return writeBody(json.toString());
    }

    /**
     * getInputStream throws for error statuses such as 404, so the error stream is read instead.
     * That way the server's error body is still returned.
     */
    private void readResponse() {
        if (connection == null) {
            responseBody = null;
            return;
        }
        try {
            responseBody = StreamUtils.readText(connection.getInputStream());
        } catch (IOException ex1) {
            ex1.printStackTrace();
            try {
                responseBody = StreamUtils.readText(connection.getErrorStream());
            } catch (IOException ex2) {
                ex2.printStackTrace();
                responseBody = null;
            }
        }
    }

    /**
     * The fixed streaming length is the byte count, not the char count. For example, "ü" is one
     * char but two UTF-8 bytes. It must be set before getOutputStream is called.
     */
    @SuppressLint("NewApi")
    private boolean writeBody(String content) {
        if (connection == null) {
            return false;
        }
        boolean success = true;
        try {
            connection.setDoOutput(true);
            byte[] bytes;
            // StandardCharsets exists only from API 19, so older devices use the charset name.
            // That is the reason for the lint suppression.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                bytes = content.getBytes("UTF-8");
            } else {
                bytes = content.getBytes(StandardCharsets.UTF_8);
            }
            connection.setFixedLengthStreamingMode(bytes.length);
            final BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    public HttpRequest get(String urlString) {
        connection = openConnection(context, urlString, "GET");
        return this;
    }

    public HttpRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest postJson(String urlString, JSONObject json) {
        connection = openConnection(context, urlString, "POST");
        writeJson(json);
        return this;
    }

    /**
     * Disconnects after reading, so the connection cannot be reused after this call.
     */
    public String execute() {
        readResponse();
        disconnect();
        return responseBody;
    }

    public HttpRequest post(String urlString) {
        connection = openConnection(context, urlString, "POST");
        return this;
    }

    public HttpRequest postBody(String urlString, String content) {
        connection = openConnection(context, urlString, "POST");
        writeBody(content);
        return this;
    }

    public HttpRequest putJson(String urlString, JSONObject json) {
        connection = openConnection(context, urlString, "PUT");
        writeJson(json);
        return this;
    }

    /**
     * Does not disconnect; the caller gets the stream wrapped together with this request. Returns
     * null when no connection exists or the stream cannot be opened.
     */
    public InputStream openStream() {
        if (connection == null) {
            return null;
        }
        try {
            final InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                return new ReleasingInputStream(this, this, inputStream);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reports 500 both when no connection exists and when reading the status throws. A local
     * failure therefore looks the same as a server 500.
     */
    public int getResponseCode() {
        if (connection == null) {
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        int code;
        try {
            code = connection.getResponseCode();
        } catch (IOException ex) {
            ex.printStackTrace();
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        return code;
    }

    public HttpRequest put(String urlString) {
        connection = openConnection(context, urlString, "PUT");
        return this;
    }

    public HttpRequest delete(String urlString) {
        connection = openConnection(context, urlString, "DELETE");
        return this;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public String getHeader(String name) {
        return connection != null ? connection.getHeaderField(name) : null;
    }
}
