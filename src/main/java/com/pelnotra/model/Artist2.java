/*
 * A Serializable record of id, name and image strings, each stored as passed and returned
 * unchanged by its getter.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Artist2 implements Serializable {
    private String id;
    private String name;
    private String image;

    public Artist2(String categoryId, String categoryName, String categoryImage) {
        id = categoryId;
        name = categoryName;
        image = categoryImage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
