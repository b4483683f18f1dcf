package com.welsabex.worldcuisinerecipes;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Recipe grid adapter for the server grids (categories, seasonal, tags, sitemap, new arrivals,
 * specials, kitchen store): each cell shows the recipe image, name, duration, calories and
 * favourite count, and a tap opens DetailsSearchFragment for the recipe id. The six arrays are
 * indexed by the same position; updateList swaps in the longer arrays after each new page.
 */
public class LazyImageLoadAdapter extends LazySearchLoadAdapter {

    private String[] durations;
    private String[] calories;
    private String[] favcounts;

    public LazyImageLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        super(a, d, n, id);
        durations = dur;
        calories = cal;
        favcounts = fav;
    }

    /**
     * Takes all pages loaded so far and redraws the grid.
     */
    public void updateList(String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        durations = dur;
        calories = cal;
        favcounts = fav;
        updateList(d, n, id);
    }

    public static class ViewHolder {

        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_recipe, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.textview1);
            holder.text2 = (TextView) vi.findViewById(R.id.textview2);
            holder.text3 = (TextView) vi.findViewById(R.id.textview3);
            holder.text4 = (TextView) vi.findViewById(R.id.textview4);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Setting all values in gridview
        imageLoader.DisplayImage(data[position], holder.image, activity);
        holder.text1.setText(name(position));
        holder.text1.setTypeface(typeFace, Typeface.BOLD);
        holder.text1.setTextColor(Color.parseColor("#212121"));
        holder.text2.setText(durations[position]);
        holder.text3.setText(calories[position] + " kcal");
        holder.text4.setText("\u2665 " + favcounts[position]);
        holder.text2.setTypeface(typeFace);
        holder.text3.setTypeface(typeFace);
        holder.text4.setTypeface(typeFace);

        // Rebuilt on every bind, so a recycled cell opens the recipe now shown
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }
}
