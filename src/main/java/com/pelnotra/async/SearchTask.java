/*
 * Runs a search request in the background and splits the reply into albums, artists and songs for
 * a callback. Unlike the list tasks, ONLINE_MP3 here is a JSON object holding three arrays,
 * search_album, search_artist and search_songs, read in that order. The lists are filled in
 * doInBackground and passed to onEnd on the UI thread with a flag: "1" when all three arrays
 * parsed and "0" when any step threw.
 */
package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.MultiListCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Song;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {
    private MultiListCallback callback;
    private RequestBody request;
    private ArrayList<Song> songs = new ArrayList<Song>();
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Each list starts empty per task instance, and an AsyncTask can be executed only once, so
     * results never mix between searches.
     */
    private ArrayList<Artist> artists = new ArrayList<Artist>();

    public SearchTask(MultiListCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        try {
            result = HttpHelper.executePost(PlayerState.apiUrl, request);
            JSONObject objJson = new JSONObject(result);
            // getJSONObject throws if ONLINE_MP3 is absent or is an array, which lands in the
            // catch with all three lists still empty.
            JSONObject oOnline_MP3 = objJson.getJSONObject("ONLINE_MP3");
            //get search albums
            JSONArray arrAlbums = oOnline_MP3.getJSONArray("search_album");
            for (int i = 0; i < arrAlbums.length(); i++) {
                JSONObject temp = arrAlbums.getJSONObject(i);
                String albumId = temp.getString("aid"),
                        albumName = temp.getString("album_name"),
                        albumImage = temp.getString("album_image"),
                        albumImageThumb = temp.getString("album_image_thumb");
                Album album = new Album(albumId, albumName, albumImage, albumImageThumb);
                albums.add(album);
            }
            //Get search artists
            JSONArray arrArtists = oOnline_MP3.getJSONArray("search_artist");
            // Artists are read only after every album has parsed; a bad album entry throws before
            // this point, so artists and songs stay empty.
            for (int i = 0; i < arrArtists.length(); i++) {
                JSONObject temp = arrArtists.getJSONObject(i);
                String artistId = temp.getString("id"),
                        artistName = temp.getString("artist_name"),
                        artistImage = temp.getString("artist_image"),
                        artistImageThumb = temp.getString("artist_image_thumb");
                Artist artist = new Artist(artistId, artistName, artistImage, artistImageThumb);
                artists.add(artist);
            }
            //Get search songs
            JSONArray arrSongs = oOnline_MP3.getJSONArray("search_songs");
            for (int i = 0; i < arrSongs.length(); i++) {
                JSONObject temp = arrSongs.getJSONObject(i);
                // Spaces in thumbnail URLs are turned into %20, so "my cover.jpg" becomes
                // "my%20cover.jpg". Every key is read with getString, so one missing field aborts
                // the whole search.
                String id = temp.getString("id"),
                        catId = temp.getString("cat_id"),
                        categoryName = temp.getString("category_name"),
                        artist = temp.getString("mp3_artist"),
                        title = temp.getString("mp3_title"),
                        path = temp.getString("mp3_url"),
                        description = temp.getString("mp3_description"),
                        duration = temp.getString("mp3_duration"),
                        thumbBig = temp.getString("mp3_thumbnail_b").replace(" ", "%20"),
                        thumbSmall = temp.getString("mp3_thumbnail_s").replace(" ", "%20"),
                        totalRating = temp.getString("total_rate"),
                        avgRating = temp.getString("rate_avg"),
                        totalViews = temp.getString("total_views"),
                        totalDownloads = temp.getString("total_download");
                // All fourteen arguments are Strings passed by position, so this order (path and
                // thumbnails before title, duration and description) is what Song receives;
                // swapping any two would still compile but mix up the fields.
                Song song = new Song(id, catId, categoryName, artist, path, thumbBig, thumbSmall, title, duration, description, totalRating, avgRating, totalViews, totalDownloads);
                songs.add(song);
            }
            result = "1";
        } catch (Exception ex) {
            result = "0";
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The lists are handed over as songs, artists, albums, the reverse of the order in which
        // they were parsed.
        callback.onEnd(result, songs, artists, albums);
        super.onPostExecute(result);
    }
}
