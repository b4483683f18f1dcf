package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.graphics.Color;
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
 * Grid adapter for the signed-in user's own recipes: each cell shows the recipe image and name,
 * and a tap opens AddRecipeFragment with the recipe id to update it. The three arrays are indexed
 * by the same position; updateList swaps in the longer arrays after each new page.
 */
public class LazyMyrecipeLoadAdapter extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] names;
    private String[] ids;
    private static Typeface typeFace = null;
    private static LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;

    public LazyMyrecipeLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id) {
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
        return data.length;
    }

    @Override
    public Object getItem(int position) {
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
            vi = inflater.inflate(R.layout.list_row, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.textview1);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Setting all values in gridview
        imageLoader.DisplayImage(data[position], holder.image, activity);
        String name = names[position].replaceAll("&#34;", "\"");
        name = name.replaceAll("&#39;", "'");
        name = name.replaceAll("&#174;", " ");
        holder.text1.setText(name);
        holder.text1.setTypeface(typeFace, Typeface.BOLD);
        holder.text1.setTextColor(Color.parseColor("#FFFFFF"));

        // Rebuilt on every bind, so a recycled cell opens the recipe now shown
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    @Override
    public void onClick(View v) {


    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {

            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            MainActivity sct = (MainActivity) activity;


            sct.search.setVisibility(View.GONE);

            // With an "id" argument AddRecipeFragment loads that recipe and saves it as an update
            Fragment fragment = new AddRecipeFragment();
            Bundle args = new Bundle();
            args.putString("id", ids[mPosition]);
            fragment.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frame_container, fragment, "addrecipe").addToBackStack("addrecipe").commit();

        }
    }

    public static void initTypeFace(Context context) {
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
