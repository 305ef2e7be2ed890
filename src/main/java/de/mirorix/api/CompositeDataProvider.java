/*
 * Combines several GenericProviders behind one provider: reads try the read providers in insertion
 * order and return the first success, while writes go to every write provider. Options of type
 * ProviderOptions let a caller skip providers by name, with read tags excluding read providers and
 * write tags excluding write providers. Listener registration and the transformation flag are
 * forwarded to both lists, and readability or writability is true if any member of the matching
 * list reports it. The constructor ignores its context.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CompositeDataProvider extends GenericProvider {


    /**
     * Order matters: both read methods stop at the first provider that succeeds.
     */
    private List<GenericProvider> readProviders = new ArrayList<GenericProvider>();
    private List<GenericProvider> writeProviders = new ArrayList<GenericProvider>();
    
    public CompositeDataProvider(Context context) {
        
    }
    
    public CompositeDataProvider addReadProviders(GenericProvider...dataProviders) {
        for(int i = 0; i < dataProviders.length; i++) {
            // contains compares with equals, so adding the same provider again keeps one entry at
            // its first position.
            if(!readProviders.contains(dataProviders[i])) {
                readProviders.add(dataProviders[i]);
            }
        }
        return this;
    }
    
    @Override
    public <T> T readRaw(String key, Type type, SerializationOptions options) throws IOException {
        
        ProviderOptions opt = null;
        if(options instanceof ProviderOptions) {
            opt = (ProviderOptions)options;
        }
        
        for(GenericProvider provider : readProviders) {
            // A provider whose name is in the read tags is skipped, so the tags exclude rather
            // than select. Example: read tags ["assetsprovider"] make the loop move on to the next
            // provider.
            if(opt != null && opt.getReadTags() != null
                    && opt.getReadTags().contains(provider.getProviderName())) {
                continue;
            }
            try {
                // type must be a Class instance, since it is cast to a raw Class for
                // provider.read.
                T obj = (T) provider.read(key, (Class) type);
                // A null result is turned into an IOException so it counts as a failure and the
                // next provider is tried.
                if(obj != null) {
                    return obj;
                } else {
                    throw new IOException("Could not load " + key + " from " + provider.getClass());
                }
            } catch (IOException e) {
                // Ignore
                e.printStackTrace();
            } catch (com.google.gson.JsonSyntaxException e) {
                // Malformed JSON from one provider also moves on to the next provider instead of
                // ending the read.
                e.printStackTrace();
            }

        }
        
        // Reached when the list is empty, every provider was excluded by tag, or every attempt
        // failed.
        throw new IOException(getProviderName() + " could not find " + key + " in any storage");        
    }
    
    @Override
    public String getProviderName() {
        return "arrayprovider";
    }
    
    @Override
    public void addReadListener(ObjectSink l) {
        for(GenericProvider provider : readProviders) {
            provider.addReadListener(l);
        }
        for(GenericProvider provider : writeProviders) {
            provider.addReadListener(l);
        }
    }

    @Override
    public void addTransformListener(TransformListener l) {
        for(GenericProvider provider : readProviders) {
            provider.addTransformListener(l);
        }
        for(GenericProvider provider : writeProviders) {
            provider.addTransformListener(l);
        }
    }

    @Override
    public <T> void readCollectionRaw(String key, Type t, Set<Integer> ids, Collection<T> out,
            SerializationOptions options) throws IOException {
        
        ProviderOptions opt = null;
        if(options instanceof ProviderOptions) {
            opt = (ProviderOptions)options;
        }
        
        for(GenericProvider provider : readProviders) {
            if(opt != null && opt.getReadTags() != null
                    && opt.getReadTags().contains(provider.getProviderName())) {
                continue;
            }
            try {
                // Here success means only that no IOException was thrown; the first such provider
                // ends the search, and a JsonSyntaxException is not caught.
                provider.read(key, (Class) t, ids, out);
                return;
            } catch (IOException e) {
                // Ignore
                e.printStackTrace();
            }
        }
        
        throw new IOException(getProviderName() + " could not find " + key + " in any storage");        
    }

    @Override
    public void setTransformationEnabled(boolean enable) {
        for(GenericProvider provider : readProviders) {
            provider.setTransformationEnabled(enable);
        }
        for(GenericProvider provider : writeProviders) {
            provider.setTransformationEnabled(enable);
        }
    }

    public GenericProvider getReadProvider(String tag) throws IOException {
        for(GenericProvider prov : readProviders) {
            // Matches on getProviderName and returns the first hit; an unknown tag throws instead
            // of returning null.
            if(prov.getProviderName().equals(tag))
                return prov;
        }
        
        throw new IOException("Error: DataProvider with tag " + tag + " not contained");
    }
    
    public CompositeDataProvider addWriteProviders(GenericProvider... dataProviders) {
        for(int i = 0; i < dataProviders.length; i++) {
            if(!writeProviders.contains(dataProviders[i])) {
                writeProviders.add(dataProviders[i]);
            }
        }
        return this;
    }

    @Override
    public <T> void writeRaw(String key, T obj, SerializationOptions options) throws IOException {
        ProviderOptions opt = null;
        if(options instanceof ProviderOptions) {
            opt = (ProviderOptions)options;
        }

        // Every write provider not excluded by tag receives the object; an IOException from one
        // propagates, and the providers after it are not written.
        for(GenericProvider provider : writeProviders) {
            if(opt != null && opt.getWriteTags() != null
                    && opt.getWriteTags().contains(provider.getProviderName())) {
                continue;
            }
            provider.write(key, obj);
        }
    }

    @Override
    public <T> void writeCollectionRaw(String key, Collection<T> objects,
            SerializationOptions options) throws IOException {
        ProviderOptions opt = null;
        if(options instanceof ProviderOptions) {
            opt = (ProviderOptions)options;
        }

        for(GenericProvider provider : writeProviders) {
            if(opt != null && opt.getWriteTags() != null
                    && opt.getWriteTags().contains(provider.getProviderName())) {
                continue;
            }
            provider.write(key, objects);
        }
    }
    
    @Override
    public boolean isReadable() {
        // True if any read provider is readable; an empty list gives false.
        for(GenericProvider provider : readProviders) {
            if(provider.isReadable()) {
                return true;
            }
        }
        
        return false;
    }

    public GenericProvider getWriteProvider(String tag) throws IOException {
        for(GenericProvider prov : writeProviders) {
            if(prov.getProviderName().equals(tag))
                return prov;
        }
        
        throw new IOException("Error: DataProvider with tag " + tag + " not contained");
    }

    @Override
    public boolean isWritable() {
        for(GenericProvider provider : writeProviders) {
            if(provider.isWritable()) {
                return true;
            }
        }
        
        return false;
    }
}
