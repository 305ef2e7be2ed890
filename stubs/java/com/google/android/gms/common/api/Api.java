/*
 * Stand-in for Google Play services' Api (play-services-base), which cannot be had here. An Api
 * is a name that GoogleApiClient.Builder.addApi collects. Only the members the app calls.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
