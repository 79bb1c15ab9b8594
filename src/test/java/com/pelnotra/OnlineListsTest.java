/*
 * Drives the server-backed screens of MainActivity (latest songs, categories, albums, artists, all
 * songs and server playlists). Each test waits for the showing fragment's list to reach a row
 * count, then taps, searches and scrolls it. When a tap starts a song list, that activity is built
 * from the captured intent and its titles are compared in order. reset clears static PlayerState,
 * turns on real view animations and builds a fresh activity per test; restore turns the animations
 * off again. Tab fragments and full screens share one fragment manager, so helpers tell them apart
 * by container id.
 */
package com.pelnotra;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;
import com.pelnotra.fragments.*;
import com.pelnotra.mp3download.*;
import com.pelnotra.utils.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import java.util.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Latest and all songs, categories, albums, artists, server playlists; paging stops at an empty page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineListsTest {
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
        TestHelpers.backend();
        TestHelpers.host();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelpers.settle();
    }

    @After
    public void restore() {
        // The animation setting is static on ShadowView, so it is set back here rather than left
        // on for later tests.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void latestPagesFiltersAndPlays() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(4).performClick();
        // Waits for the first page of ten rows; scrollUntil then pulls further pages until exactly
        // twelve are loaded.
        RecyclerView list = loaded(LatestFragment.class, R.id.rv_latest, 10);
        scrollUntil(list, 12);
        assertEquals("Thunder Road Blues", title(list, 0));

        SearchView search = searchView();
        search.setIconified(false);
        search.setQuery("smoke", false);
        // The filter runs over all twelve loaded rows, and two of them contain smoke.
        TestHelpers.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Blue Smoke Waltz", "Highway Smoke"), Arrays.asList(title(list, 0), title(list, 1)));

        row(list, 1).performClick();
        // The queue holds all twelve songs, and index 6 is Highway Smoke's place in the full list,
        // though it was row 1 of the filtered view.
        assertPlays(activity, 12, 6, "Highway Smoke");
    }

    @Test
    public void categoryOpensItsSongs() throws Exception {
        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(3).performClick();
        RecyclerView list = loaded(CategoriesFragment.class, R.id.rv_cat, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // texts returns the row's non-empty texts in tree order; the first one is the category
        // name.
        assertEquals("Jazz", texts(row(list, 2)).get(0));
        // the filter narrows, clears and narrows again once the last page has come
        SearchView search = searchView();
        search.setIconified(false);
        // Each query is settled and a row laid out so the adapter rebinds before the next; o, then
        // empty, then j leaves the single Jazz row.
        for (String query : new String[]{"o", "", "j"}) {
            search.setQuery(query, false);
            TestHelpers.settle();
            row(list, 0);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        // The tap starts a song list with type Categories and the tapped name, read from the
        // captured intent.
        Intent intent = next(activity);
        assertEquals("Categories", intent.getStringExtra("type"));
        assertEquals("Jazz", intent.getStringExtra("name"));
        songs(SongByCatActivity.class, intent, "Blue Smoke Waltz", "Late Set", "Paper Moon Rising");
    }

    @Test
    public void albumsPageSearchAndOpenSongs() throws Exception {
        drawer(R.id.nav_albums);
        RecyclerView list = loaded(AlbumsFragment.class, R.id.rv_albums, 6);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Morning Light", texts(row(list, 0)).get(0));
        // Submitting with true opens a separate search screen, AlbumsFragment3, instead of
        // filtering the grid in place.
        searchView().setQuery("moon", true);
        RecyclerView found = loaded(AlbumsFragment3.class, R.id.rv_albums, 2);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("Paper Moons", texts(row(found, 0)).get(0));
        tap(found, 0);
        songs(SongByCatActivity.class, next(activity), "Paper Moon Rising", "Quiet Letters");
        // the search screen covers the grid: a tap on its empty part opens nothing beneath it
        searchView().setQuery("zzz", true);
        // With no match the result list is hidden; a tap where the grid's first row lies must then
        // start nothing.
        TestHelpers.until(() -> found.getVisibility() == View.GONE);
        TestHelpers.tapOver(activity, list, 0);
        // next returns null when no activity has been started since it was last read.
        assertEquals(null, next(activity));
    }

    @Test
    public void artistsSearchAlbumsAndAllSongs() throws Exception {
        drawer(R.id.nav_artists);
        // The artist grid uses rv_cat, the same id as categories; the fragment class passed to
        // loaded tells them apart.
        RecyclerView artists = loaded(ArtistsFragment.class, R.id.rv_cat, 4);
        // the search screen covers the grid: a tap on its empty part opens no artist beneath it
        searchView().setQuery("zzz", true);
        // Waits for the search screen to show its empty message before tapping over the grid.
        TestHelpers.until(() -> screen() instanceof ArtistSearchFragment && screen().getView().findViewById(R.id.tv_empty_msg) != null);
        TestHelpers.tapOver(activity, artists, 0);
        assertTrue(screen() instanceof ArtistSearchFragment);
        // a second search while the first one loads: only its own artists
        SearchView search = searchView();
        search.setQuery("milo", true);
        search.setQuery("nora", true);
        RecyclerView found = loaded(ArtistSearchFragment.class, R.id.rv_cat, 1);
        // The list must hold exactly the nora result, even though the milo request was sent first.
        assertEquals(Arrays.asList("Nora Vale"), texts(found));
        tap(found, 0);
        // Tapping the artist opens ArtistAlbumsFragment with three albums; its header text carries
        // the artist name.
        RecyclerView albums = loaded(ArtistAlbumsFragment.class, R.id.rv_albums, 3);
        View page = screen().getView();
        assertEquals("Nora Vale", ((TextView) page.findViewById(R.id.tv_artist)).getText().toString());
        tap(albums, 1);
        songs(SongByCatActivity.class, next(activity), "Neon Avenue", "Last Train Home");
        // The all-songs header starts a list of type Artist holding the songs of all that artist's
        // albums, four here.
        page.findViewById(R.id.ll_artist_all_songs).performClick();
        Intent all = next(activity);
        assertEquals("Artist", all.getStringExtra("type"));
        songs(SongByCatActivity.class, all, "Sunrise Walk", "Glass Window", "Neon Avenue", "Last Train Home");
    }

    @Test
    public void serverPlaylistOpensItsSongsAndPlays() throws Exception {
        drawer(R.id.nav_server_playlists);
        RecyclerView list = loaded(PlaylistFragment.class, R.id.rv_albums, 3);
        assertEquals("Road Trip", texts(row(list, 0)).get(0));
        tap(list, 0);
        Intent intent = next(activity);
        // Server playlists open their own activity class, not SongByCatActivity.
        assertEquals(SongByServerPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity songs = songs(SongByServerPlaylistActivity.class, intent,
                "Rust and Thunder", "Highway Smoke", "Neon Avenue", "Thunder Road Blues");
        row(songs.findViewById(R.id.rv_song_by_cat), 2).performClick();
        // Row 2 plays with the playlist's four songs as queue at index 2; the service start is
        // read from the song list activity, not from main.
        assertPlays(songs, 4, 2, "Neon Avenue");
    }

    @Test
    public void pagingStopsAtAnEmptyPage() throws Exception {
        drawer(R.id.nav_all_songs);
        // First page of ten; scrollUntil loads the second page up to twelve.
        RecyclerView songs = loaded(SongByCategoryFragment.class, R.id.rv_song_by_cat, 10);
        scrollUntil(songs, 12);
        // Five more scrolls past the end: the next page comes back empty, so the count stays at
        // twelve and the list stays visible.
        for (int i = 0; i < 5; i++) {
            songs.scrollBy(0, 5000);
            TestHelpers.settle();
        }
        assertEquals(12, songs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.fl_empty).getVisibility());
        row(songs, 11).performClick();
        // The last row, index 11, plays with the whole twelve-song list as its queue.
        assertPlays(activity, 12, 11, "Thunder Road Blues");

        drawer(R.id.nav_albums);
        // Albums stop at six rows however far the list is scrolled.
        RecyclerView albums = loaded(AlbumsFragment.class, R.id.rv_albums, 6);
        for (int i = 0; i < 5; i++) {
            albums.scrollBy(0, 5000);
            TestHelpers.settle();
        }
        assertEquals(6, albums.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, albums.getVisibility());

        // the first page comes, and the network is gone when the next one is asked for: its loading row goes again
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the first page's request is held back
        // until the network has been removed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        drawer(R.id.nav_all_songs);
        // With no active network, the request for the next page cannot go out.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The executor goes back to normal before the captured requests run, so tasks they start
        // execute as usual.
        ShadowPausedAsyncTask.reset();
        requests.forEach(Runnable::run);
        RecyclerView offline = loaded(SongByCategoryFragment.class, R.id.rv_song_by_cat, 10);
        TestHelpers.settle();
        // Exactly ten rows: the first page only, with no extra row left at the end.
        assertEquals(10, offline.getAdapter().getItemCount());
    }

    // ---- helpers

    private void drawer(int item) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestHelpers.settle();
    }

    /** Waits until the screen of that class shows its list with at least the given number of rows. */
    private RecyclerView loaded(Class<? extends Fragment> type, int listId, int rows) throws InterruptedException {
        // Each poll reads screenOrTab afresh because the showing fragment can change between
        // polls.
        TestHelpers.until(() -> type.isInstance(screenOrTab()) && screenOrTab().getView() != null
                && ((RecyclerView) screenOrTab().getView().findViewById(listId)).getAdapter() != null
                && ((RecyclerView) screenOrTab().getView().findViewById(listId)).getAdapter().getItemCount() >= rows);
        return screenOrTab().getView().findViewById(listId);
    }

    private Fragment screenOrTab() {
        // fragment_dash holds the bottom-bar tab; R.id.fragment holds full screens such as the
        // drawer pages.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dash);
        Fragment screen = screen();
        // When the dashboard itself fills the main container, the tab inside it is returned
        // instead.
        return screen != null && !(screen instanceof com.pelnotra.fragments.DashboardFragment) ? screen : tab;
    }

    /** The fragment shown in the main container (the last one added to it). */
    private Fragment screen() {
        // getFragments lists fragments in add order, so the last visible one in the main container
        // wins.
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment && f.isVisible()) top = f;
        }
        return top;
    }

    private SearchView searchView() throws InterruptedException {
        // Settles first so the toolbar menu, which a newly shown screen may rebuild, holds the
        // current search item.
        TestHelpers.settle();
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** Builds the started song list screen and checks the titles it shows, in order. */
    private AppCompatActivity songs(Class<? extends AppCompatActivity> type, Intent intent, String... titles) throws InterruptedException {
        // Built from the captured intent as the platform would start it; titles are read once its
        // list has an adapter.
        AppCompatActivity screen = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        TestHelpers.until(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        // row scrolls to each position before laying out, so rows below the first screen get
        // holders too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) shown.add(title(list, i));
        assertEquals(Arrays.asList(titles), shown);
        return screen;
    }

    private static void assertPlays(android.app.Activity from, int queueSize, int index, String title) {
        Intent play = shadowOf(from).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(queueSize, PlayerState.queue.size());
        assertEquals(index, PlayerState.currentIndex);
        assertEquals(title, PlayerState.queue.get(index).getTitle());
    }

    private static Intent next(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Scrolls 5000 pixels per poll to reach the end and ask for the next page, until the count
     * equals rows exactly.
     */
    private static void scrollUntil(RecyclerView list, int rows) throws InterruptedException {
        TestHelpers.until(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() == rows;
        });
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling to the position before layout makes that row bound even when it lies below the
        // 1280-pixel height.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on a row (RecyclerItemClickListener reacts to touch events). */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        View child = row(list, position);
        // Touches the centre of the row in the list's coordinates, since a plain performClick
        // would not reach a touch listener.
        TestHelpers.touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
        TestHelpers.settle();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Collects the non-empty texts depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

}
