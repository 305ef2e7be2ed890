/*
 * Package-private flags read directly by SkiresortSlope's has-methods; each defaults to false.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
class SkiresortSlopeProperties {

    boolean floodlight;
    boolean snowmaking;
    boolean timekeeping;
}
