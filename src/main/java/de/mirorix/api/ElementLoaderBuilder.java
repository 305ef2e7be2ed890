package de.mirorix.api;

import com.google.b.k;

public class ElementLoaderBuilder {

    boolean enabled = false;
    boolean silent = false;
    k callback;

    public ElementLoaderBuilder setCallback(k callback) {
        // build() hands over this builder itself, so set silent and callback before calling it;
        // enabled has no setter here and stays false.
        this.callback = callback;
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
