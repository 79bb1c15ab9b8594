/*
 * Robolectric tests of the main screen's search and of the option menu on each song row, with the
 * backend and host prepared by TestHelpers before MainActivity is built. Each test reaches its
 * screen the way a user does: a query typed into the toolbar's SearchView, a fragment found by its
 * tag string, or a category activity built from an intent. The private helpers at the end wait for
 * lists to load, lay views out at a fixed size and pick popup items. Results are checked through
 * started intents and services, toasts, the static PlayerState queue and the app's
 * PlaylistManager.
 */
package com.pelnotra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.model.PlaylistEvent;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.mp3download.SongByMyPlaylistActivity;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and the song row menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchAndSongMenuTest {
    /**
     * Built fresh in setUp after the backend and the shared player state are reset, so every test
     * starts on a new main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHelpers.host();
        TestHelpers.backend();
        // Player state is static, so the queue, index, type and flags are reset here; queue and
        // index assertions then do not see an earlier test's values.
        PlayerState.queue.clear();
        PlayerState.currentIndex = 0;
        PlayerState.queueType = "";
        PlayerState.isOnline = true;
        PlayerState.isDownloadEnabled = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void searchShowsSongsArtistsAlbumsAndTapsOpenThem() throws Exception {
        View search = search("li");
        assertEquals("(6)", text(search, R.id.tv_search_songs_tot));
        assertEquals("(1)", text(search, R.id.tv_search_artist_tot));
        assertEquals("(1)", text(search, R.id.tv_search_albums_tot));
        assertTrue(texts(search).contains("Glass Window"));
        assertTrue(texts(search).contains("The Copper Lines"));
        assertTrue(texts(search).contains("Morning Light"));

        // a song tap plays the results from that song
        ((RecyclerView) search.findViewById(R.id.rv_search_songs)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_recent).performClick();
        // A tap on row 1's iv_recent starts the play service. The whole six-song result becomes
        // the queue, with the index on that row, Glass Window.
        assertEquals("action.ACTION_PLAY", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(6, PlayerState.queue.size());
        assertEquals("Glass Window", PlayerState.queue.get(PlayerState.currentIndex).getTitle());

        // an artist tap opens the artist's songs
        tap((RecyclerView) search.findViewById(R.id.rv_search_artist), 0);
        // The artist row reacts to a touch, so tap is used. The intent it started is then built
        // into the activity, and the test waits for its list to get an adapter.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        TestHelpers.until(() -> ((RecyclerView) songs.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        View list = songs.findViewById(R.id.rv_song_by_cat);
        layout(list);
        // The artist's list holds that artist's songs, not Glass Window from the search results.
        assertTrue(texts(list).contains("Rust and Thunder"));
        assertFalse(texts(list).contains("Glass Window"));

        // an album tap opens the album's songs
        tap((RecyclerView) search.findViewById(R.id.rv_search_albums), 0);
        intent = shadowOf(main).getNextStartedActivity();
        // The album tap passes the albums category and the album's name.
        assertEquals(main.getString(R.string.albums), intent.getStringExtra("type"));
        assertEquals("Morning Light", intent.getStringExtra("name"));
    }

    @Test
    public void allLinksOpenTheFullResults() throws Exception {
        View search = search("li");
        // offline, the songs' screen says so and covers the results: a tap on its empty part plays nothing beneath it
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the all-songs screen shows its offline state. A tapOver at row 0
        // of the results beneath must start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.findViewById(R.id.tv_search_songs_all).performClick();
        TestHelpers.settle();
        TestHelpers.tapOver(main, (RecyclerView) search.findViewById(R.id.rv_search_songs), 0);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Back online, each "all" link shows a fragment under its own tag: the six songs, the
        // album and the artist.
        search.findViewById(R.id.tv_search_songs_all).performClick();
        assertEquals(6, find(shown(R.string.search_songs), RecyclerView.class).getAdapter().getItemCount());

        search.findViewById(R.id.tv_search_albums).performClick();
        assertTrue(texts(shown(R.string.search_albums)).contains("Morning Light"));

        search.findViewById(R.id.tv_search_artist).performClick();
        assertTrue(texts(shown(R.string.search_artist)).contains("The Copper Lines"));
    }

    @Test
    public void searchWithNoResultSaysSo() throws Exception {
        // An unmatched query hides the results block and shows the no-data message instead.
        searchView().setQuery("xyz", true);
        TestHelpers.until(() -> fragment(R.string.search) != null
                && fragment(R.string.search).getView().findViewById(R.id.tv_empty_msg) != null);
        View search = fragment(R.string.search).getView();
        assertEquals(main.getString(R.string.err_no_data_found), text(search, R.id.tv_empty_msg));
        assertEquals(View.GONE, search.findViewById(R.id.ll_search).getVisibility());
    }

    @Test
    public void allSongsOfASearchPageThroughEveryMatch() throws Exception {
        search("o").findViewById(R.id.tv_search_songs_all).performClick();
        RecyclerView songs = find(shown(R.string.search_songs), RecyclerView.class);
        // Each pass lays the list out so new rows bind, scrolls 5000 px toward the end, then lets
        // work settle. After four passes the adapter holds all twelve songs that match "o".
        for (int i = 0; i < 4; i++) {
            layout(songs);
            songs.scrollBy(0, 5000);
            TestHelpers.settle();
        }
        assertEquals(12, songs.getAdapter().getItemCount());
    }

    @Test
    public void rowMenuAddsToQueueAndToAndFromAPlaylist() throws Exception {
        // Row 1 of album 1 is Glass Window.
        SongByCatActivity album = album("1");
        menu(album, 1, R.id.popup_add_queue);
        assertEquals("Glass Window", PlayerState.queue.get(PlayerState.queue.size() - 1).getTitle());
        assertEquals(main.getString(R.string.add_to_queue), ShadowToast.getTextOfLatestToast());

        // add to a playlist: the dialog lists the user's playlists, a tap adds the song
        PlaylistManager playlists = new PlaylistManager(main);
        PlaylistEvent mine = playlists.addPlaylist("Mine", true).get(0);
        menu(album, 1, R.id.popup_add_song);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View rows = dialog.findViewById(android.R.id.content);
        // The dialog's content is laid out so its RecyclerView binds the playlist row before it is
        // read.
        layout(rows);
        assertTrue(texts(rows).contains("Mine"));
        find(rows, RecyclerView.class).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textView_playlist_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Glass Window", playlists.getPlaylistSongs(mine.getId(), true).get(0).getTitle());

        // the same song again: nothing is added, and nothing says it was
        int toasts = ShadowToast.shownToastCount();
        menu(album, 1, R.id.popup_add_song);
        View again = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        layout(again);
        find(again, RecyclerView.class).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textView_playlist_dialog).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, playlists.getPlaylistSongs(mine.getId(), true).size());

        // in the playlist's own list the same menu item removes it
        Intent open = new Intent(main, SongByMyPlaylistActivity.class).putExtra("item", mine);
        SongByMyPlaylistActivity list = Robolectric.buildActivity(SongByMyPlaylistActivity.class, open).setup().get();
        menu(list, 0, R.id.popup_add_song);
        assertEquals(main.getString(R.string.remove_from_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, playlists.getPlaylistSongs(mine.getId(), true).size());
        assertEquals(main.getString(R.string.err_no_songs_found), text(list.getWindow().getDecorView(), R.id.tv_empty_msg));
    }

    @Test
    public void rowMenuDownloadIsListedUnderDownloads() throws Exception {
        // Row 0 of album 2 is downloaded to temp/3 in the external cache. The wait needs both file
        // content and exactly one song stored in PlaylistManager.
        SongByCatActivity album = album("2");
        menu(album, 0, R.id.popup_download);
        File file = new File(main.getExternalCacheDir(), "temp/3");
        TestHelpers.until(() -> file.length() > 0 && new PlaylistManager(main).getAllSongs().size() == 1);

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's downloads entry opens a list inside the main screen, and the downloaded
        // song must appear in it.
        drawer.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        TestHelpers.until(() -> ((RecyclerView) main.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        View list = main.findViewById(R.id.rv_song_by_cat);
        layout(list);
        assertTrue(texts(list).contains("Neon Avenue"));
    }

    @Test
    public void rowMenuSharesAndSearchesYouTube() throws Exception {
        SongByCatActivity album = album("1");
        // Share wraps a send intent in a chooser; its text names the song and contains its
        // /media/1.mp3 link.
        menu(album, 0, R.id.popup_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sunrise Walk"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/media/1.mp3"));

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once the YouTube package is registered, the YouTube item starts a search intent aimed at
        // that app with the title as its query.
        shadowOf(main.getPackageManager()).installPackage(youtube);
        menu(album, 0, R.id.popup_youtube);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("Sunrise Walk", search.getStringExtra("query"));
    }

    // ---- the way a user gets there

    private SearchView searchView() {
        // The SearchView is the action view of the toolbar's search item.
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    private View search(String query) throws Exception {
        // Submits the query (the second argument is true) and waits until the search fragment
        // exists and shows its results block. The view is then laid out so its lists hold rows.
        searchView().setQuery(query, true);
        TestHelpers.until(() -> fragment(R.string.search) != null
                && fragment(R.string.search).getView().findViewById(R.id.ll_search).getVisibility() == View.VISIBLE);
        View view = fragment(R.string.search).getView();
        layout(view);
        return view;
    }

    private Fragment fragment(int tag) {
        // Fragments are added with their title string as the tag, so a string resource id finds
        // them.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    // the fragment added under the tag once its list has loaded
    private View shown(int tag) throws Exception {
        // Waits for the fragment, its view, the first RecyclerView inside it and a non-empty
        // adapter, in that order. Because the && chain stops early, each check runs only once the
        // one before it holds.
        TestHelpers.until(() -> fragment(tag) != null && fragment(tag).getView() != null
                && find(fragment(tag).getView(), RecyclerView.class).getAdapter() != null
                && find(fragment(tag).getView(), RecyclerView.class).getAdapter().getItemCount() > 0);
        View view = fragment(tag).getView();
        layout(view);
        return view;
    }

    private SongByCatActivity album(String id) throws Exception {
        // The intent carries the albums category from resources, the album id and a fixed name.
        // The wait for an adapter ensures the song rows exist before menu is used on them.
        Intent intent = new Intent(main, SongByCatActivity.class)
                .putExtra("type", main.getString(R.string.albums)).putExtra("id", id).putExtra("name", "album");
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        TestHelpers.until(() -> ((RecyclerView) activity.findViewById(R.id.rv_song_by_cat)).getAdapter() != null);
        return activity;
    }

    // opens the row's menu and picks the item, as a finger would
    private static void menu(android.app.Activity activity, int position, int itemId) {
        // Lays out the list so the row at that position exists, clicks its option icon, then finds
        // the popup window that click opened.
        View list = activity.findViewById(R.id.rv_song_by_cat);
        layout(list);
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_songlist_option).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        ListAdapter adapter = items.getAdapter();
        // Scans the popup's items and clicks the one with the wanted id. A missing item fails the
        // test with an AssertionError that names the id.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("the menu has no item " + itemId);
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth first in pre-order: it returns the view itself if it matches, otherwise
        // the first match among its children in order, and null when none match.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // RecyclerItemClickListener reacts to a touch: down and up at the row's centre
    private static void tap(RecyclerView list, int position) {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches the row's centre: a row at left 0, top 200, width 720 and height 100 is touched
        // at x = 360, y = 250.
        TestHelpers.touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    private static void layout(View view) {
        // Exactly 720 by 2400 px: 720 is the 360dp width at the xhdpi density set in Config, and
        // the tall height lets many rows bind at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2400);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // the texts of the visible views
    private static String texts(View view) {
        // Skips any view that is not VISIBLE, together with its whole subtree, so hidden results
        // are never read. Each TextView's text is followed by a newline, and callers' contains
        // checks match substrings of this joined text.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
