package de.mirorix.api;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.framework.HttpRequest;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

/**
 * The ApiResponse handles the answer of the server. <br>
 * It checks the HTTP status code first and extracts the server answer status if the HTTP status is
 * valid.
 */
public class ApiResponse {

	private JSONObject json;

	private ApiResult status;

	private int httpCode;
	
	/**
	 * Used by of() for failures found before any request is sent. httpCode stays 0 and json stays
	 * null, so isSuccess is false.
	 */
	private ApiResponse(ApiResultCode resultCode) {
		this.status = ApiResult.ofCode(resultCode);
	}

	/**
	 * Creates a response from the executed http request.
	 * 
	 * @param request
	 *            filled with executed http request
	 */
	public ApiResponse(HttpRequest request) {

		httpCode = request.getResponseCode();

		// request.execute() is only called on this branch, so a non-2xx response never has its
		// body read.
		if (!isHttpSuccess()) {
			// HTTP status code is invalid.
			status = ApiResult.ofCode(ApiResultCode.INVALID_HTTP);
		} else {
			// HTTP status code is correct, so check the returned string.
			final String response = request.execute();

			// An empty body counts as success only for 200 or 204. For example, an empty 201
			// yields EMPTY_RESULT.
			if (!TextHelper.isNotBlank(response)) {
				// We got no response to parse. Singal success if the server
				// responded with 200 or 204 as HTTP code.
				status = (httpCode == HttpURLConnection.HTTP_NO_CONTENT || httpCode == HttpURLConnection.HTTP_OK)? ApiResult
						.ofCode(ApiResultCode.SUCCESS) : ApiResult
						.ofCode(ApiResultCode.EMPTY_RESULT);
				
			} else if (response.startsWith("<html>")) {
				// The server sent us a html.
				status = ApiResult.ofCode(ApiResultCode.NO_VALID_RESULT);
			} else {
				try {
					json = new JSONObject(response);
					// Extract status code.
					if (json.has("status")) {
						String jsonStatus = json.getString("status");
						if (!ApiResultCode.SUCCESS.getMessage().equals(jsonStatus)) {
							status = ApiResult.ofCustom(jsonStatus);
						}
					}
					// Status is still null here when the status field is missing or equals the
					// SUCCESS message.
					if (status == null) {
						status = ApiResult.ofCode(ApiResultCode.SUCCESS);
					}
				} catch 
						(JSONException e) {
					// The response String could not be parsed as JSON. Signal
					// an error.
					e.printStackTrace();
					status = ApiResult.ofCode(ApiResultCode.NO_VALID_RESULT);
				}
			}
		}
		DebugLog.debug(this.getClass(), "HTTP status code: " + httpCode);
		// json stays null for non-2xx, empty, HTML or unparsable bodies.
		DebugLog.debug(this.getClass(), "response: " + (json != null? json.toString() : "null"));
		DebugLog.debug(this.getClass(), "status message: " + getStatusMessage());
	}

	public static ApiResponse of(ApiResultCode resultCode) {
		return new ApiResponse(resultCode);
	}
	
	private boolean isHttpSuccess() {
		return httpCode >= 200 && httpCode < 300;
	}
	
	/**
	 * Check if the server answered our request successfully.
	 * 
	 * @return true if the server answered with a positive response
	 */
	public boolean isSuccess() {
		// Requires both a 2xx code and a status whose code is SUCCESS.
		return isHttpSuccess() && getStatus().getCode() == ApiResultCode.SUCCESS;
	}

	/**
	 * Check if the server answer was valid and could be parsed.
	 * 
	 * @return true if response object is valid
	 */
	public boolean hasValidJson() {
		return isSuccess() && json != null;
	}

	/**
	 * Extract the json object from the server answer.
	 * 
	 * @return json from server answer
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * Extract the json object source text from server answer.
	 * 
	 * @return json source from server answer
	 */
	public String getJsonString() {
		// Only call this when getJson() is non-null, for example after hasValidJson(). json is
		// null otherwise.
		return json.toString();
	}

	/**
	 * Get the status code representation of the server answer.
	 * 
	 * @return the enumerated status code representation
	 */
	public ApiResult getStatus() {
		// Never returns null; a missing status reads as INTERNAL_ERROR.
		return status != null? status : ApiResult.ofCode(ApiResultCode.INTERNAL_ERROR);
	}
	/**
	 * Get the status message of the server answer.
	 * 
	 * @return status message of the server answer
	 */
	public String getStatusMessage() {
		return status.getValue(); 
	}

}
