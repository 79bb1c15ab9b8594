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

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
