package de.mirorix.api;

import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Intended to provide all common functions used in different providers. Such
 * Providers need to use this superclass as the foundations of their
 * interaction.
 */
public abstract class GenericProvider
{
	
	/**
	 * Every sink is told about each successful read or write, with both the template path and the
	 * resolved path.
	 */
	private List<ObjectSink> listeners = new ArrayList<ObjectSink>();
	/**
	 * register all those for which we want to listen for
	 */
	private List<TransformListener> transformListeners = new ArrayList<TransformListener>();
	
	/**
	 * Rules for transformations. Means if a class is request and a rule aplies,
	 * it will request the actual object and execute the transform method.
	 */
	private CacheConfigRegistry transformRules = new CacheConfigRegistry();

	/**
	 * this flag is needed to be enabled and rules maches in order for
	 * transformation to take place
	 */
	private boolean transformationEnabled = false;

	public abstract boolean isReadable();

	public abstract boolean isWritable();

	public abstract String getProviderName();

	protected abstract <T> void readCollectionRaw(String path, Type type, Set<Integer> ids, Collection<T> target, SerializationOptions params)
			throws IOException;

	protected abstract <T> T readRaw(String path, Type type, SerializationOptions params) throws IOException;

	protected abstract <T> void writeRaw(String path, T elem, SerializationOptions params) throws IOException;

	protected abstract <T> void writeCollectionRaw(String path, Collection<T> collection, SerializationOptions params) throws IOException;

	/**
	 * Subclasses map a template to the real path. Listeners receive both forms.
	 */
	public String resolvePath(String pathTemplate)
	{
		// default is pathTemplate = path
		return pathTemplate;
	}

