/*
 * Holds a single string id, exposed only through a getter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Poi {
    String id;

    public String getId() {
        return id;
    }
}
