/*
 * Feeds a sitemap list of picture rows, each showing a cropped image from the data array and an
 * upper-cased plain-text heading, and opens the sitemap categories page for the tapped row.
 * Construction sets the shared font and decides, from a stored expiry date, whether an
 * interstitial ad is loaded and kept reloaded after each close. Tapping a picture may show that
 * ad, depending on the minute saved under "advar", then always navigates with the row's category.
 * The image, category and heading arrays are parallel and read by position.
 */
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

public class LazySitemapImage extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] datacat;
    private String[] dataheading;
    /**
     * Static font shared by all instances; null until an initTypeFace call succeeds.
     */
    private static Typeface typeFace = null;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;
    /**
     * Built for every instance; only loaded when the expiry check leaves ads on.
     */
    InterstitialAd mInterstitialAd;
    public LazySitemapImage(FragmentActivity a, String[] d, String[] dc, String[] dhead) {
        activity = a;
        data=d;
        datacat=dc;
        dataheading=dhead;
        initTypeFace(a);
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderCrop(activity.getApplicationContext());


        //Full Screen Ads
        boolean adstatus = false;

        try {

            SharedPreferences pref = activity.getSharedPreferences("pref", 0);

            String expiredate=pref.getString("expiredate", "0000-00-00");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);

            if(new Date().before(strDate))
                adstatus = true;


        }
        catch (Exception ex)
        {

        }

        mInterstitialAd = new InterstitialAd(activity);
        // When ads are off, the interstitial is never loaded, so the click handler's isLoaded
        // check never shows it.
        if (adstatus != true) {

            mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));

            // Each close triggers a new request, so a fresh ad is waiting for the next qualifying
            // tap.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();

        }


    }

    @Override
    public int getCount() {
        // Row count follows the image array; datacat and dataheading must be at least as long.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position rather than a row value, the same number getItemId returns.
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


        View vi=convertView;
        ViewHolder holder;
        // Inflation and id lookups happen only for new rows; recycled rows return their ViewHolder
        // from the tag.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.textview1);
            vi.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) vi.getTag();
        }

        ImageView image=holder.image;
        TextView text1 = holder.text1;
        // Setting all values in listview
        imageLoader.DisplayImage(data[position], image, activity);
        // Rewrites the caller's heading array in place; &#174; becomes a space, not the registered
        // sign.
        dataheading[position] = dataheading[position].replaceAll("&#34;", "\"");
        dataheading[position] = dataheading[position].replaceAll("&#39;", "'");
        dataheading[position] = dataheading[position].replaceAll("&#174;"," ");
        // The cleaned heading is shown as plain, upper-cased text, not parsed as HTML.
        text1.setText(dataheading[position].toUpperCase());
        text1.setTypeface(typeFace);
        text1.setTextColor(Color.parseColor("#FFFFFF"));


        // A new listener per bind ties the image to its current position, so recycled views open
        // the right category.
        image.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    @Override
    public void onClick(View v) {


    }
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position){

            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            // Throws unless the hosting activity is MainActivity; its search view is hidden first.
            MainActivity sct = (MainActivity)activity;


            sct.search.setVisibility(View.GONE);

            SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            String advar=pref.getString("advar", "");


            // Parsed as a minute of the hour; the value -1 skips the ad check.
            Integer adveriable = Integer.parseInt(advar);


            if(adveriable!=-1)
            {
                Calendar calander = Calendar.getInstance();
                int minute2 = calander.get(Calendar.MINUTE);
                // Only minutes are compared: stored 30 and now 33 differ by 3, so a loaded ad
                // shows and 33 is saved; stored 32 and now 33 differ by 1, so none shows.
                if (Math.abs(adveriable - minute2)> 1) {
                    if (mInterstitialAd.isLoaded()) {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("advar",Integer.toString(minute2));
                        // The minute is committed synchronously before show, so later taps measure
                        // the gap from it.
                        editor.commit();

                        mInterstitialAd.show();
                    }
                }


            }



            // Runs after the ad check either way; the fragment receives this row's category and is
            // added with a back-stack entry so Back returns to this list.
            Fragment fragment = new SitemapCategoriesFragment();
            Bundle args = new Bundle();
            args.putString("category",datacat[mPosition]);
            fragment.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();




        }
    }
    /**
     * Loads the medium font once; if it fails the error is printed, the field stays null, and a
     * later call tries again.
     */
    public static void initTypeFace(Context context)
    {
        if(typeFace==null)
        {
            try
            {
                typeFace = Typeface.createFromAsset(context.getAssets(),"Roboto-Medium.ttf");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Starts an asynchronous load of a default request into this adapter's interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
