/*
 * Shows a three-column grid of categories loaded page by page through CategoriesTask, filters the
 * loaded categories from the search box, and opens a category's songs in SongByCatActivity when
 * tapped. onCreateView wires the grid, click and endless scroll listeners and loads page 1; the
 * task callback appends results and either builds the CategoryListAdapter or refreshes it
 * depending on loadingMore. isLoading and allLoaded, shared by the scroll listener and the
 * callback, keep one request pending and stop loading after an empty page, after which further
 * scrolls hide the adapter's progress row.
 */
package com.pelnotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.adapters.CategoryListAdapter;
import com.pelnotra.async.CategoriesTask;
import com.pelnotra.callback.ArtistListCallback;
import com.pelnotra.callback.PlayCallback;
import com.pelnotra.model.Artist2;
import com.pelnotra.mp3download.R;
import com.pelnotra.mp3download.SongByCatActivity;
import com.pelnotra.utils.EndlessScrollListener;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    GridLayoutManager layoutManager;

    RecyclerView recyclerView;
    CategoryListAdapter categoryAdapter;
    MediaHelper mediaHelper;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    ArrayList<Artist2> categories;
    String errorMessage;

    /**
     * True from the moment a scroll load is queued until the task result is handled or the offline
     * branch runs.
     */
    Boolean isLoading = false;

    /**
     * Grows only after a successful non-empty page, so failed pages are requested again with the
     * same number.
     */
    int page =1;
    Boolean allLoaded = false,loadingMore = false;
    SearchView searchView;

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener(){
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting does nothing extra, because filtering already runs on every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only the categories already loaded, and only once an adapter exists and the
            // search view is expanded, so text changes while it is collapsed are ignored.
            if(categoryAdapter != null && !searchView.isIconified()){
                categoryAdapter.getFilter().filter(query);
                categoryAdapter.refreshItems();
            }
            // Returning true marks the change as handled by this listener.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_categories, container, false);

        mediaHelper = new MediaHelper(getActivity(), new PlayCallback() {
            @Override
            public void onPlay(int position,String action) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type",getString(R.string.categories));
                // The id and name are read from the adapter's item at the tapped position.
                intent.putExtra("id",categoryAdapter.getItem(position).getId());
                intent.putExtra("name",categoryAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        categories = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A progress row spans all three columns; each category takes one.
                return categoryAdapter.isProgressItem(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mediaHelper.handleClick(position,"");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once the last page is reached, further scrolling hides the adapter's loading row
                // instead of requesting more.
                if (!allLoaded) {
                    if (!isLoading) {
                        // Set before posting so scroll events that arrive before the Runnable runs
                        // start no second load.
                        isLoading = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    categoryAdapter.hideProgressBar();
                }
            }
        });

        loadCategories();
        setHasOptionsMenu(true);
        return v;
    }

    private void loadCategories(){
        // Requests "cat_list" for the current page when a network is reported, otherwise shows the
        // no-connection state and frees isLoading.
        if(mediaHelper.isNetworkAvailable()){
            CategoriesTask task = new CategoriesTask(new ArtistListCallback() {
                @Override
                public void onPreExecute() {
                    // Only the first load shows the full-screen spinner.
                    if(categories.size() == 0){
                        categories.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(String status, ArrayList<Artist2> categories) {
                    // A result for a detached fragment is ignored, since getString needs an
                    // attached activity.
                    if(getActivity() != null) {
                        // Example: page 1 returns 15 categories, so page becomes 2 and a new
                        // adapter is built; an empty page sets allLoaded.
                        if (status.equals("1")) {
                            if (categories.size() != 0) {
                                page++;
                                CategoriesFragment.this.categories.addAll(categories);
                                setupAdapter();
                            } else {
                                errorMessage = getString(R.string.err_no_cat_found);
                                allLoaded = true;
                                updateEmptyState();
                            }
                        } else {
                            // allLoaded stays false on a server error so a retry asks for the same
                            // page.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }

                }
            },mediaHelper.buildRequest("cat_list",page,"","","","","","","","","","","","","","","",null));

            task.execute(String.valueOf(page));
        }
        else{
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            isLoading = false;
        }
    }

    /**
     * Builds the adapter for the first page; later pages only call refreshItems.
     */
    private void setupAdapter(){
        if (loadingMore == false) {
            categoryAdapter = new CategoryListAdapter(getActivity(),categories);
            recyclerView.setAdapter(categoryAdapter);
            updateEmptyState();
        } else {
            categoryAdapter.refreshItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing leaves only the search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9: show if room, collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * Shows the grid when categories exist; otherwise inflates the layout matching errorMessage,
     * which callers set before reaching this with an empty list.
     */
    public void updateEmptyState(){
        if(categories.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Clearing old children keeps repeated failures from stacking error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if(errorMessage.equals(getString(R.string.err_no_cat_found))){
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))){
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView error = view.findViewById(R.id.tv_empty_msg);
            error.setText(errorMessage);
            // Retry reloads the current page.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });
            emptyContainer.addView(view);
        }
    }

}
