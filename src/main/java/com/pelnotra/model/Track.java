/*
 * Serializable holder for a track's title, artist, album and path strings. The title is fixed at
 * construction, while the artist, album and path can be replaced through setters. No value is
 * checked, so any of them may be null.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Track implements Serializable {
    private String title;
    private String artist;
    private String album;
    private String path;

    public Track(String trackName, String trackArtist, String trackAlbum, String trackPath) {
        title = trackName;
        artist = trackArtist;
        album = trackAlbum;
        path = trackPath;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String trackArtist) {
        artist = trackArtist;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String trackAlbum) {
        album = trackAlbum;
    }

    public String getAlbum() {
        return album;
    }

    public void setPath(String trackPath) {
        path = trackPath;
    }

    public String getPath() {
        return path;
    }
}
