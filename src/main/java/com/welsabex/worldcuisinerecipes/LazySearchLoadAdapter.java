package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Recipe grid adapter for search results and recommendations: each cell shows the recipe image
 * and name, and a tap opens DetailsSearchFragment for the recipe id. The three arrays are indexed
 * by the same position; updateList swaps in the longer arrays after each new page.
 */
public class LazySearchLoadAdapter extends BaseAdapter {

    protected FragmentActivity activity;
    protected String[] data;
    protected String[] names;
    protected String[] ids;
    /**
     * Shared by every adapter. typeFace is loaded once, and inflater is replaced by each new
     * adapter.
     */
    protected static Typeface typeFace = null;
    protected static LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;
    private final int layout;

    public LazySearchLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id) {
        this(a, d, n, id, R.layout.list_row);
    }

    /**
     * layout: the cell, with the views image and textview1.
     */
    protected LazySearchLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id, int layout) {
        this.layout = layout;
        activity = a;
        data = d;
        names = n;
        ids = id;
        initTypeFace(a);
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderCrop(activity.getApplicationContext());
    }

    /**
     * Takes all pages loaded so far and redraws the grid.
     */
    public void updateList(String[] d, String[] n, String[] id) {
        data = d;
        names = n;
        ids = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only data sets the count. names and ids must be at least this long.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // The position stands in for both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        public TextView text1;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the cell's root layout_ attributes are not applied.
            vi = inflater.inflate(layout, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.textview1);
            vi.setTag(holder);
        } else {
            // A recycled cell reuses the holder made when it was inflated.
            holder = (ViewHolder) vi.getTag();
        }

        // Setting all values in gridview
        imageLoader.DisplayImage(data[position], holder.image, activity);
        holder.text1.setText(name(position));
        holder.text1.setTypeface(typeFace, Typeface.BOLD);

        // Rebuilt on every bind, so a recycled cell opens the recipe now shown
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    protected String name(int position) {
        // Only these three entities are decoded, and &#174; becomes a space. Any other entity is
        // shown as written.
        String name = names[position].replaceAll("&#34;", "\"");
        name = name.replaceAll("&#39;", "'");
        return name.replaceAll("&#174;", " ");
    }

    /**
     * Opens the tapped recipe's details.
     */
    protected void open(String id) {
        Fragment fragment = new DetailsSearchFragment();
        Bundle args = new Bundle();
        args.putString("ids", id);
        fragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.frame_container, fragment, "details").addToBackStack("details").commit();
    }

    protected class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {

            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            // The search box is hidden before the next screen opens.
            MainActivity.search.setVisibility(View.GONE);
            open(ids[mPosition]);
        }
    }

    public static void initTypeFace(Context context) {
        // If the asset fails, typeFace stays null: setTypeface then uses the default face, and the
        // next adapter tries again.
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
