package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Recipe grid adapter for the server grids (categories, seasonal, tags, sitemap, new arrivals,
 * specials, kitchen store): each cell shows the recipe image, name, duration, calories and
 * favourite count, and a tap opens DetailsSearchFragment for the recipe id. The six arrays are
 * indexed by the same position; updateList swaps in the longer arrays after each new page.
 */
public class LazyImageLoadAdapter extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] names;
    private String[] ids;
    private String[] durations;
    private String[] calories;
    private String[] favcounts;
    private static Typeface typeFace = null;
    private static LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;
    InterstitialAd mInterstitialAd;

    public LazyImageLoadAdapter(FragmentActivity a, String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        activity = a;
        data = d;
        names = n;
        ids = id;
        durations = dur;
        calories = cal;
        favcounts = fav;
        initTypeFace(a);
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderCrop(activity.getApplicationContext());


        //Full Screen Ads
        boolean adstatus = false;

        try {

            SharedPreferences pref = activity.getSharedPreferences("pref", 0);

            // A missing or unparsable expiry date leaves ads on
            String expiredate = pref.getString("expiredate", "0000-00-00");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);

            if (new Date().before(strDate))
                adstatus = true;


        } catch (Exception ex) {

        }

        // Created unconditionally because the click handler calls isLoaded on it
        mInterstitialAd = new InterstitialAd(activity);
        if (adstatus != true) {

            mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();

        }


    }

    /**
     * Takes all pages loaded so far and redraws the grid.
     */
    public void updateList(String[] d, String[] n, String[] id, String[] dur, String[] cal, String[] fav) {
        data = d;
        names = n;
        ids = id;
        durations = dur;
        calories = cal;
        favcounts = fav;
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
        String name = names[position].replaceAll("&#34;", "\"");
        name = name.replaceAll("&#39;", "'");
        name = name.replaceAll("&#174;", " ");
        holder.text1.setText(name);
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

            SharedPreferences pref = activity.getSharedPreferences("pref", 0);

            String advar = pref.getString("advar", "");


            // -1 turns interstitials off for clicks
            Integer adveriable = Integer.parseInt(advar);


            if (adveriable != -1) {
                Calendar calander = Calendar.getInstance();
                int minute2 = calander.get(Calendar.MINUTE);
                if (Math.abs(adveriable - minute2) > 1) {
                    if (mInterstitialAd.isLoaded()) {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("advar", Integer.toString(minute2));
                        editor.commit();

                        mInterstitialAd.show();
                    }
                }


            }


            Fragment fragment = new DetailsSearchFragment();
            Bundle args = new Bundle();
            args.putString("ids", ids[mPosition]);
            fragment.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frame_container, fragment, "details").addToBackStack("details").commit();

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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
