package com.pelnotra.async;

import android.os.AsyncTask;

import com.pelnotra.callback.HomeDataCallback;
import com.pelnotra.model.Album;
import com.pelnotra.model.Artist;
import com.pelnotra.model.Playlist;
import com.pelnotra.model.Song;
import com.pelnotra.utils.HttpHelper;
import com.pelnotra.utils.PlayerState;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request fills all four home sections: banners, latest albums, popular artists and trending
 * songs.
 */
public class HomeTask extends AsyncTask<String, String, String> {
    private HomeDataCallback callback;
    private RequestBody request;
    private ArrayList<Playlist> banners = new ArrayList<Playlist>();
    private ArrayList<Album> albums = new ArrayList<Album>();
    private ArrayList<Artist> artists = new ArrayList<Artist>();
    private ArrayList<Song> songs = new ArrayList<Song>();

    public HomeTask(HomeDataCallback callback, RequestBody request) {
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
            // Here "ONLINE_MP3" is an object holding one array per section, not a single array as
            // in the list tasks.
            JSONObject oOnline_MP3 = objJson.getJSONObject("ONLINE_MP3");
            //get banners
            JSONArray arrBanners = oOnline_MP3.getJSONArray("home_banner");
            for (int i = 0; i < arrBanners.length(); i++) {
                JSONObject temp = arrBanners.getJSONObject(i);
                String bannerId = temp.getString("bid"),
                        bannerTitle = temp.getString("banner_title"),
                        bannerInfo = temp.getString("banner_info"),
                        bannerImage = temp.getString("banner_image").replace(" ", "%20"),
                        totalSongs = temp.getString("total_songs");
                // Each banner carries its own song list, read with the same parser as the trending
                // songs.
                ArrayList<Song> bannerSongs = parseSongs(temp.getJSONArray("songs_list"));
                Playlist banner = new Playlist(bannerTitle, bannerId, bannerImage, totalSongs, bannerInfo, bannerSongs);
                banners.add(banner);
            }
            //get latest albums
            JSONArray arrAlbums = oOnline_MP3.getJSONArray("latest_album");
            for (int i = 0; i < arrAlbums.length(); i++) {
                JSONObject temp = arrAlbums.getJSONObject(i);
                String albumId = temp.getString("aid"),
                        albumName = temp.getString("album_name"),
                        albumImage = temp.getString("album_image").replace(" ", "%20"),
                        albumImageThumb = temp.getString("album_image_thumb").replace(" ", "%20");
                Album album = new Album(albumId, albumName, albumImage, albumImageThumb);
                albums.add(album);
            }
            //get popular artists
            JSONArray arrArtists = oOnline_MP3.getJSONArray("popular_artist");
            for (int i = 0; i < arrArtists.length(); i++) {
                JSONObject temp = arrArtists.getJSONObject(i);
                String artistId = temp.getString("id"),
                        artistName = temp.getString("artist_name"),
                        artistImage = temp.getString("artist_image").replace(" ", "%20"),
                        artistImageThumb = temp.getString("artist_image_thumb").replace(" ", "%20");
                Artist artist = new Artist(artistId, artistName, artistImage, artistImageThumb);
                artists.add(artist);
            }
            //get trending songs
            songs.addAll(parseSongs(oOnline_MP3.getJSONArray("trending_songs")));
            // "1" only when every section parsed; a failure in a later section gives "0" while
            // earlier lists keep what was read.
            result = "1";
        } catch (Exception ex) {
            result = "0";
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Every key is required; one missing key throws and aborts the whole home load. Spaces in
     * thumbnail paths are encoded as %20.
     */
    private ArrayList<Song> parseSongs(JSONArray arrSongs) throws Exception {
        ArrayList<Song> list = new ArrayList<Song>();
        for (int i = 0; i < arrSongs.length(); i++) {
            JSONObject temp = arrSongs.getJSONObject(i);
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
            // The constructor's argument order differs from the JSON order: path comes before the
            // thumbnails, and title after them.
            Song song = new Song(id, catId, categoryName, artist, path, thumbBig, thumbSmall, title, duration, description, totalRating, avgRating, totalViews, totalDownloads);
            list.add(song);
        }
        return list;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, with all four lists passed even when the result is "0".
        callback.onEnd(result, banners, albums, artists, songs);
        super.onPostExecute(result);
    }
}
