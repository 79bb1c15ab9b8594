/*
 * Shared helpers for the song screens, each built around the Context passed in. They build the
 * encoded API request body, check connectivity, show banner ads, style windows and backgrounds,
 * and size grid cells. They also handle a song's actions: adding it to a playlist through a
 * dialog, downloading it to the encrypted cache, and sharing it as text. A PlayCallback given to
 * the second constructor receives taps through handleClick.
 */
package com.pelnotra.utils;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnotra.adapters.PlaylistDialogAdapter;
import com.pelnotra.callback.ItemClickListener;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.model.Song;
import com.pelnotra.mp3download.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MediaHelper {

    private static final String AD_UNIT_ID = "banner-ad-unit";

    private Context context;
    /**
     * Null when built with the context-only constructor, in which case handleClick does nothing.
     */
    private PlayCallback callback;

    public MediaHelper(Context context) {
        this.context = context;
    }

    public MediaHelper(Context context, PlayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    // Passes a tap (position, type tag) on to the screen's PlayCallback
    public void handleClick(int position, String type) {
        if (callback != null) {
            callback.onPlay(position, type);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The API body: form field "data" = base64 of the signed JSON request (salt, sign, method_name, named arguments).
    // Positions 8-10 and 12-16 carry nothing; file is always null.
    public RequestBody buildRequest(String methodName, int page, String catId, String artistId, String searchText,
                                    String searchType, String albumId, String playlistId, String s8, String s9,
                                    String s10, String userEmail, String s12, String s13, String s14, String s15,
                                    String s16, File file) {
        // The JSON starts as the fields Gson finds on a new RequestSigner; the method name and
        // page are always added, page as a string.
        JsonObject json = new Gson().toJsonTree(new RequestSigner()).getAsJsonObject();
        json.addProperty("method_name", methodName);
        json.addProperty("page", String.valueOf(page));
        // addIfSet leaves out null and empty values, so callers pass "" for unused arguments, as
        // SongByServerPlaylistActivity does for everything but the playlist id.
        addIfSet(json, "cat_id", catId);
        addIfSet(json, "artist_id", artistId);
        addIfSet(json, "search_text", searchText);
        addIfSet(json, "search_type", searchType);
        addIfSet(json, "album_id", albumId);
        addIfSet(json, "playlist_id", playlistId);
        addIfSet(json, "user_email", userEmail);
        // Encoded with RequestSigner.base64Encode and sent as a URL-encoded form.
        return new FormBody.Builder()
                .add("data", RequestSigner.base64Encode(json.toString()))
                .build();
    }

    private void addIfSet(JsonObject json, String key, String value) {
        if (value != null && !value.isEmpty()) {
            json.addProperty(key, value);
        }
    }

    public void showBannerAd(LinearLayout container) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Size and unit id must both be set before loadAd, so the view is configured first.
        adView.setAdUnitId(AD_UNIT_ID);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void applyStatusBarStyle(Window window) {
        // The translucent flag is cleared and the bar-backgrounds flag is set so that the colour
        // given to setStatusBarColor is actually drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void applyWindowFlags(Window window) {
        // The keyboard stays hidden when the window opens, and when it does appear the layout
        // shrinks rather than being covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // A rounded button background of the given colour
    public Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // 30 dp corners make the rectangle fully rounded at the ends for buttons up to 60 dp tall.
        drawable.setCornerRadius(dpToPx(30));
        drawable.setColor(color);
        return drawable;
    }

    // Fades from the first colour (bottom) to the second (top)
    public Drawable getGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
    }

    public Bitmap getBitmapFromUrl(String src) {
        HttpURLConnection connection = null;
        try {
            // This is a blocking network call, so it must run off the main thread. Any failure
            // returns null, and the connection is disconnected in finally either way.
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Width of one square cell of a grid with the given columns and gaps (dp) between and around them
    public int getColumnWidth(int columns, int gapDp) {
        float gap = dpToPx(gapDp);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1080 px wide screen at density 3, 3 columns with 10 dp gaps give 30 px
        // gaps, four of them, so each cell is (1080 - 120) / 3 = 320 px; the result is truncated
        // to int.
        return (int) ((width - (columns + 1) * gap) / columns);
    }

    public int getItemHeight(int columns, int gapDp) {
        return getColumnWidth(columns, gapDp);
    }

    private float dpToPx(int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by the screen density, so 30 dp is 90 px at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public Uri getAlbumArtUri(int albumId) {
        // A content URI ending in the album id under the device's album-art path; nothing is
        // checked, so an album without art still gets a URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    // A dialog of the user's playlists; a tap adds the song to that playlist
    public void addToPlaylist(final Song song, final boolean online) {
        final PlaylistManager playlistManager = new PlaylistManager(context);
        // Copied into a new list that the dialog adapter and the tap handler both read by
        // position.
        final ArrayList<PlaylistEvent> playlists = new ArrayList<>(playlistManager.getPlaylists(online));
        // With no playlists of the requested kind, only a toast is shown and no dialog opens.
        if (playlists.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new PlaylistDialogAdapter(context, playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The toast appears only when addToPlaylist reports success, but the dialog closes
                // either way.
                if (playlistManager.addToPlaylist(playlists.get(position).getId(), song, online))
                    Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onDataChanged() {
            }
        }));
        dialog.setContentView(recyclerView);
        dialog.show();
    }

    // Fetches the song and stores it encrypted as <external cache>/temp/<id> (the folder DownloadsFragment lists)
    public void download(final Song song) {
        final String folder = context.getExternalCacheDir().getAbsolutePath() + File.separator + "temp";
        // The fetch and the write run on an AsyncTask thread, and nothing reports completion or
        // failure back to the caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    new File(folder).mkdirs();
                    Request request = new Request.Builder().url(song.getPath()).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // A non-success status closes the response and saves nothing.
                    if (!response.isSuccessful()) {
                        response.close();
                        return null;
                    }
                    // The body goes to EncryptedMusicCache together with the song, and the file is
                    // named after the song id with ".mp3".
                    EncryptedMusicCache.getInstance().encryptAndSave(
                            folder + File.separator + song.getId() + ".mp3", response.body(), song);
                } catch (Exception e) {
                    // Any exception, including a failed connection, is only printed.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public void share(Song song, boolean online) {
        String text = song.getTitle() + " - " + song.getArtist();
        // Only online songs add their path, the stream URL, to the text, which reads "Title -
        // Artist", then the URL, then the app name, one per line.
        if (online) {
            text = text + "\n" + song.getPath();
        }
        text = text + "\n" + context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, song.getTitle());
        // NEW_TASK lets the chooser start even when context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public boolean isYoutubeInstalled() {
        try {
            // Looks up the YouTube app's package; a NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 999 -> "999", 1234 -> "1.2k", 3400000 -> "3.4M"
    public String formatNumber(Double number) {
        // Null counts as 0.
        double value = number == null ? 0 : number;
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // The millions branch starts at 999950 rather than 1000000 because 999960 / 1000 would
        // round to one decimal as "1000k". Instead, 999960 / 1000000 = 0.99996 rounds to "1",
        // giving "1M".
        if (value >= 999950) {
            return format.format(value / 1000000) + "M";
        } else if (value >= 1000) {
            return format.format(value / 1000) + "k";
        }
        // Below 1000 the value is truncated, so 999.9 prints "999".
        return String.valueOf((long) value);
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        // Encodes the UTF-8 bytes in Base64 without line breaks; null becomes "".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which turns
            // into "" just as null does.
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
