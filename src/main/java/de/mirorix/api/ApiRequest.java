/*
 * Describes one HTTP call to the API as a method, a relative path and an optional JSON body, built
 * only through the get, put, delete and post factories. send joins the path onto a base URL and
 * hands it to execute. execute issues the matching HttpRequest call and wraps that request in an
 * ApiResponse. No field changes after construction, so one request can be sent against several
 * bases.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.framework.HttpMethod;
import de.mirorix.framework.HttpRequest;
import de.mirorix.util.DebugLog;

import org.json.JSONObject;

public class ApiRequest {

    private HttpMethod method;
    private String path;
    /**
     * Null for get and delete, and for put or post when the caller passes null; execute then sends
     * those requests without a body.
     */
    private JSONObject content;

    private ApiRequest(final HttpMethod method, final String path) {
        this.method = method;
        this.path = path;
    }

    private ApiRequest(final HttpMethod method, final String path, final JSONObject content) {
        this(method, path);
        this.content = content;
    }

    public static ApiRequest get(final String path) {
        return new ApiRequest(HttpMethod.GET, path);
    }

    public static ApiRequest put(final String path, final JSONObject content) {
        return new ApiRequest(HttpMethod.PUT, path, content);
    }

    public static ApiRequest delete(final String path) {
        return new ApiRequest(HttpMethod.DELETE, path);
    }

    public static ApiRequest post(final String path, final JSONObject content) {
        return new ApiRequest(HttpMethod.POST, path, content);
    }

    /**
     * Only PUT and POST look at content; DELETE and GET are always sent bare.
     */
    private ApiResponse execute(final Context ctx, final String url) {
        HttpRequest request = new HttpRequest(ctx);

        switch (this.method) {

            case PUT:
                if (this.content != null) {
                    DebugLog.info(getClass(), "content: " + this.content.toString());
                    request.putJson(url, this.content);
                }
                else {
                    request.put(url);
                }
                break;

            case POST:
                if (this.content != null) {
                    DebugLog.info(getClass(), "content: " + this.content.toString());
                    request.postJson(url, this.content);
                }
                else {
                    request.post(url);
                }
                break;

            case DELETE:
                request.delete(url);
                break;

            case GET:
                request.get(url);
                break;

            default:
                break;
        }

        return new ApiResponse(request);
    }

    public ApiResponse send(final Context ctx, final String base) {
        // Plain concatenation with no separator handling: base "a/" and path "b" give "a/b", so
        // exactly one of the two must carry the slash.
        final String url = base + this.path;
        DebugLog.info(getClass(), this.method.name() + ": " + url);
        return this.execute(ctx, url);

    }
}
