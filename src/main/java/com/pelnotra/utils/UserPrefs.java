/*
 * Stores settings and login details in the private "setting" SharedPreferences through one editor
 * created in the constructor. Each setter writes its changes asynchronously with apply(). Login
 * strings pass through MediaHelper.encode when saved and MediaHelper.decode when read.
 */
package com.pelnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotra.model.Track;

public class UserPrefs {
    public UserPrefs(Context _context) {
        this.context = _context;
        this.prefs = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private Context context;
    private SharedPreferences.Editor editor ;
    private SharedPreferences prefs;

    /**
     * Returns true until setFirstOpen(false) has been stored.
     */
    public Boolean isFirstOpen(){
        return prefs.getBoolean("firstopen", true);
    }

    private static String keyUid = "uid";
    private static String keyName = "name";
    private static String keyEmail = "email";
    private static String keyMobile = "mobile";
    private static String keyRemember = "rem";
    private static String keyPassword = "pass";
    private static String keyAutoLogin = "autologin";
    /**
     * The user's title, artist, path and album are stored under the uid, name, mobile and email
     * keys, and the password is stored beside them.
     */
    public void saveLogin(Track user, Boolean rem,String pass ){
        editor.putBoolean(keyRemember, rem);
        editor.putString(keyUid,  MediaHelper.encode(user.getTitle()));
        editor.putString(keyName, MediaHelper.encode(user.getArtist()));
        editor.putString(keyMobile, MediaHelper.encode(user.getPath()));
        editor.putString(keyEmail,MediaHelper.encode(user.getAlbum()));

        editor.putBoolean(keyRemember, rem);
        editor.putString(keyPassword, MediaHelper.encode(pass));

        editor.apply();
    }

    public void setFirstOpen(Boolean firstopen){
        editor.putBoolean("firstopen", firstopen);
        editor.apply();
    }

    /**
     * Get stored session data
     * */
    public String getEmail(){
        // Reads the album value that saveLogin stored under the email key.
        return MediaHelper.decode(prefs.getString(keyEmail, ""));
    }

    /**
     * Leaves the other login fields in place; it only sets the remember flag and blanks the stored
     * password.
     */
    public void clearRemembered(Boolean remember){
        editor.putBoolean(keyRemember, remember);
        editor.putString(keyPassword, "");
        editor.apply();
    }

    public String getPassword(){
        return MediaHelper.decode(prefs.getString(keyPassword, ""));
    }


    public void setNotificationsEnabled(Boolean enabled){
        editor.putBoolean("noti", enabled);
        editor.apply();
    }

    public Boolean isNotificationsEnabled(){
        // Notifications count as enabled until they are turned off.
        return prefs.getBoolean("noti", true);
    }

    public void setAutoLogin(Boolean enabled){
        editor.putBoolean(keyAutoLogin, enabled);
        editor.apply();
    }

    /**
     * Auto login and remember both default to false when they have never been saved.
     */
    public Boolean isAutoLogin(){
        return prefs.getBoolean(keyAutoLogin, false);
    }


    public Boolean isRemembered(){
        return prefs.getBoolean(keyRemember, false);
    }


}
