/*
 * A Serializable album record built from strings: id, name, image and thumb, plus artist through
 * the second constructor. Only id, name and image have getters.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Album implements Serializable {
    private String id;
    private String name;
    private String image;
    private String thumb;
    private String artist;

    /**
     * Leaves artist null.
     */
    public Album(String albumId, String albumName, String albumImage, String albumThumb) {
        id = albumId;
        name = albumName;
        image = albumImage;
        thumb = albumThumb;
    }

    /**
     * Same as the four-argument form, but also sets artist.
     */
    public Album(String albumId, String albumName, String albumImage, String albumThumb, String albumArtist) {
        id = albumId;
        name = albumName;
        image = albumImage;
        thumb = albumThumb;
        artist = albumArtist;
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
