package com.welsabex.worldcuisinerecipes;

import android.support.v4.app.FragmentActivity;

/**
 * Grid adapter for the favourites stored in the database: each cell shows the recipe image (from
 * the image cache when offline) and name, and a tap opens DetailsSearchFragment for the recipe id.
 */
public class LazyImageLoadOffline extends LazySearchLoadAdapter {

    /**
     * Uses the base class's list_row cell and its tap, which opens DetailsSearchFragment.
     */
    public LazyImageLoadOffline(FragmentActivity a, String[] d, String[] n, String[] id) {
        super(a, d, n, id);
    }
}
