/*
 * A Serializable song record used both for server songs and for songs read from the device. The
 * fourteen-argument constructor fills the catalogue fields, the six-argument one only what
 * MediaStore gives, and setters let path, images, album id and file name be filled in later. Any
 * field that no constructor or setter sets stays null.
 */
package com.pelnotra.model;

import java.io.Serializable;

public class Song implements Serializable {
    private String id;
    private String catId;
    private String categoryName;
    private String artist;
    /**
     * The playback source: a URL for server songs, which MediaHelper downloads and shares, or a
     * file path from MediaStore's DATA column for device songs.
     */
    private String path;
    private String imageBig;
    private String imageSmall;
    private String title;
    /**
     * Kept as display text; device songs get "m:ss" from SongByOfflineActivity.loadDeviceSongs.
     */
    private String duration;
    private String description;
    /**
     * Rating, view and download counts arrive as strings and are returned unparsed.
     */
    private String totalRate;
    private String averageRating;
    private String views;
    private String downloads;
    private String albumId;
    private String fileName;

    public Song(String songId, String songCatId, String songCategoryName, String songArtist, String songPath,
                String songImageBig, String songImageSmall, String songTitle, String songDuration,
                String songDescription, String songTotalRate, String songAverageRating, String songViews,
                String songDownloads) {
        id = songId;
        catId = songCatId;
        categoryName = songCategoryName;
        artist = songArtist;
        path = songPath;
        imageBig = songImageBig;
        imageSmall = songImageSmall;
        title = songTitle;
        duration = songDuration;
        description = songDescription;
        totalRate = songTotalRate;
        averageRating = songAverageRating;
        views = songViews;
        downloads = songDownloads;
    }

    /**
     * The device-song form, called by SongByOfflineActivity.loadDeviceSongs with the MediaStore
     * id, title, artist, formatted duration, file path and album id. The category, image and count
     * fields stay null.
     */
    public Song(String songId, String songTitle, String songArtist, String songDuration, String songPath, String songAlbumId) {
        id = songId;
        title = songTitle;
        artist = songArtist;
        duration = songDuration;
        path = songPath;
        albumId = songAlbumId;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public void setPath(String songPath) {
        path = songPath;
    }

    public String getPath() {
        return path;
    }

    public void setImageBig(String songImageBig) {
        imageBig = songImageBig;
    }

    /**
     * Returns the big image; the small one has its own getter.
     */
    public String getImage() {
        return imageBig;
    }

    public void setImageSmall(String songImageSmall) {
        imageSmall = songImageSmall;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setAlbumId(String songAlbumId) {
        albumId = songAlbumId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setFileName(String songFileName) {
        fileName = songFileName;
    }

    public String getFileName() {
        return fileName;
    }
}
