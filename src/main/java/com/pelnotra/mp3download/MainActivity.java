/*
 * The main screen, holding the navigation drawer, the toolbar and a fragment container that starts
 * with the dashboard. On creation it sets up the encrypted music cache, wires the drawer toggle
 * and menu, and asks StartupHelper for consent. Each menu tap closes the drawer and passes the
 * item id and title to openScreen, which either stacks a new fragment over the hidden current ones
 * or starts another activity. Back closes an open drawer before normal back handling.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelnotra.callback.SimpleCallback;
import com.pelnotra.fragments.AlbumsFragment;
import com.pelnotra.fragments.ArtistsFragment;
import com.pelnotra.fragments.DashboardFragment;
import com.pelnotra.fragments.DownloadsFragment;
import com.pelnotra.fragments.FavouritesFragment;
import com.pelnotra.fragments.MyPlaylistFragment;
import com.pelnotra.fragments.PlaylistFragment;
import com.pelnotra.fragments.SongByCategoryFragment;
import com.pelnotra.utils.EncryptedMusicCache;
import com.pelnotra.utils.StartupHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity {
    Toolbar toolbar;
    DrawerLayout drawer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font settings apply to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set up on each creation, before the dashboard fragment is added.
        EncryptedMusicCache.getInstance().init(this, "mp3download");

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open right now.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawers();
                openScreen(item.getItemId(), item.getTitle().toString());
                return true;
            }
        });

        // After recreation the fragment manager restores its fragments itself; adding the
        // dashboard again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new DashboardFragment(), "dashboard")
                    .commit();
        }

        // Nothing waits on the consent request, since its completion callback is empty.
        new StartupHelper(this, new SimpleCallback() {
            @Override
            public void onComplete() {

            }
        }).requestConsent();
    }

    // the drawer's screens: a fragment replaces the dashboard (back returns to it), or an activity starts
    private void openScreen(int itemId, String title) {
        // Example: tapping Albums creates an AlbumsFragment and then runs the shared transaction
        // below. The two activity entries return before any transaction, and an unknown id does
        // nothing.
        Fragment fragment;
        switch (itemId) {
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                break;
            case R.id.nav_artists:
                fragment = new ArtistsFragment();
                break;
            case R.id.nav_all_songs:
                fragment = new SongByCategoryFragment();
                break;
            case R.id.nav_server_playlists:
                fragment = new PlaylistFragment();
                break;
            case R.id.nav_my_playlists:
                fragment = new MyPlaylistFragment();
                break;
            case R.id.nav_favourites:
                fragment = new FavouritesFragment();
                break;
            case R.id.nav_downloads:
                fragment = new DownloadsFragment();
                break;
            case R.id.nav_offline_music:
                startActivity(new Intent(this, OfflineMusicActivity.class));
                return;
            case R.id.nav_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                return;
            default:
                return;
        }
        // like the app's own screens: the new one is added over the hidden ones, so the back stack and the
        // fragment list grow together (the fragments index the list by the back stack's size)
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            transaction.hide(shown);
        }
        // The menu title serves as the fragment's tag and the back-stack entry name, and it also
        // becomes the toolbar title.
        transaction.add(R.id.fragment, fragment, title).addToBackStack(title).commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it pop the fragment
        // stack or leave.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
