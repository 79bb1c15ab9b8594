/*
 * Robolectric tests that drive the playlist and offline-music screens through clicks and touches.
 * They check the results through the app's PlaylistManager database, the static PlayerState
 * fields, started intents and services, and the rows and files of a test content provider. The
 * nested Media provider is registered under the MediaStore authority, so the app's device songs,
 * albums and artists all come from its fixed table, and every insert the app makes is recorded for
 * the ringtone checks. setUp runs before every test: it resets the shared static state, clears the
 * recorded inserts and creates one empty mp3 file per table row with matching metadata.
 */
package com.pelnotra;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.mp3download.Add2OfflinePlaylistActivity;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.OfflineMusicActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SelectSongActivity;
import com.pelnotra.mp3download.SongByMyPlaylistActivity;
import com.pelnotra.mp3download.SongByOFFPlaylistActivity;
import com.pelnotra.mp3download.SongByOfflineActivity;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.LocalListsTest.clickMenuItem;
import static com.pelnotra.LocalListsTest.row;
import static com.pelnotra.LocalListsTest.song;
import static com.pelnotra.LocalListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My playlists of online songs and offline music: adding to and removing from playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistsTest {
    /** The device's MediaStore: three songs on two albums by two artists; records what the app inserts. */
    public static class Media extends ContentProvider {
        /**
         * Folder that holds the song files. setUp sets it before the provider is queried, and each
         * song row's _data path is built from it, so the app finds a real file at that path.
         */
        static String dir;
        /**
         * Every ContentValues the app inserts, in order. Its size also sets the id that insert
         * returns, so setUp clears it and counting restarts at zero in each test.
         */
        static final List<ContentValues> inserted = new ArrayList<>();
        // _id, title, artist, artist_id, album, album_id
        static final String[][] SONGS = {{"11", "Alpha", "Ann", "1", "First", "21"},
                {"12", "Beta", "Ann", "1", "First", "21"}, {"13", "Gamma", "Bob", "2", "Second", "22"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Chooses the table by the URI's path suffix: albums and artists get their own fixed
            // cursors, and every other path is treated as the songs table.
            String path = uri.getPath();
            if (path.endsWith("/albums")) {
                // Album ids 21 and 22 match the album_id column of SONGS, and numsongs agrees with
                // it: two songs on First, one on Second.
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "album", "artist", "album_art", "numsongs"});
                c.addRow(new Object[]{21L, "First", "Ann", null, 2});
                c.addRow(new Object[]{22L, "Second", "Bob", null, 1});
                return c;
            }
            if (path.endsWith("/artists")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "artist"});
                c.addRow(new Object[]{1L, "Ann"});
                c.addRow(new Object[]{2L, "Bob"});
                return c;
            }
            // Song rows have a duration fixed at 185000 ms, and each _data points into dir, for
            // example dir + "/Alpha.mp3" for id 11.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "duration", "_data", "album_id", "artist_id"});
            for (String[] s : SONGS) {
                // A null selection, or one that mentions is_music, returns all three songs. A
                // selection starting with album_id or artist_id keeps only rows whose column
                // equals the first argument, so album_id with "22" gives only Gamma and artist_id
                // with "1" gives Alpha and Beta. Any other selection matches nothing and yields an
                // empty cursor.
                boolean match = selection == null || selection.contains("is_music")
                        || (selection.startsWith("album_id") && s[5].equals(args[0]))
                        || (selection.startsWith("artist_id") && s[3].equals(args[0]));
                if (match) c.addRow(new Object[]{Long.valueOf(s[0]), s[1], s[2], 185000L, dir + "/" + s[1] + ".mp3",
                        Long.valueOf(s[5]), Long.valueOf(s[3])});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every URI as MP3 audio, whatever it names.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the values as given so tests can read back what the app stored, such as the
            // _data path of the file set as a tone.
            inserted.add(values);
            // The new row's id is 100 plus the count so far: the first insert of a test returns
            // .../101 and the third returns .../103. offlineRowMenu expects exactly these ids at
            // the end of the stored default-tone URI.
            return Uri.withAppendedPath(uri, String.valueOf(100 + inserted.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opened on the application context in setUp. Tests use it both to seed playlists behind the
     * UI and to check what the UI stored.
     */
    private PlaylistManager db;

    @Before
    public void setUp() throws Exception {
        // PlayerState is static and outlives a single test, so its queue, index, type and online
        // flag are reset before any screen is built.
        PlayerState.queue.clear();
        PlayerState.queueType = "";
        PlayerState.currentIndex = 0;
        PlayerState.isOnline = true;
        PlayerState.albums.clear();
        PlayerState.artistList.clear();
        TestHelpers.backend();
        TestHelpers.host();
        // Song files live in a Music folder under the app's files folder; mkdirs does nothing
        // harmful when the folder already exists.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        dir.mkdirs();
        Media.dir = dir.getPath();
        Media.inserted.clear();
        // One empty file per song, named after its title. Its duration and artist are registered
        // against its path, so MediaMetadataRetriever reports them although the file holds no
        // audio.
        for (String[] s : Media.SONGS) {
            File f = new File(dir, s[1] + ".mp3");
            f.createNewFile();
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, s[2]);
        }
        // "media" is the MediaStore authority, so the app's content-resolver queries and inserts
        // on MediaStore URIs reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        db = new PlaylistManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void myPlaylistCreateOpenPlayRemoveSongAndPlaylist() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelpers.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_playlists, 0);
        TestHelpers.settle();
        main.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("   ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        // A name of three spaces counts as no name.
        assertTrue(dialog.isShowing());
        assertTrue(db.getPlaylists(true).isEmpty());
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Road trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        RecyclerView grid = main.findViewById(R.id.rv_myplaylist);
        assertEquals(Arrays.asList("Road trip"), titles(grid, R.id.tv_myplaylist));

        String pid = db.getPlaylists(true).get(0).getId();
        // Songs are added straight through the database rather than the UI. The true argument
        // keeps them with the online playlists that getPlaylists(true) returns.
        db.addToPlaylist(pid, song("1", "Morning Sun"), true);
        db.addToPlaylist(pid, song("2", "Night Drive"), true);
        row(grid, 0).findViewById(R.id.rl_myplaylist).performClick();
        // The tap only records the started intent. Building the activity from that intent is what
        // opens the list with the playlist it carries.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SongByMyPlaylistActivity.class.getName(), open.getComponent().getClassName());
        Activity songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class, open).setup().get();
        RecyclerView rv = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Morning Sun", "Night Drive"), titles(rv, R.id.tv_songlist_name));

        // A tap on the second row must start PlayerService at index 1 with the online flag still
        // set, since these are online songs.
        row(rv, 1).findViewById(R.id.ll_songlist).performClick();
        assertPlays(songs, 1, "Night Drive");
        assertTrue(PlayerState.isOnline);

        // In the playlist's own list, the add-to-playlist menu item removes the song instead: the
        // row disappears and the database keeps one song.
        row(rv, 0).findViewById(R.id.iv_songlist_option).performClick();
        clickMenuItem(R.id.popup_add_song);
        assertEquals(Arrays.asList("Night Drive"), titles(rv, R.id.tv_songlist_name));
        assertEquals(1, db.getPlaylistSongs(pid, true).size());

        // Deleting from the grid's menu must also remove the playlist's songs. fl_empty is found
        // through the grid's parent because it sits beside the grid, not inside it.
        row(grid, 0).findViewById(R.id.iv_more_myplaylist).performClick();
        clickMenuItem(R.id.popup_option_playlist);
        assertTrue(db.getPlaylists(true).isEmpty());
        assertTrue(db.getPlaylistSongs(pid, true).isEmpty());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.fl_empty).getVisibility());
    }

    @Test
    public void offlinePlaylistAddDeviceSongsPlayAndRemove() throws Exception {
        // The controller is kept so the screen can be paused and resumed later; the test relies on
        // that to show the playlist added behind it.
        ActivityController<OfflineMusicActivity> screen = Robolectric.buildActivity(OfflineMusicActivity.class).setup();
        OfflineMusicActivity offline = screen.get();
        TestHelpers.settle();
        RecyclerView grid = offline.findViewById(R.id.rv_myplaylist);
        // a playlist made on another screen shows when this one comes back
        db.addPlaylist("Calm", false);
        screen.pause().resume();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("Calm"), titles(grid, R.id.tv_myplaylist));

        offline.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Gym");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        // removed while the grid is filtered: it stays gone once the filter is cleared
        SearchView search = (SearchView) ((Toolbar) offline.findViewById(R.id.toolbar_offline_music)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("calm", false);
        // The test waits until the filtered grid holds the single match. Only then is row 0
        // certain to be Calm and not Gym.
        TestHelpers.until(() -> grid.getAdapter().getItemCount() == 1);
        row(grid, 0).findViewById(R.id.iv_more_myplaylist).performClick();
        clickMenuItem(R.id.popup_option_playlist);
        search.setQuery("", false);
        TestHelpers.settle();
        // With the query cleared, only Gym remains, which shows the deletion also reached the
        // unfiltered data.
        assertEquals(Arrays.asList("Gym"), titles(grid, R.id.tv_myplaylist));
        row(grid, 0).findViewById(R.id.rl_myplaylist).performClick();
        Intent open = shadowOf(offline).getNextStartedActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<SongByOFFPlaylistActivity> list = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup();
        // A new playlist has no songs, so its empty view shows before anything is added.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.fl_empty).getVisibility());
        // A chain of screens: the add button starts Add2OfflinePlaylistActivity, and its local
        // entry starts SelectSongActivity. Each is built from the intent the previous screen
        // started, so whatever extras one screen passes on reach the next.
        list.get().findViewById(R.id.button_song_list_add).performClick();
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        Activity add2 = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class, add).setup().get();
        add2.findViewById(R.id.ll_local).performClick();
        Intent select = shadowOf(add2).getNextStartedActivity();
        SelectSongActivity picker = Robolectric.buildActivity(SelectSongActivity.class, select).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_select_song);
        // The picker lists all three device songs from Media, in table order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(rows, R.id.tv_songlist_name));
        // Rows 0 and 2 select Alpha and Gamma. The add button then stores them and finishes the
        // picker.
        row(rows, 0).findViewById(R.id.ll_select).performClick();
        row(rows, 2).findViewById(R.id.ll_select).performClick();
        picker.findViewById(R.id.button_select_add).performClick();
        assertTrue(picker.isFinishing());

        // The list screen is resumed so it reloads and shows the two picked songs in table order.
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(rv, R.id.tv_off_songlist_name));
        // Tapping Gamma plays index 1 of the offline queue and clears the online flag.
        row(rv, 1).findViewById(R.id.ll_off_songlist).performClick();
        assertPlays(list.get(), 1, "Gamma");
        assertFalse(PlayerState.isOnline);

        // In an offline playlist, the add-to-playlist item removes the row. The database count is
        // checked against the PlaylistEvent that the opening intent carried under "item".
        menu(rv, 0, R.id.popup_off_add_song);
        assertEquals(Arrays.asList("Gamma"), titles(rv, R.id.tv_off_songlist_name));
        assertEquals(1, db.getPlaylistSongs(((PlaylistEvent) open.getSerializableExtra("item")).getId(), false).size());
    }

    @Test
    public void deviceAlbumsAndArtistsOpenTheirSongs() throws Exception {
        OfflineMusicActivity offline = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ViewPager pager = offline.findViewById(R.id.vp_offline_music);
        // Page 1 holds the albums. The test waits for both albums to reach PlayerState before it
        // lays out the grid.
        pager.setCurrentItem(1);
        TestHelpers.until(() -> PlayerState.albums.size() == 2);
        TestHelpers.settle();
        // Cell 1 is Second (id 22), whose only song is Gamma.
        Activity album = openFromGrid(offline, R.id.rv_albums, 1);
        assertEquals(Arrays.asList("Gamma"), titles(album.findViewById(R.id.rv_song_by_cat), R.id.tv_off_songlist_name));

        // Page 2 holds the artists. Cell 0 is Ann (id 1): her list shows Alpha and Beta, with her
        // name in each row's artist field.
        pager.setCurrentItem(2);
        TestHelpers.until(() -> PlayerState.artistList.size() == 2);
        TestHelpers.settle();
        Activity artist = openFromGrid(offline, R.id.rv_cat, 0);
        RecyclerView rv = artist.findViewById(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(rv, R.id.tv_off_songlist_name));
        assertEquals("Ann", ((TextView) row(rv, 0).findViewById(R.id.tv_off_songlist_art)).getText().toString());
    }

    @Test
    public void offlineRowMenu() throws Exception {
        // Album 21 (First) holds Alpha and Beta, so row 0 is Alpha and row 1 is Beta.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByOfflineActivity.class)
                .putExtra("type", "Albums").putExtra("id", "21").putExtra("name", "First");
        SongByOfflineActivity screen = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv_song_by_cat);

        // set as ringtone / notification / alarm: the file goes into the MediaStore and becomes the default tone
        int[] sheets = {R.id.ll_set_ring, R.id.ll_set_noti, R.id.ll_set_alarm};
        int[] toasts = {R.string.ringtone_set, R.string.noti_set, R.string.alarm_set};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        // Each pass sets Alpha as one tone type. Pass i makes the (i + 1)th insert, so Media
        // returns id 101 + i and the matching system setting must end with that id. For example,
        // the alarm on the third pass ends with /103.
        for (int i = 0; i < 3; i++) {
            menu(rv, 0, R.id.popup_off_setas);
            ShadowDialog.getLatestDialog().findViewById(sheets[i]).performClick();
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, Media.inserted.size());
            assertTrue(Settings.System.getString(screen.getContentResolver(), settings[i]).endsWith("/" + (101 + i)));
        }
        // The first insert stored the path of the file being set.
        assertEquals(Media.dir + "/Alpha.mp3", Media.inserted.get(0).getAsString("_data"));
        // a file that carries no duration
        ShadowMediaMetadataRetriever.addMetadata(Media.dir + "/Beta.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, null);
        // With a null duration the alarm is still set. It is stored as the fourth insert, at index
        // 3, with Beta's path.
        menu(rv, 1, R.id.popup_off_setas);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_alarm).performClick();
        assertEquals(screen.getString(R.string.alarm_set), ShadowToast.getTextOfLatestToast());
        assertEquals(Media.dir + "/Beta.mp3", Media.inserted.get(3).getAsString("_data"));

        // playlist: a dialog of the offline playlists; a tap adds the song
        String pid = db.addPlaylist("Calm", false).get(0).getId();
        menu(rv, 0, R.id.popup_off_add_song);
        // The chooser dialog's first row is the only offline playlist.
        TextView choice = dialogPlaylist();
        assertEquals("Calm", choice.getText().toString());
        choice.performClick();
        assertEquals("Alpha", db.getPlaylistSongs(pid, false).get(0).getTitle());
        // Adding the same song again still leaves one entry, so duplicates are not stored.
        menu(rv, 0, R.id.popup_off_add_song);
        dialogPlaylist().performClick();
        assertEquals(1, db.getPlaylistSongs(pid, false).size());

        // queue (shown while an offline list plays), share, YouTube (shown when it is installed)
        PlayerState.isOnline = false;
        android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once the YouTube package is registered, the YouTube item starts an intent aimed at that
        // package with the title as its query.
        shadowOf(screen.getPackageManager()).installPackage(youtube);
        menu(rv, 1, R.id.popup_off_youtube);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("Beta", search.getStringExtra("query"));
        menu(rv, 1, R.id.popup_off_add_queue);
        // A queued song is appended at the end of the queue.
        assertEquals("Beta", PlayerState.queue.get(PlayerState.queue.size() - 1).getTitle());
        menu(rv, 1, R.id.popup_off_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's text names the
        // song.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Beta"));

        // delete: the file goes, and the row
        menu(rv, 0, R.id.popup_off_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button confirms the delete, both the file and its row are gone,
        // leaving only Beta.
        TestHelpers.settle();
        assertFalse(new File(Media.dir, "Alpha.mp3").exists());
        assertEquals(Arrays.asList("Beta"), titles(rv, R.id.tv_off_songlist_name));
    }

    /**
     * Opens the option icon of a row in an offline list, then picks the item by id through the
     * shared clickMenuItem.
     */
    private static void menu(RecyclerView rv, int position, int item) throws Exception {
        row(rv, position).findViewById(R.id.iv_off_songlist_option).performClick();
        clickMenuItem(item);
    }

    private static TextView dialogPlaylist() {
        // The playlist dialog's content frame holds its RecyclerView as the first child. The first
        // row's text view is the first playlist.
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        return row(list, 0).findViewById(R.id.textView_playlist_dialog);
    }

    /**
     * Opens a grid cell with a touch at its centre instead of performClick: a cell at left 0 with
     * width 240 is touched at x = 120. It then checks that the touch started SongByOfflineActivity
     * and builds that activity.
     */
    private Activity openFromGrid(Activity host, int gridId, int position) throws Exception {
        RecyclerView grid = host.findViewById(gridId);
        View cell = row(grid, position);
        TestHelpers.touch(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
    }

    /**
     * Takes the next started-service intent, so each call uses it up. That intent must be
     * PlayerService with the play action, and PlayerState must point at the expected index and
     * title.
     */
    private static void assertPlays(Activity screen, int index, String title) {
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", started.getAction());
        assertEquals(index, PlayerState.currentIndex);
        assertEquals(title, PlayerState.queue.get(index).getTitle());
    }
}
