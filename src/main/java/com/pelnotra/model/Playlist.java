/*
 * Holds one playlist's fields as passed to the constructor, read through getters with no setters.
 * getImageUrl returns the thumbnail value, and the songCount string is not kept in agreement with
 * the songs list.
 */
package com.pelnotra.model;

import java.util.ArrayList;

public class Playlist {
    private String name;
    private String id;
    private String thumbnail;
    private String songCount;
    private String description;
    private ArrayList<Song> songs;

    public Playlist(String name, String id, String thumbnail, String songCount, String description, ArrayList<Song> tracks) {
        this.name = name;
        this.id = id;
        this.thumbnail = thumbnail;
        this.songCount = songCount;
        this.description = description;
        // Stores the caller's list itself rather than a copy, so changes through either reference
        // are seen by both.
        songs = tracks;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public String getSongCount() {
        return songCount;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
