package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * getter for address of OOI
 *
 */
@OAModel
public class Address {
    String housenumber;
    String street;
    String town;
    String zipcode;

    /**
     * get housenumber
     *
     * @return housenumber
     */
    public String getHouseNumber() {
        return this.housenumber;
    }

    /**
     * get street
     *
     * @return street
     */
    public String getStreet() {
        return this.street;
    }

    /**
     * get town
     *
     * @return town
     */
    public String getTown() {
        return this.town;
    }

    /**
     * get zipcode
     *
     * @return zipcode
     */
    public String getZipCode() {
        return this.zipcode;
    }
}
