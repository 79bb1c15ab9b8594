/*
 * Robolectric tests for the app's main screen at a 360x640dp xhdpi size: start-up with consent,
 * ads and the encrypted cache, the drawer and the bottom bar, the home tab's lists, search, and
 * the retry view when offline. Each test first resets the shared PlayerState fields and points the
 * app at the local backend that TestHelpers starts. Then it builds MainActivity with start(). It
 * drives the UI with clicks, touches and the back key, and waits on the main looper with
 * TestHelpers.settle or until. screen() reads the main container and tab() reads the dashboard's
 * tab, so assertions check whichever one a tap changes.
 */
package com.pelnotra;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;
import com.google.ads.consent.*;
import com.pelnotra.fragments.*;
import com.pelnotra.model.*;
import com.pelnotra.mp3download.*;
import com.pelnotra.utils.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import java.io.File;
import java.io.InputStream;
import java.util.*;
import okhttp3.ResponseBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, home and the bottom bar; type-tag strings pick the right screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAndHomeTest {
    /**
     * A loopback address, so no image request made while a test runs leaves the host.
     */
    private static final String IMAGE = "http://127.0.0.1/images/x.png";
    /**
     * Set only by start(); the helpers that read it (screen, tab, next, homeView) need start() to
     * have run first in the test.
     */
    private MainActivity activity;

    @Before
    public void reset() throws Exception {
        PlayerState.queue.clear();
        PlayerState.queueType = "";
        PlayerState.currentIndex = 0;
        PlayerState.searchQuery = "";
        // view animations run as on a device (by drawing): Robolectric's own runner never ends a fragment's exit
        // animation once its container is detached (the dashboard replaced while its tab animates out), and spins on it
        ShadowView.setUseRealViewAnimations(true);
        // Sets PlayerState.apiUrl for every test, which also undoes any URL a previous test left
        // changed.
        TestHelpers.backend();
        TestHelpers.host();
    }

    @After
    public void restore() {
        // Turns real view animations back off so later test classes get Robolectric's default.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void startShowsDashboardDrawerConsentAdsAndCache() throws Exception {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertEquals("Home", toolbar.getTitle());
        assertTrue(screen() instanceof DashboardFragment);
        // The first non-empty text inside the ad container, found in tree order by texts().
        assertTrue(texts(activity.findViewById(R.id.ll_adView)).get(0).startsWith("Ad loaded"));
        // A one-slot array lets the anonymous listener hand the status out; the assertion right
        // after the call relies on the callback having run before requestConsentInfoUpdate
        // returns.
        final ConsentStatus[] consent = new ConsentStatus[1];
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[]{""}, new ConsentInfoUpdateListener() {
            public void onConsentInfoUpdated(ConsentStatus status) { consent[0] = status; }
            public void onFailedToUpdateConsentInfo(String reason) { }
        });
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent[0]);
        // a consent update that fails lets the start go on
        activity.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE).edit().putString("consent_status", "?").commit();
        boolean[] started = {false};
        // The assertion only holds if requestConsent calls the callback before it returns.
        new StartupHelper(activity, () -> started[0] = true).requestConsent();
        assertTrue(started[0]);

        // the cache writes encrypted and reads back through the key set up at start
        Song saved = song("1");
        EncryptedMusicCache.getInstance().encryptAndSave(new File(activity.getCacheDir(), "1.mp3").getPath(),
                ResponseBody.create(null, "music".getBytes()), saved);
        // Decryption opens the path built from the song's own file name, so the round trip passes
        // only if encryptAndSave wrote there.
        String file = new File(activity.getCacheDir(), saved.getFileName()).getPath();
        try (InputStream in = EncryptedMusicCache.getInstance().openDecryptingStream(file)) {
            assertEquals("music", new String(in.readAllBytes()));
        }

        // Paired by index with the screens array below; reordering one needs the same change in
        // the other.
        int[] items = {R.id.nav_albums, R.id.nav_artists, R.id.nav_all_songs, R.id.nav_server_playlists,
                R.id.nav_my_playlists, R.id.nav_favourites, R.id.nav_downloads};
        Class<?>[] screens = {AlbumsFragment.class, ArtistsFragment.class, SongByCategoryFragment.class, PlaylistFragment.class,
                MyPlaylistFragment.class, FavouritesFragment.class, DownloadsFragment.class};
        NavigationView nav = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Lets the fragment transaction commit before the container is read.
            TestHelpers.settle();
            assertEquals(screens[i], screen().getClass());
            assertEquals(nav.getMenu().findItem(items[i]).getTitle(), activity.getSupportActionBar().getTitle());
        }
        // These two items start activities instead of swapping fragments, so the started intent is
        // checked instead of screen().
        nav.getMenu().performIdentifierAction(R.id.nav_offline_music, 0);
        assertEquals(OfflineMusicActivity.class.getName(), next().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_forgot_password, 0);
        assertEquals(ForgotPasswordActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheBackendListsAndTapsOpenOrPlay() throws Exception {
        // Recent songs are stored before start so the home tab reads three of them and shows the
        // recent section.
        PlaylistManager db = new PlaylistManager(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"1", "2", "3"}) db.addRecent(song(id));
        start();
        View home = homeView();
        ViewPager banners = home.findViewById(R.id.viewPager_home);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(10, count(home, R.id.rv_home_songs));
        assertEquals("Neon Avenue", texts(row(home.findViewById(R.id.rv_home_songs), 0)).get(0));
        assertEquals(3, count(home, R.id.rv_home_recent));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_recent).getVisibility());
        assertEquals(4, count(home, R.id.rv_home_artist));
        assertEquals(5, count(home, R.id.rv_home_albums));

        // Tapping the row's image plays rather than opens: the service receives a play action, and
        // the queue index matches the tapped row (2).
        row(home.findViewById(R.id.rv_home_songs), 2).findViewById(R.id.iv_recent).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(2, PlayerState.currentIndex);
        assertEquals("Paper Moon Rising", PlayerState.queue.get(2).getTitle());

        // The banner pager tags each page with its position; position 1 is the second banner.
        banners.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").performClick();
        Intent banner = next();
        assertEquals("Rock Night", banner.getStringExtra("name"));
        assertEquals(2, ((ArrayList<?>) banner.getSerializableExtra("songs")).size());

        tap(home.findViewById(R.id.rv_home_albums), 1);
        Intent album = next();
        assertEquals("City Echoes", album.getStringExtra("name"));
        assertEquals("Albums", album.getStringExtra("type"));

        tap(home.findViewById(R.id.rv_home_artist), 0);
        TestHelpers.settle();
        assertTrue(screen() instanceof ArtistAlbumsFragment);
        // Returns to the dashboard so the link clicks below act on the home view that is still
        // attached.
        activity.onBackPressed();

        int[] links = {R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all};
        Class<?>[] screens = {ArtistsFragment.class, AlbumsFragment.class, SongByCategoryFragment.class};
        for (int i = 0; i < links.length; i++) {
            // Each link replaces the main screen; the back press and settle after it bring home
            // back before the next link is clicked.
            home.findViewById(links[i]).performClick();
            TestHelpers.settle();
            assertEquals(screens[i], screen().getClass());
            activity.onBackPressed();
            TestHelpers.settle();
        }
        home.findViewById(R.id.tv_home_recent_all).performClick();
        TestHelpers.settle();
        // The recent link switches the dashboard tab instead of the main screen, so tab() is
        // checked.
        assertTrue(tab() instanceof RecentSongsFragment);
    }

    @Test
    public void homeSearchOpensSearchFragment() throws Exception {
        start();
        homeView();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // Expands the search view; setQuery with submit true then fires its submit listener.
        search.setIconified(false);
        search.setQuery("neon", true);
        TestHelpers.settle();
        assertTrue(screen() instanceof SearchFragment);
        assertEquals("neon", PlayerState.searchQuery);
    }

    @Test
    public void homeWithoutNetworkOrBackendShowsRetryThenLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network info can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection on start.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        View home = tab().getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_empty).getVisibility());
        assertTrue(texts(home.findViewById(R.id.fl_empty)).contains("No internet connection"));
        assertEquals(View.GONE, home.findViewById(R.id.ll_home).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // the backend does not answer: the retry view again
        String api = PlayerState.apiUrl;
        // Port 0 asks the OS for a free port; closing the socket when the try block ends leaves
        // that port with nothing listening, so requests to it are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            PlayerState.apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api.php";
        }
        home.findViewById(R.id.btn_empty_try).performClick();
        // until polls for at most 200 rounds of 25 ms, about 5 s, before failing.
        TestHelpers.until(() -> home.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.ll_home).getVisibility());
        // Puts the working backend back so the second retry loads the lists.
        PlayerState.apiUrl = api;
        home.findViewById(R.id.btn_empty_try).performClick();
        TestHelpers.until(() -> ((RecyclerView) home.findViewById(R.id.rv_home_songs)).getAdapter() != null);
        assertEquals(View.GONE, home.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(10, count(home, R.id.rv_home_songs));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home).getVisibility());
    }

    @Test
    public void bottomBarSwitchesTabsAndCentreOpensOfflineMusic() throws Exception {
        start();
        ViewGroup bar = activity.findViewById(R.id.space);
        // Bar child indices paired with the tabs and titles arrays; the last tap (0) returns to
        // Home, and index 2 is the centre button tested below.
        int[] taps = {1, 3, 4, 0};
        Class<?>[] tabs = {RecentSongsFragment.class, CategoriesFragment.class, LatestFragment.class, HomeFragment.class};
        String[] titles = {"Recently Played", "Categories", "Latest", "Home"};
        for (int i = 0; i < taps.length; i++) {
            bar.getChildAt(taps[i]).performClick();
            TestHelpers.settle();
            assertEquals(tabs[i], tab().getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
        }
        bar.getChildAt(2).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void typeTagsPickTheRightSongList() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        int[] tags = {R.string.home, R.string.recent, R.string.categories, R.string.latest, R.string.songs,
                R.string.artist, R.string.albums, R.string.banner, R.string.playlist, R.string.search, R.string.all_songs};
        HashSet<String> values = new HashSet<>();
        for (int tag : tags) values.add(c.getString(tag));
        // All 11 type strings must be distinct, otherwise two types would pick the same list.
        assertEquals(tags.length, values.size());

        // type, id -> the first song shown, the number of songs
        Object[][] cases = {{R.string.albums, "3", "Rust and Thunder", 4}, {R.string.artist, "4", "Paper Moon Rising", 2},
                {R.string.categories, "3", "Blue Smoke Waltz", 3}};
        for (Object[] k : cases) {
            Intent intent = new Intent(c, SongByCatActivity.class).putExtra("type", c.getString((Integer) k[0]))
                    .putExtra("id", (String) k[1]).putExtra("name", "x");
            SongByCatActivity screen = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
            TestHelpers.until(() -> list.getAdapter() != null);
            // k[3] is a boxed Integer, so this uses assertEquals(Object, Object), and the int
            // count is boxed to compare.
            assertEquals(k[3], list.getAdapter().getItemCount());
            assertEquals(k[2], texts(row(list, 0)).get(0));
        }
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song("7"));
        Intent intent = new Intent(c, SongByCatActivity.class).putExtra("type", c.getString(R.string.banner))
                .putExtra("id", "1").putExtra("name", "x").putExtra("songs", songs);
        RecyclerView list = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get().findViewById(R.id.rv_song_by_cat);
        // No wait is needed: with the songs passed in the intent the list is filled during setup,
        // here with one song.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- helpers

    private void start() throws Exception {
        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelpers.settle();
    }

    private View homeView() throws Exception {
        // Assumes the dashboard's current tab is the home tab, and waits until its content is
        // shown after loading.
        View home = tab().getView();
        TestHelpers.until(() -> home.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The fragment shown in the main container (the last one added to it). */
    private Fragment screen() {
        // Stays null when no visible fragment sits in the main container.
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment && f.isVisible()) top = f;
        }
        return top;
    }

    /** The dashboard's current tab. */
    private Fragment tab() {
        // Returns null when the dashboard is not in the layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the id varies: song("7") gets the media URL ending in /media/7.mp3 and the title "Song
     * 7".
     */
    private static Song song(String id) {
        return new Song(id, "1", "Pop", "Nora Vale", "http://127.0.0.1/media/" + id + ".mp3", IMAGE, IMAGE, "Song " + id,
                "3:00", "", "1", "4", "10", "1");
    }

    private static int count(View root, int list) {
        // Throws if the list has no adapter yet, so callers wait for loading first.
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // 720x1280 px equals the configured 360x640 dp at xhdpi's 2x density; the layout pass
        // creates view holders, and a row laid out beyond that height has none, so the lookup
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on a row (RecyclerItemClickListener reacts to touch events). */
    private static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // Touches the row's centre in list coordinates, e.g. a row at left 0 and 720 wide is
        // touched at x 360.
        TestHelpers.touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks the tree depth-first and skips empty text views, so get(0) is the first visible
        // label in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
