/*
 * Holds a lift category whose name getter turns a missing name into an empty string.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
class SkiresortLiftCategory {

    private String name;

    public String getName() {
        return name != null ? name : "";
    }
}
