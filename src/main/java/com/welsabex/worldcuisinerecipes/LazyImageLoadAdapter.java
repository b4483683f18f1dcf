package com.welsabex.worldcuisinerecipes;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Recipe grid adapter for the server grids (categories, seasonal, tags, sitemap, new arrivals,
 * specials, kitchen store): each cell shows the recipe image, name, duration, calories and
 * favourite count, and a tap opens DetailsSearchFragment for the recipe id. The six arrays are
 * indexed by the same position; updateList swaps in the longer arrays after each new page.
 */
public class LazyImageLoadAdapter extends LazySearchLoadAdapter {

    /**
     * Indexed like data, names and ids. Each must be at least as long as data, because getCount
     * counts data alone.
     */
    private String[] durations;
    private String[] calories;
    private String[] favcounts;

    public LazyImageLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        super(a, d, n, id, R.layout.item_recipe);
        durations = dur;
        calories = cal;
        favcounts = fav;
    }

    /**
     * Takes all pages loaded so far and redraws the grid.
     */
    public void updateList(String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        // These are set before updateList(d, n, id) calls notifyDataSetChanged, so the redraw sees
        // all six arrays together.
        durations = dur;
        calories = cal;
        favcounts = fav;
        updateList(d, n, id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds the image, name and tap. This adds the three extra text views of
        // item_recipe.
        View vi = super.getView(position, convertView, parent);
        TextView duration = (TextView) vi.findViewById(R.id.textview2);
        TextView calory = (TextView) vi.findViewById(R.id.textview3);
        TextView favcount = (TextView) vi.findViewById(R.id.textview4);
        duration.setText(durations[position]);
        calory.setText(calories[position] + " kcal");
        favcount.setText("\u2665 " + favcounts[position]);
        duration.setTypeface(typeFace);
        calory.setTypeface(typeFace);
        favcount.setTypeface(typeFace);
        return vi;
    }
}
