/*
 * A Serializable artist record holding id, name, image and thumb strings as given, with getters
 * for all but thumb.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Artist implements Serializable {
    private String id;
    private String name;
    private String image;
    private String thumb;

    public Artist(String artistId, String artistName, String artistImage, String artistThumb) {
        id = artistId;
        name = artistName;
        image = artistImage;
        thumb = artistThumb;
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
