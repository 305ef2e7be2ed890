/*
 * Options for provider reads and writes: whether the JSON is wrapped, whether parsing is lenient,
 * and which Gson to use. The values come from ElementLoaderBuilder fields. Only consumesWrapper
 * can change afterwards, which GenericProvider's transform path does.
 */
package de.mirorix.api;

import com.google.gson.Gson;

public class SerializationOptions
{

	private boolean consumesWrapper;

	private boolean lenient;

	private Gson gson;

	protected SerializationOptions(ElementLoaderBuilder builder)
	{
		consumesWrapper = builder.enabled;
		lenient = builder.silent;
		gson = builder.callback;
	}

	public static ElementLoaderBuilder builder()
	{
		return new ElementLoaderBuilder();
	}

	public void setConsumesWrapper(boolean consumes)
	{
		consumesWrapper = consumes;
	}

	public boolean getConsumesWrapper()
	{
		return consumesWrapper;
	}

	public boolean isLenient()
	{
		return lenient;
	}

	public Gson getGson()
	{
		return gson;
	}

}
