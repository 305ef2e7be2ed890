package de.mirorix.api;

/**
 * Provider base that wraps responses in a JsonSerializer.
 */
public abstract class JsonApiBase extends GenericProvider {

	/**
	 * Null options, or options whose getGson returns null, fall back to the default serializer.
	 */
	protected JsonSerializer wrapResponse(final SerializationOptions options) {
		final com.google.gson.Gson gson = options != null ? options.getGson() : null;
		return gson != null ? new JsonSerializer(gson) : new JsonSerializer();
	}
}
