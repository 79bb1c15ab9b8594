package com.pelnotra.model;

import java.util.ArrayList;

public class Playlist {
    private String name;
    private String url;
    private String thumbnail;
    private String duration;
    private String description;
    private ArrayList<Song> songs;

    public Playlist(String name, String url, String thumbnail, String duration, String description, ArrayList<Song> tracks) {
        this.name = name;
        this.url = url;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.description = description;
        songs = tracks;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return url;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public String getSongCount() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
