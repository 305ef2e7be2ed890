/*
 * Holds a routing address together with a display name; both are stored as given, including null.
 */
package de.mirorix.maps;

import de.mirorix.objects.RoutingAddress;

public class RoutingTarget {

    private RoutingAddress address;
    private String name;


    public RoutingTarget(RoutingAddress address, String name) {
        this.address = address;
        this.name = name;
    }


    public RoutingAddress getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

}
