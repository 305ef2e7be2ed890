/*
 * Serialization options that also carry provider names to exclude, which CompositeDataProvider
 * compares with getProviderName to skip providers on read or write. The builder's tag arrays are
 * copied into new lists; an array left null keeps its getter returning null, which callers treat
 * as no exclusion.
 */
package de.mirorix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProviderOptions extends SerializationOptions {

    private List<String> readTags;
    private List<String> writeTags;
   
    ProviderOptions(ProviderOptionsBuilder builder) {
        super(builder);
        if(builder.readTags != null) {
            readTags = new ArrayList<String>();
            Collections.addAll(readTags, builder.readTags);
        }
        if(builder.writeTags != null) {
            writeTags = new ArrayList<String>();
            Collections.addAll(writeTags, builder.writeTags);
        }
    }
    
    public static ProviderOptionsBuilder builder() {
        return new ProviderOptionsBuilder();
    }
    
    public List<String> getReadTags() {
        return readTags;
    }
    
    public List<String> getWriteTags() {
        return writeTags;
    }
}
