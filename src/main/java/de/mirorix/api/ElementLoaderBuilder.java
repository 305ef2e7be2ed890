/*
 * Collects an enabled flag, a silent flag and a Gson instance through chained setters that each
 * return the builder; build wraps the builder in a new SerializationOptions.
 */
package de.mirorix.api;

import com.google.gson.Gson;

public class ElementLoaderBuilder {

    boolean enabled = false;
    boolean silent = false;
    Gson callback;

    public ElementLoaderBuilder setCallback(Gson callback) {
        // build() hands over this builder itself, so set the options before calling it.
        this.callback = callback;
        return this;
    }

    public ElementLoaderBuilder consumesWrapper(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ElementLoaderBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public SerializationOptions build() {
        return new SerializationOptions(this);
    }

}
