package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Representation of an Author Object. Contains the Id and the name of the
 * author.
 *
 */
@OAModel
public class Author {

    private String id;
    private String name;
    private String profileImageId;

    /**
     * get id of author
     *
     * @return String id
     */
    public String getId() {
        return id;
    }

    /**
     * get name of author
     *
     * @return String name
     */
    public String getName() {
        return name;
    }

    /**
     * returns the id of the profileimage
     *
     * @return String
     */
    public String getProfileImageId() {
        return profileImageId;
    }
}
