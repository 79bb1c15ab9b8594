/*
 * Keeps app-wide player, queue, settings and user values as public static fields that other
 * classes read and write directly.
 */
package com.pelnotra.utils;

import android.content.Context;

import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.models.Item;
import com.pelnotra.model.Song;
import com.pelnotra.model.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerState implements Serializable {
    public static String apiUrl = "http://backend.example/api.php";
    public static Item selectedItem;
    public static Track currentPlaylist;
    public static Context appContext;
    /**
     * These flags use Boolean objects, so they can hold null, and unboxing a null one throws
     * NullPointerException.
     */
    public static Boolean shuffleEnabled = false;
    public static int currentIndex = 0;
    public static Boolean queueChanged = true;
    public static String searchQuery = "";
    /**
     * queue, downloadList, albums and artistList are shared mutable lists that start empty.
     */
    public static ArrayList<Song> queue = new ArrayList<Song>();
    public static ArrayList<Song> downloadList = new ArrayList<Song>();
    public static ArrayList<Album> albums = new ArrayList<Album>();
    public static ArrayList<Artist> artistList = new ArrayList<Artist>();
    public static Boolean notificationsPaused = false;
    public static Boolean sleepTimerActive = false;
    public static Boolean nightMode = false;
    public static Boolean offlineMode = false;
    public static Boolean isLoading = false;
    public static Boolean hasUpdate = false;
    public static Boolean isBuffering = false;
    public static Boolean isOnline = true;
    public static Boolean wifiOnly = false;
    public static Boolean autoPlay = true;
    public static Boolean keepScreenOn = true;
    public static Boolean isDownloading = false;
    public static Boolean isRegistered = false;
    /**
     * These numeric settings are kept as strings such as "30" and "0", so any code that uses them
     * as numbers has to parse them.
     */
    public static String recentLimit = "30";
    public static String volumeLevel = "0";
    public static String bitrateLevel = "0";
    public static String title = "";
    public static String artist = "";
    public static String coverUrl = "";
    public static String lyricsUrl = "";
    public static String extraInfo;
    public static String positionSec = "0";
    public static String durationSec = "0";
    /**
     * Timeouts and delays are in milliseconds: 25000 is 25 seconds and 3000 is 3 seconds.
     */
    public static int connectTimeoutMs = 25000;
    public static int retryDelayMs = 3000;
    public static int failureCount = 0;
    public static int maxRetries = 5;
    /**
     * StartupHelper.requestConsent passes this value as its only publisher ID.
     */
    public static String publisherId = "";
    public static String userName = "";
    public static String userEmail = "";
    public static String queueType = "";
    public static Boolean playingDownloads = false;
    public static Boolean isDownloadEnabled = true;
}
