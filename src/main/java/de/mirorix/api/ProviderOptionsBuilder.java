/*
 * Builder that stores read tags as passed and builds ProviderOptions, which copies them into a
 * list.
 */
package de.mirorix.api;

public class ProviderOptionsBuilder extends ElementLoaderBuilder {
    String[] readTags = null;
    String[] writeTags = null;
   
    @Override
    public ProviderOptions build() {
        return new ProviderOptions(this);
    }
    
   
    public ProviderOptionsBuilder withReadTags(String... tags) {
        this.readTags = tags;
        return this;
    }
}
