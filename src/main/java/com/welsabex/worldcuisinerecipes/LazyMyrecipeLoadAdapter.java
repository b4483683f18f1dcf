package com.welsabex.worldcuisinerecipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Grid adapter for the signed-in user's own recipes: each cell shows the recipe image and name,
 * and a tap opens AddRecipeFragment with the recipe id to update it.
 */
public class LazyMyrecipeLoadAdapter extends LazySearchLoadAdapter {

    public LazyMyrecipeLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id) {
        super(a, d, n, id);
    }

    @Override
    protected void open(String id) {
        // With an "id" argument AddRecipeFragment loads that recipe and saves it as an update
        Fragment fragment = new AddRecipeFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Added over the grid and put on the back stack as "addrecipe", so Back returns to the
        // grid.
        fm.beginTransaction().add(R.id.frame_container, fragment, "addrecipe").addToBackStack("addrecipe").commit();
    }
}
