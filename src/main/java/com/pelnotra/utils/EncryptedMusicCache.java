/*
 * Holds the single crypto setup used to write downloaded songs as encrypted files and to read them
 * back, and caches cover images next to them. init() must run first, because it is the only place
 * that sets the context, crypto, entity and playlist store the other methods use. encryptAndSave()
 * streams a download through a cipher stream into a file named after the song without its
 * extension. It then fetches the small cover on a background AsyncTask and, back on the main
 * thread, adds the song to the PlaylistManager. openDecryptingStream() is the read side that
 * EncryptedFileDataSource calls.
 */
package com.pelnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.pelnotra.model.Song;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EncryptedMusicCache {
    private static EncryptedMusicCache instance = null;
    private Context context;
    private Crypto crypto;
    private Entity entity;
    private PlaylistManager cacheStore;
    private boolean initialized = false;

    private EncryptedMusicCache() {
        this.initialized = false;
    }

    /**
     * Creates the instance on the first call; its fields stay unset until init() is called.
     */
    public static EncryptedMusicCache getInstance() {
        if (instance == null) {
            instance = new EncryptedMusicCache();
        }
        return instance;
    }

    /**
     * Wraps the file in a cipher stream keyed by the entity from init(); the caller owns the
     * returned stream and must close it.
     */
    public InputStream openDecryptingStream(String fileName) throws CryptoInitializationException, IOException {
        InputStream fis = new FileInputStream(fileName);
        return this.crypto.getCipherInputStream(fis, this.entity);
    }

    /**
     * Replaces the text from the last dot in the absolute path with extension, or appends
     * extension when there is no dot or the dot is the first character: '/m/song.mp3' with ''
     * gives '/m/song'.
     */
    public String buildCachePath(File f, String extension) {
        final String path = f.getAbsolutePath();
        final int dotIndex = path.lastIndexOf('.');
        if (dotIndex > 0) {
            final String basename = path.substring(0, dotIndex);
            return basename + extension;
        }
        else {
            return path + extension;
        }
    }

    /**
     * Returns the absolute path of the saved JPEG, or the string "0" on any IO failure or when the
     * response does not decode as an image.
     */
    public String downloadImageToCache(String location, String fileName) {
        try{
            // An empty location becomes "null", which URL rejects with a MalformedURLException;
            // that is an IOException, so the method returns "0".
            if(location != null && location.equals("")){
                location = "null";
            }
            URL url = new URL(location);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            if (myBitmap == null) { // not an image
                return "0";
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the bitmap as JPEG at quality 80, whatever format the source image had.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

            String path = context.getExternalCacheDir() + File.separator + "/tempim/";

            // Create the folder.
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Create the file.
            File file = new File(folder, fileName);
            // The image file gets the same name as the song's cache file, placed in the tempim
            // folder.
            file.createNewFile();

            // Open normal output stream
            FileOutputStream fos = new FileOutputStream (file);

            // Use the output stream
            fos.write(stream.toByteArray());

            // Close the output stream
            fos.close();
            return file.getAbsolutePath();
        }catch (IOException en){
            return "0";
        }
    }

    public void init(Context context, String key){
        this.context=context;
        // The key chain keeps its key material in this context's shared preferences.
        this.crypto = new Crypto(new com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        this.entity = new Entity(key);
        this.initialized = true;
        this.cacheStore = new PlaylistManager(this.context);
    }

    public void encryptAndSave(final String fileName, okhttp3.ResponseBody body, Song song) {
        try {
            File cacheFile = new File(buildCachePath(new File(fileName), ""));
            final String fileName_ =  cacheFile.getName();
            // The song's file name is set before the availability check, so it changes even when
            // nothing gets written.
            song.setFileName(fileName_);
            // When native crypto is unavailable, the method returns without writing a file or
            // adding the song.
            if (!this.crypto.isAvailable()) {
                return;
            }

            OutputStream fileStream = new BufferedOutputStream(
                    new FileOutputStream(cacheFile));
            OutputStream outputStream = this.crypto.getCipherOutputStream(
                    fileStream, new Entity("mp3download"));

            InputStream responseStream = body.byteStream();
            byte[] buf = new byte[2048];
            // Copies the response body into the cipher stream in 2048-byte chunks until read
            // returns -1.
            for (int read = -1; (read = responseStream.read(buf)) != -1; ) {
                outputStream.write(buf, 0, read);
            }
            responseStream.close();
            outputStream.close();
            body.close();

            new AsyncTask<String, String, String>() {
                String path;
                @Override
                protected String doInBackground(String... params) {
                    // Runs off the main thread because downloadImageToCache does blocking network
                    // IO.
                    path = downloadImageToCache(song.getImageSmall(), fileName_);
                    if(!path.equals("0")){
                        return "1";
                    }
                    return "0";
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A failed image download stores the text "null" in both image fields.
                    if(!result.equals("1")){
                        path = "null";
                    }
                    song.setImageBig(path);
                    song.setImageSmall(path);
                    song.setFileName(fileName_);
                    // The song is added to the playlist store only after the image attempt,
                    // whether that attempt succeeded or not.
                    cacheStore.addSong(song);
                }
            }.execute();
        } catch (UnsupportedOperationException usoe) {
            usoe.printStackTrace();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
