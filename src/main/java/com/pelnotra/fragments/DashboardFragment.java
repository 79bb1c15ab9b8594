/*
 * Hosts a bottom navigation bar whose four items swap a child fragment into the R.id.fragment_dash
 * container and whose centre button opens OfflineMusicActivity. onCreateView builds the bar, shows
 * HomeFragment first and then wires the click listener. Every switch goes through showFragment,
 * which also sets the activity's action bar title to the name it is given. The bar is held in a
 * static field shared by all instances, and onDestroyView clears it only while it still belongs to
 * the view being destroyed.
 */
package com.pelnotra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.pelnotra.mp3download.MainActivity;
import com.pelnotra.mp3download.OfflineMusicActivity;
import com.pelnotra.mp3download.R;
import com.pelnotra.utils.MediaHelper;

public class DashboardFragment extends Fragment {

    MediaHelper mediaHelper;
    FragmentManager fragmentManager;
    /**
     * One value is shared by every DashboardFragment instance, so a newer instance overwrites it
     * in its own onCreateView.
     */
    static SpaceNavigationView navigationBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        mediaHelper = new MediaHelper(getActivity());
        // showFragment uses this manager, so the child fragments go into the same manager that
        // holds this fragment, not a child manager.
        fragmentManager = getFragmentManager();

        navigationBar = (SpaceNavigationView) view.findViewById(R.id.space);
        navigationBar.initWithSaveInstanceState(savedInstanceState);
        navigationBar.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationBar.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        navigationBar.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        navigationBar.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        // Matches item 0 of the bar, so the first screen and the first item agree.
        showFragment(new HomeFragment(), getString(R.string.home));

        navigationBar.setSpaceOnClickListener(new SpaceOnClickListener() {

            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // The index follows the order of the addSpaceItem calls above: 0 Home, 1 Recent, 2
                // Categories, 3 Latest. Any other index does nothing. Each click builds a new
                // fragment instance. Index 1 is titled with the recently_played string rather than
                // the item's recent label.
                switch (itemIndex) {
                    case 0:
                        showFragment(new HomeFragment(), getString(R.string.home));
                        break;
                    case 1:
                        showFragment(new RecentSongsFragment(), getString(R.string.recently_played));
                        break;
                    case 2:
                        showFragment(new CategoriesFragment(), getString(R.string.categories));
                        break;
                    case 3:
                        showFragment(new LatestFragment(), getString(R.string.latest));
                        break;
                }

            }

            // Reselecting the current item does nothing, so the shown fragment and its state are
            // kept.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // the static bar would keep this view, and its activity, after it goes; a newer dashboard's bar stays
        if (navigationBar == getView().findViewById(R.id.space)) {
            navigationBar = null;
        }
        super.onDestroyView();
    }


    public void showFragment(final Fragment fragment, final String fragmentName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Only a name equal to the search string takes this branch. It hides the fragment at
        // position getBackStackEntryCount() of getFragments() (position 0 with an empty back
        // stack), adds the new one on top, and records it on the back stack so Back shows the
        // hidden one again. Every other name replaces the container's content without a back-stack
        // entry, so Back does not return to the previous tab.
        if (fragmentName.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, fragmentName);

            transaction.addToBackStack(fragmentName);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, fragmentName);
        }
        // commit only schedules the transaction, so the title below is set before the new fragment
        // is actually attached.
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragmentName);

    }
}
