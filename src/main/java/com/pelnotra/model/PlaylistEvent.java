/*
 * A Serializable playlist record that the playlist screens read from their "item" extra, holding
 * an id, a name and a list of thumbnail strings.
 */
package com.pelnotra.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistEvent implements Serializable {
    private String id;
    private String name;
    private ArrayList<String> thumbnails;

    public PlaylistEvent(String playlistId, String playlistName, ArrayList<String> playlistThumbnails) {
        id = playlistId;
        name = playlistName;
        thumbnails = playlistThumbnails;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public ArrayList<String> getThumbnails() {
        return thumbnails;
    }
}
