/*
 * Three tabs over a ViewPager, titled from string resources in the same order the adapter builds
 * the pages: playlists at position 0, albums at 1, and artists for any other position. Each page
 * fragment gets its position through newInstance. TabLayout takes its labels from getPageTitle,
 * and the toolbar's up arrow acts like back.
 */
package com.pelnotra.mp3download;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelnotra.fragments.AlbumsFragment2;
import com.pelnotra.fragments.ArtistsFragment2;
import com.pelnotra.fragments.PlaylistsFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

// the device's music: offline playlists, albums and artists in tabs
public class OfflineMusicActivity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);
        toolbar = (Toolbar) findViewById(R.id.toolbar_offline_music);
        toolbar.setTitle(getString(R.string.nav_offline_music));
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected turns its android.R.id.home tap into
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String[] titles = {getString(R.string.playlist), getString(R.string.albums), getString(R.string.artist)};
        viewPager = (ViewPager) findViewById(R.id.vp_offline_music);
        // all three pages exist from the start, so each loads when its tab becomes visible
        viewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager and calls
        // getItem only for positions it has not made yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return PlaylistsFragment.newInstance(position);
                    case 1:
                        return AlbumsFragment2.newInstance(position);
                    default:
                        return ArtistsFragment2.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                // The count comes from titles, so adding a tab means a new title and a new case in
                // getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs_offline_music);
        // Builds one tab per page and keeps tab and page selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