	/**
	 * Duplicates are ignored, and null listeners are skipped when notifying.
	 */
	public void addReadListener(ObjectSink listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void addTransformListener(TransformListener listener)
	{
		if (!transformListeners.contains(listener))
		{
			transformListeners.add(listener);
		}
	}

	/**
	 * A rule applies only while setTransformationEnabled(true) is in effect.
	 */
	public <T> void addTransformRule(Class<T> type, CacheConfig<T> config)
	{
		transformRules.setConfig(type, config);
	}

	public <T> T read(String path, Class<T> type) throws IOException
	{
		return read(path, type, (SerializationOptions) null);
	}

	/**
	 * Never returns null. It throws IOException when the provider is not readable, when nothing is
	 * loaded, or when transform() returns null. Passed-in params are modified by
	 * setConsumesWrapper.
	 */
	public <T> T read(String path, Class<T> type, SerializationOptions params) throws IOException
	{
		if (!isReadable())
			throw new IOException("Provider " + this.getProviderName() + " doesn't support reading");

		T ret = null;

		if (params == null)
			params = SerializationOptions.builder().build();

		DebugLog.error(getClass(),  getProviderName() +" loading generic object: " + type.getCanonicalName() + " transformationEnabled? " + transformationEnabled
				+ " hasApplyingRule? " + transformRules.isAllowed(type, path));
		String realPath = resolvePath(path);

		if (transformationEnabled && transformRules.isAllowed(type, path))
		{
			DebugLog.error(getClass(), "Trying to deserialize a transformed object.");

			/*
			 * get handler for object AND whether or not it has a wrapper
			 */
			CacheConfig<T> config = (CacheConfig<T>) transformRules.getConfig(type);
			DebugLog.error(getClass(), "transformable generic interface type: " + config.getHandler() + ". Consuming wrapper: " + config.isCacheable());

			/*
			 * the cache might be set to read with wrapper object. That needs to
			 * be set in order to parse things properly.
			 */
			params.setConsumesWrapper(config.isCacheable());

			// Reads the handler type instead of T, and transform() then produces the T.
			Transformer wrapper = (Transformer<T>) readRaw(realPath, config.getHandler(), params);
			if (wrapper != null)
			{
				ret = (T) wrapper.transform();
				if (ret == null)
					throw new IOException("Failed to transform object. transform() returned null.");
				// Transform listeners run before the sinks, and the sinks receive the transformed
				// object.
				for (TransformListener listener : transformListeners)
				{
					if (listener != null)
						listener.onTransformed(wrapper, ret);
				}
				for (ObjectSink listener : listeners)
				{
					if (listener != null)
						listener.put(this.getProviderName(), path, realPath, ret);
				}
			}
			else
			{
				throw new IOException("Failed to load transformable object");
			}
		}
		else
		{
			ret = (T) readRaw(realPath, type, params);
			if (ret == null)
				throw new IOException("Failed to load object " + path);
			for (ObjectSink listener : listeners)
			{
				if (listener != null)
					listener.put(this.getProviderName(), path, realPath, ret);
			}
		}
		return ret;
	}

	public <T> void read(String path, Class<T> type, Collection<T> target) throws IOException
	{
		read(path, type, null, target, null);
	}

	public <T> void read(String path, Class<T> type, Collection<T> target, SerializationOptions params) throws IOException
	{
		read(path, type, null, target, params);
	}

	public <T> void read(String path, Class<T> type, Set<Integer> ids, Collection<T> target) throws IOException
	{
		read(path, type, ids, target, null);
	}

	/**
	 * In the transform path every failure is thrown as IOException, so target may be partly filled
	 * and the sinks not told. The plain path propagates IOException.
	 */
	public <T> void read(String path, Class<T> type, Set<Integer> ids, Collection<T> target, SerializationOptions params) throws IOException
	{
		if (!isReadable())
			throw new IOException("Provider " + this.getProviderName() + " doesn't support reading");

		if (params == null)
		{
			// This default is the same as SerializationOptions.builder().build().
			ElementLoaderBuilder elb = new ElementLoaderBuilder();
			params = elb.build();
		}

		String realPath = resolvePath(path);
		if (transformationEnabled && transformRules.isAllowed(type, path))
		{
			DebugLog.error(getClass(), "Trying to deserialize a transformed object.");
			try
			{
				/*
				 * transform collection means we have T1 -> T2 and the
				 * deserializer has to be T2 in order for the JSON to be parsed
				 * correctly!
				 */

				CacheConfig<T> config = (CacheConfig<T>) transformRules.getConfig(type);
				DebugLog.error(getClass(), "transformable generic interface type: " + config.getHandler() + ". Consumes wrapper " + config.isCacheable());
				/*
				 * we set our consumer config to a setting where we can parse a
				 * Transformer and not the object T
				 */
				params.setConsumesWrapper(config.isCacheable());

				Collection<Transformer> wrappers = new ArrayList<Transformer>();
				readCollectionRaw(realPath, config.getHandler(), ids, wrappers, params);

				for (Transformer wrapper : wrappers)
				{
					T actualObject = (T) wrapper.transform();
					for (TransformListener listener : transformListeners)
					{
						if (listener != null)
							listener.onTransformed(wrapper, actualObject);
					}
					// Unlike the single-object read, a null result from transform() is added as
					// is.
					target.add(actualObject);
				}
				for (ObjectSink listener : listeners)
				{
					if (listener != null)
						listener.putAll(this.getProviderName(), path, realPath, target);
				}
			}
			catch (IOException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new IOException("Failed to load transformable collection " + path, e);
			}
		}
		else
		{
			readCollectionRaw(realPath, type, ids, target, params);
			for (ObjectSink listener : listeners)
			{
				if (listener != null)
					listener.putAll(this.getProviderName(), path, realPath, target);
			}
		}

	}

	public <T> void write(String path, T elem) throws IOException
	{
		write(path, elem, null);
	}

	/**
	 * Null params are passed to writeRaw unchanged. Sinks are told only if writeRaw did not throw.
	 */
	public <T> void write(String path, T elem, SerializationOptions params) throws IOException
	{
		if (!isWritable())
			throw new IOException("Provider " + this.getProviderName() + " doesn't support writing");
		String realPath = resolvePath(path);
		writeRaw(realPath, elem, params);
		for (ObjectSink listener : listeners)
		{
			if (listener != null)
				listener.append(this.getProviderName(), path, realPath, elem);
		}
	}

	public <T> void write(String path, Collection<T> collection) throws IOException
	{
		write(path, collection, null);
	}

	public <T> void write(String path, Collection<T> collection, SerializationOptions params) throws IOException
	{
		if (!isWritable())
			throw new IOException("Provider " + this.getProviderName() + " doesn't support writing");
		String realPath = resolvePath(path);
		writeCollectionRaw(realPath, collection, params);
		for (ObjectSink listener : listeners)
		{
			if (listener != null)
				listener.appendAll(this.getProviderName(), path, realPath, collection);
		}
	}

	public void setTransformationEnabled(boolean enabled)
	{
		transformationEnabled = enabled;
	}

}
