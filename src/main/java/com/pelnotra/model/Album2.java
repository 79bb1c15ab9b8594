/*
 * A Serializable record of id, name, image and image thumbnail; SongByServerPlaylistActivity reads
 * one from its "item" extra to fetch that playlist's songs. Only id, name and image are exposed.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Album2 implements Serializable {
    private String id;
    private String name;
    private String image;
    private String imageThumb;

    public Album2(String playlistId, String playlistName, String playlistImage, String playlistImageThumb) {
        id = playlistId;
        name = playlistName;
        image = playlistImage;
        imageThumb = playlistImageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image;
    }
}
