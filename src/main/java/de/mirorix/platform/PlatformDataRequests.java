/*
 * Builds the GET requests for platform reference data as relative paths. Each path carries the
 * language and a fallback flag, and getEndpoint supplies the API base URL.
 */
package de.mirorix.platform;

import android.content.Context;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiRequestBase;
import de.mirorix.application.ServerUrls;

public class PlatformDataRequests extends ApiRequestBase
{
	/**
	 * Read once from the cache settings when this object is built, so this instance does not see
	 * later changes to that setting.
	 */
	private boolean fallback;

	public PlatformDataRequests(Context context)
	{
		super(context);
		this.fallback = getCache().isUseLanguageFallback();
	}

	public ApiRequest getCategoryTree(String lang)
	{
		// %s renders the boolean as "true" or "false"; lang and category are inserted as given,
		// with no encoding done here.
		return ApiRequest.get(String.format("category/tree/tour?categoryHandling=routing&lang=%s&fallback=%s", lang, fallback));
	}

	public ApiRequest getTags(String category, String lang)
	{
		return ApiRequest.get(String.format("platform/data/tags?category=%s&lang=%s&fallback=%s", category, lang, fallback));
	}

	public ApiRequest getFavouredSports(String lang)
	{
		return ApiRequest.get(String.format("platform/data/favouredSports?lang=%s&fallback=%s", lang, fallback));
	}

	public ApiRequest getDifficulties(String category, String lang)
	{
		return ApiRequest.get(String.format("platform/data/difficulties?category=%s&lang=%s&fallback=%s", category, lang, fallback));
	}

	@Override
	protected String getEndpoint()
	{
		return ServerUrls.getApiBaseUrl();
	}

	public ApiRequest getOutdoorQualifications(String lang)
	{
		return ApiRequest.get(String.format("platform/data/outdoorQualifications?lang=%s&fallback=%s", lang, fallback));
	}
}
