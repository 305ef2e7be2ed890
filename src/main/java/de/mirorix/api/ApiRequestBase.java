/*
 * Base for request executors: execute checks connectivity, then rejects a null request, and only
 * then has the request send itself with the stored context and the subclass's endpoint. The
 * AppConfig is fetched once from AppConfig2 at construction and exposed to subclasses through
 * getCache.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.util.NetworkUtils;

public abstract class ApiRequestBase {

    /**
     * The base URL that request.send joins with the request's path on every call.
     */
    protected abstract String getEndpoint();
    
    private Context context;
    private AppConfig appCache;

    protected ApiRequestBase(Context context) {
        this.context = context;
        this.appCache = AppConfig2.getSessionProvider();
    }
    
    public ApiResponse execute(ApiRequest request) {
        // Connectivity is checked before null, so a null request with no network yields
        // NO_NETWORK, not INTERNAL_ERROR.
        if (!NetworkUtils.isConnectedOrConnecting()) {
            return ApiResponse.of(ApiResultCode.NO_NETWORK);
        } else if (request == null) {
            return ApiResponse.of(ApiResultCode.INTERNAL_ERROR);
        } else {
            final ApiResponse response = request.send(context, getEndpoint());
            return response;
        }
    }
    
    protected AppConfig getCache() {
        return appCache;
    }
}
