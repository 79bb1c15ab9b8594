/*
 * Exercises the locally stored lists of MainActivity (Recent, Favourites and Downloads) by seeding
 * a PlaylistManager database before the activity is built. It opens each list from the bottom bar
 * or the drawer, then drives the toolbar search, row clicks and the popup menu. Each play is
 * checked through the next service start the activity issues and the static PlayerState queue,
 * type and index it leaves behind. setUp sets that static state back before each test, since
 * nothing else resets it.
 */
package com.pelnotra;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.model.Song;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.PlayerService;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.PlayerState;
import com.pelnotra.utils.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recent, Favourites and Downloads: the lists filter, and the recent list keeps its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalListsTest {
    private MainActivity activity;
    /**
     * Opened on the Robolectric application; tests seed lists through it before start() and check
     * the stored rows afterwards.
     */
    private PlaylistManager db;

    @Before
    public void setUp() throws Exception {
        // PlayerState fields are static, so the queue, type, index, online flags and recent limit
        // are put back to known values before any activity reads them.
        PlayerState.queue.clear();
        PlayerState.queueType = "";
        PlayerState.currentIndex = 0;
        PlayerState.isOnline = true;
        PlayerState.playingDownloads = false;
        // The limit is kept as a string; 30 is above every count seeded here unless a test lowers
        // it before start().
        PlayerState.recentLimit = "30";
        TestHelpers.backend();
        TestHelpers.host();
        db = new PlaylistManager(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * An online song whose media and image URLs are built from the id on the loopback address;
     * only id and title vary between calls.
     */
    static Song song(String id, String title) {
        return new Song(id, "1", "Pop", "Artist " + id, "http://127.0.0.1:1/" + id + ".mp3", "http://127.0.0.1:1/" + id + ".jpg",
                "http://127.0.0.1:1/s" + id + ".jpg", title, "3:00", "", "5", "4", "1200", "30");
    }

    @Test
    public void recentListsFiltersAndTapPlays() throws Exception {
        // Added oldest first; the list shows newest first, so the first assertion expects them
        // reversed.
        db.addRecent(song("1", "Morning Sun"));
        db.addRecent(song("2", "Night Drive"));
        db.addRecent(song("3", "Sunset Road"));
        start();
        tapText(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        RecyclerView rv = list(R.id.rv_recent);
        assertEquals(Arrays.asList("Sunset Road", "Night Drive", "Morning Sun"), titles(rv, R.id.tv_songlist_name));

        // The lower-case query matches Sunset Road and Morning Sun but not Night Drive; the
        // filtered rows keep the newest-first order.
        search("sun");
        TestHelpers.until(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Sunset Road", "Morning Sun"), titles(rv, R.id.tv_songlist_name));
        // Row 1 of the filtered list is Morning Sun, yet the expected index is 2, its place in the
        // full recent list, so the queue holds the whole list rather than the filtered rows.
        row(rv, 1).findViewById(R.id.ll_songlist).performClick();
        assertPlays("recent", 2, "Morning Sun");
        assertTrue(PlayerState.isOnline);

        // Clearing the query brings back all three rows before the tab is left.
        search("");
        TestHelpers.until(() -> rv.getAdapter().getItemCount() == 3);

        // the played song goes on top (as the player puts it there): the tab opened again plays the row tapped
        db.addRecent(song("1", "Morning Sun"));
        // Leaving for Home and returning makes the tab show its rows again, which the next
        // assertion checks against the new order.
        tapText(activity.findViewById(R.id.space), activity.getString(R.string.home));
        tapText(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        RecyclerView again = list(R.id.rv_recent);
        assertEquals(Arrays.asList("Morning Sun", "Sunset Road", "Night Drive"), titles(again, R.id.tv_songlist_name));
        row(again, 0).findViewById(R.id.ll_songlist).performClick();
        // Index 0 now, matching the reordered list rather than the order at the first play.
        assertPlays("recent", 0, "Morning Sun");
    }

    @Test
    public void recentKeepsTheLimitNewestFirstAndOnlineSongsOnly() throws Exception {
        // Song 1 is added twice; the second add makes it newest without a duplicate row, so the
        // online order is One, Three, Two.
        db.addRecent(song("1", "One"));
        db.addRecent(song("2", "Two"));
        db.addRecent(song("3", "Three"));
        db.addRecent(song("1", "One"));
        // A device song with a file path is stored as an offline recent; the Recent tab lists
        // online songs only.
        db.addRecent(new Song("90", "Device Song", "Me", "2:00", "/sdcard/a.mp3", "7"));
        // Lowered after seeding: of the three online songs, newest first One, Three, Two, only the
        // first two show.
        PlayerState.recentLimit = "2";
        start();
        tapText(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        assertEquals(Arrays.asList("One", "Three"), titles(list(R.id.rv_recent), R.id.tv_songlist_name));
        // getSongs(false, "30") reads the offline recents; one row means the device song was
        // stored, just not listed.
        assertEquals(1, db.getSongs(false, "30").size());
    }

    @Test
    public void favouritesListFilterAndTapPlay() throws Exception {
        // Favourites also list newest first, so Green Field, added second, leads.
        db.addFavourite(song("4", "Blue Moon"));
        db.addFavourite(song("5", "Green Field"));
        start();
        drawer(R.id.nav_favourites);
        RecyclerView rv = list(R.id.rv_song_by_cat);
        assertEquals(Arrays.asList("Green Field", "Blue Moon"), titles(rv, R.id.tv_songlist_name));
        search("moon");
        TestHelpers.until(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.ll_songlist).performClick();
        // Type fav and index 1: Blue Moon's place in the unfiltered favourites, not its filtered
        // position 0.
        assertPlays("fav", 1, "Blue Moon");
    }

    @Test
    public void downloadsListPlayAndDelete() throws Exception {
        // Downloads are expected under <external cache>/temp by file name; songs 6 and 7 get a
        // real file there, song 8 does not.
        File cache = org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir();
        File temp = new File(cache, "temp");
        temp.mkdirs();
        // One real image file under the cache serves as the small image path of both saved songs.
        File image = new File(cache, "s6.jpg");
        assertTrue(image.createNewFile());
        for (String id : new String[]{"6", "7"}) {
            Song s = song(id, "Saved " + id);
            s.setImageSmall(image.getPath());
            s.setFileName(id + ".mp3");
            db.addSong(s);
            assertTrue(new File(temp, id + ".mp3").createNewFile());
        }
        // Stored without a file on disk, so it must not be listed; it still counts in the
        // database, which holds three rows here.
        db.addSong(song("8", "Not on disk"));

        start();
        drawer(R.id.nav_downloads);
        RecyclerView rv = list(R.id.rv_song_by_cat);
        List<String> shown = titles(rv, R.id.tv_off_songlist_name);
        // The order between 6 and 7 is not assumed; the rest of the test works from whatever order
        // is shown.
        assertEquals(2, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Saved 6", "Saved 7")));

        row(rv, 0).findViewById(R.id.ll_off_songlist).performClick();
        assertPlays("download", 0, shown.get(0));
        assertTrue(PlayerState.playingDownloads);
        assertFalse(PlayerState.isOnline);
        // A download plays from the temp folder with playingDownloads set and isOnline cleared.
        assertTrue(PlayerState.queue.get(0).getPath().startsWith(temp.getPath()));

        // deleted while the list is filtered: it stays gone once the filter is cleared
        search(shown.get(0));
        TestHelpers.until(() -> rv.getAdapter().getItemCount() == 1);
        // The option icon opens a popup whose items sit in a window of their own, hence
        // clickMenuItem rather than a view click.
        row(rv, 0).findViewById(R.id.iv_off_songlist_option).performClick();
        clickMenuItem(R.id.popup_off_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestHelpers.settle();
        assertEquals(activity.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        search("");
        assertEquals(Arrays.asList(shown.get(1)), titles(rv, R.id.tv_off_songlist_name));
        // Titles are "Saved " plus the id, so dropping the first six characters gives the id, e.g.
        // "Saved 6" gives 6 and the file 6.mp3.
        String deleted = shown.get(0).substring(6);
        assertFalse(new File(temp, deleted + ".mp3").exists());
        // Three rows were stored and one was deleted with its file, leaving two, one of them the
        // never-listed song 8.
        assertEquals(2, db.getAllSongs().size());
    }

    /**
     * setup() takes the activity through create, start, resume and visible; tests seed their data
     * before this so the first load sees it.
     */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelpers.settle();
    }

    /**
     * performIdentifierAction runs the drawer item's action as a tap on that item would.
     */
    private void drawer(int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestHelpers.settle();
    }

    private RecyclerView list(int id) throws Exception {
        // Polls until a RecyclerView with that id exists and has an adapter set, then settles once
        // more before returning it.
        TestHelpers.until(() -> {
            View v = activity.findViewById(id);
            return v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null;
        });
        RecyclerView rv = activity.findViewById(id);
        TestHelpers.settle();
        return rv;
    }

    private void search(String text) throws Exception {
        // The search item is expanded so its SearchView is live; submit false only filters,
        // without submitting the query.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        TestHelpers.settle();
    }

    private void assertPlays(String type, int index, String title) {
        // getNextStartedService consumes the intent, so successive calls check successive service
        // starts in order.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", started.getAction());
        assertEquals(type, PlayerState.queueType);
        assertEquals(index, PlayerState.currentIndex);
        assertEquals(title, PlayerState.queue.get(index).getTitle());
    }

    static View row(RecyclerView rv, int position) {
        // Lays the list out at 1080 by 4000 pixels so every row of these short lists gets a view
        // holder; an unlaid row has none and the lookup would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(RecyclerView rv, int textId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks every text view whose text equals the label, searching the whole tree without
     * stopping at the first match.
     */
    static void tapText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tapText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Taps the item of the popup menu on screen (its list is in a window of its own). */
    @SuppressWarnings("unchecked")
    static void clickMenuItem(int itemId) throws Exception {
        // Popup menus open in their own window, outside the activity's view tree, so the window
        // roots are read from WindowManagerGlobal's private mViews list by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Copied so the loop works on a snapshot of the window list.
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        // Walks the roots from last to first, so the most recently added window, the open popup,
        // is searched first.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = findList(roots.get(r));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    // Position and id are both i; performItemClick calls the list's item click
                    // listener as a tap would.
                    list.performItemClick(null, i, i);
                    TestHelpers.settle();
                    return;
                }
            }
        }
        // Reached when no window holds a list with that item, e.g. the popup never opened.
        throw new AssertionError("no menu item on screen");
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
