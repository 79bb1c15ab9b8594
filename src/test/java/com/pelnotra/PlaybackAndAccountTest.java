/*
 * Follows a tapped row through the start request MainActivity issues into a PlayerService driven
 * by ServiceController, then checks the now-playing bar, the row marker and the recent list. Other
 * cases cover when the queue is replaced, playback of an encrypted download and the encrypted file
 * read back through EncryptedFileDataSource. The forgot password screen's answers and what
 * UserPrefs stores are checked too. runService stands in for the platform delivering each
 * startService. It takes the next started service intent, creates the service once per test and
 * passes every later intent to that same instance with a rising start id. tearDown destroys that
 * instance.
 */
package com.pelnotra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.pelnotra.model.Song;
import com.pelnotra.model.Track;
import com.pelnotra.mp3download.ForgotPasswordActivity;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.EncryptedFileDataSource;
import com.pelnotra.utils.EncryptedMusicCache;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;
import com.pelnotra.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback, forgot password and UserPrefs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackAndAccountTest {
    private MainActivity main;
    private ServiceController<PlayerService> service;
    /**
     * Incremented for every delivered intent, so each startCommand gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        TestHelpers.host();
        TestHelpers.backend();
        // PlayerState is static; its queue and flags are set back before the activity is built.
        PlayerState.queue.clear();
        PlayerState.currentIndex = 0;
        PlayerState.queueType = "";
        PlayerState.isOnline = true;
        PlayerState.playingDownloads = false;
        // Built without settling; each case waits on its own conditions.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void playsTheTappedSongAndTogglesFromTheBarAndTheHeadset() throws Exception {
        RecyclerView latest = latest();
        tapRow(latest, 2);
        // The tap only requests the service; delivering the ACTION_PLAY intent here is what makes
        // the service play.
        runService("action.ACTION_PLAY");
        assertTrue(PlayerService.isPlaying());
        assertEquals("Paper Moon Rising", barTitle());
        assertEquals("Sana Reed", ((TextView) main.findViewById(R.id.tv_now_playing_artist)).getText().toString());
        // barIcon compares the resource the drawable came from: pause while playing, play once
        // paused.
        assertEquals(android.R.drawable.ic_media_pause, barIcon());
        layout(latest);
        // The equalizer marker shows on the playing row only.
        assertEquals(View.VISIBLE, equalizer(latest, 2));
        assertEquals(View.GONE, equalizer(latest, 0));
        // Playing also records the song as an online recent, read newest first with a limit of
        // ten.
        assertEquals("Paper Moon Rising", new PlaylistManager(main).getSongs(true, "10").get(0).getTitle());

        main.findViewById(R.id.iv_now_playing_play).performClick();
        runService("action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, barIcon());

        // A headset hook key-down sent as an ordered media-button broadcast; it leads to another
        // ACTION_TOGGLE start, delivered below.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        main.sendOrderedBroadcast(button, null);
        TestHelpers.settle();
        runService("action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());
        assertEquals("Paper Moon Rising", barTitle());
    }

    @Test
    public void playsADownloadDecryptedFromTheCache() throws Exception {
        // The body is fetched from the backend and saved encrypted as a download before the
        // downloads list is opened.
        saveDownload(get("/media/4.mp3"), "4", "Last Train Home");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        TestHelpers.until(() -> ((RecyclerView) main.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        RecyclerView list = main.findViewById(R.id.rv_song_by_cat);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_off_songlist).performClick();
        runService("action.ACTION_PLAY");
        assertTrue(PlayerState.playingDownloads);
        assertTrue(PlayerService.isPlaying());
        assertEquals("Last Train Home", barTitle());
    }

    @Test
    public void theQueueIsRefilledOnlyForANewSource() throws Exception {
        RecyclerView latest = latest();
        tapRow(latest, 0);
        runService("action.ACTION_PLAY");
        assertEquals("Thunder Road Blues", barTitle());
        // a song added to the queue stays while the same list plays on
        PlayerState.queue.add(PlayerState.queue.get(5));
        int size = PlayerState.queue.size();
        tapRow(latest, 1);
        runService("action.ACTION_PLAY");
        // Same source, so the size is unchanged and only the current song moves, to Quiet Letters
        // at row 1.
        assertEquals(size, PlayerState.queue.size());
        assertEquals("Quiet Letters", barTitle());

        // An album is a new source: its list replaces the queue, which then holds its two songs.
        Intent intent = new Intent(main, SongByCatActivity.class)
                .putExtra("type", main.getString(R.string.albums)).putExtra("id", "1").putExtra("name", "Morning Light");
        SongByCatActivity album = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        TestHelpers.until(() -> ((RecyclerView) album.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        RecyclerView albumList = album.findViewById(R.id.rv_song_by_cat);
        tapRow(albumList, 1);
        runService("action.ACTION_PLAY");
        assertEquals(2, PlayerState.queue.size());
        assertEquals("Glass Window", barTitle());

        // Latest again is another source change, so the queue is refilled from it and the index is
        // the tapped row, 2.
        tapRow(latest, 2);
        runService("action.ACTION_PLAY");
        assertEquals("Paper Moon Rising", barTitle());
        assertEquals(2, PlayerState.currentIndex);
    }

    @Test
    public void thePositionIsTheSongsPlaceInTheWholeList() throws Exception {
        RecyclerView latest = latest();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("moon", false);
        // moon matches one latest song, so row 0 of the filtered list is Paper Moon Rising.
        TestHelpers.until(() -> latest.getAdapter().getItemCount() == 1);
        tapRow(latest, 0);
        runService("action.ACTION_PLAY");
        // Index 2 is its place in the whole latest list, the same as tapping it unfiltered.
        assertEquals(2, PlayerState.currentIndex);
        assertEquals("Paper Moon Rising", barTitle());
    }

    @Test
    public void encryptionRoundTrip() throws Exception {
        byte[] plain = get("/media/7.mp3");
        File file = saveDownload(plain, "7", "Steel Heart");
        byte[] disk = Files.readAllBytes(file.toPath());
        // The stored bytes differ from the body and do not even contain its first 64 bytes as
        // text.
        assertFalse(Arrays.equals(plain, disk));
        assertFalse(new String(disk, "ISO-8859-1").contains(new String(plain, 0, 64, "ISO-8859-1")));

        // Opened over the whole file, the source must give back the plain body byte for byte.
        EncryptedFileDataSource source = new EncryptedFileDataSource(file.getAbsolutePath());
        source.open(new DataSpec(Uri.fromFile(file)));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Reads 1000-byte chunks until read returns -1.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) read.write(buffer, 0, n);
        source.close();
        assertArrayEquals(plain, read.toByteArray());
        // opened again at a position (a seek): the bytes from there, as many as asked for
        source.open(new DataSpec(Uri.fromFile(file), 1000, 300, null));
        read.reset();
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) read.write(buffer, 0, n);
        source.close();
        assertArrayEquals(Arrays.copyOfRange(plain, 1000, 1300), read.toByteArray());
    }

    @Test
    public void forgotPasswordAnswersKnownUnknownEmptyAndOffline() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_forgot_password, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        EditText email = forgot.findViewById(R.id.et_forgot_email);
        View send = forgot.findViewById(R.id.button_forgot_send);

        // An empty email is refused at once with a toast, with no waiting.
        send.performClick();
        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        email.setText("listener@example.com");
        send.performClick();
        // A known and an unknown address get their answers from the backend, so each toast is
        // polled for.
        TestHelpers.until(() -> forgot.getString(R.string.email_newpass).equals(ShadowToast.getTextOfLatestToast()));

        email.setText("nobody@example.com");
        send.performClick();
        TestHelpers.until(() -> forgot.getString(R.string.email_notfound).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network the answer comes at once, as the not-connected toast.
        shadowOf((ConnectivityManager) forgot.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(forgot.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPrefsKeepLoginPasswordAndSettingsEncoded() {
        // Saves the login with remember set and the password; each later UserPrefs reads the same
        // stored values.
        new UserPrefs(main).saveLogin(new Track("7", "Ann", "ann@example.com", "555"), true, "s3cret");
        UserPrefs saved = new UserPrefs(main);
        saved.setNotificationsEnabled(false);
        saved.setAutoLogin(true);
        saved.setFirstOpen(false);

        UserPrefs prefs = new UserPrefs(main);
        assertEquals("ann@example.com", prefs.getEmail());
        assertEquals("s3cret", prefs.getPassword());
        assertTrue(prefs.isRemembered());
        assertFalse(prefs.isNotificationsEnabled());
        assertTrue(prefs.isAutoLogin());
        assertFalse(prefs.isFirstOpen());
        // The setting preferences file must not hold the password or the email as they were given.
        SharedPreferences stored = main.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertNotEquals("s3cret", stored.getString("pass", ""));
        assertNotEquals("ann@example.com", stored.getString("email", ""));

        // clearRemembered(false) empties the password and clears the remember flag, both checked
        // through new instances.
        prefs.clearRemembered(false);
        assertEquals("", new UserPrefs(main).getPassword());
        assertFalse(new UserPrefs(main).isRemembered());
    }

    // ---- the way a user gets there

    private RecyclerView latest() throws Exception {
        // Taps the bar item whose text is the latest label, then waits for that list's adapter.
        click(main.findViewById(R.id.space), main.getString(R.string.latest));
        TestHelpers.until(() -> main.findViewById(R.id.rv_latest) != null
                && ((RecyclerView) main.findViewById(R.id.rv_latest)).getAdapter() != null);
        return main.findViewById(R.id.rv_latest);
    }

    private static boolean click(View view, String text) {
        // Stops at the first match whose performClick reports a handled click.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        // Lays the list out so the holder exists, then clicks the row's inner layout, which starts
        // the play request.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_songlist).performClick();
    }

    private static int equalizer(RecyclerView list, int position) {
        // Needs a prior layout; returns the visibility of that row's equalizer view.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.equalizer_view).getVisibility();
    }

    // what Android does with the startService the app asked for
    private void runService(String action) {
        // Fails unless the next started service has the expected action, so the app's requests are
        // matched one by one in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        // The first request creates the service; later ones reuse it, as a running service
        // receives later commands.
        if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private String barTitle() {
        return ((TextView) main.findViewById(R.id.tv_now_playing_title)).getText().toString();
    }

    private int barIcon() {
        // getCreatedFromResId gives the resource the drawable was loaded from, comparable with
        // android.R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_now_playing_play)).getDrawable()).getCreatedFromResId();
    }

    private static byte[] get(String path) throws Exception {
        // Media is served beside the API script: the /api.php part of apiUrl is replaced by the
        // media path.
        String url = PlayerState.apiUrl.replace("/api.php", path);
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    // a song body saved as MediaHelper.download saves it: <external cache>/temp/<id>, recorded when its image is fetched
    private File saveDownload(byte[] body, String id, String title) throws Exception {
        // A song record carrying the given id and title; the other fields are fixed values.
        Song song = new Song(id, "1", "Pop", "Nora Vale", "x", null, null, title, "3:00", "", "1", "4", "10", "1");
        File folder = new File(main.getExternalCacheDir(), "temp");
        folder.mkdirs();
        // The path handed over ends in .mp3, while the file read back is temp/<id> without it.
        EncryptedMusicCache.getInstance().encryptAndSave(new File(folder, id + ".mp3").getAbsolutePath(),
                ResponseBody.create(null, body), song);
        // Polls until the single download record is stored.
        TestHelpers.until(() -> new PlaylistManager(main).getAllSongs().size() == 1);
        return new File(folder, id);
    }

    private static void layout(View view) {
        // Lays the view out at 720 by 2400 pixels, tall enough for every row of these lists to be
        // bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }
}
