/*
 * Feeds a sitemap grid of picture rows, each showing a cropped image from the data array and an
 * upper-cased plain-text heading, and opens a sitemap grid page for the tapped row's category. The
 * constructor checks a stored expiry date to decide whether interstitial ads run, and if they do
 * it keeps one ad loaded and reloads it after each close. On a tap, the ad is shown only when the
 * minute saved under "advar" differs from the current minute by more than one. The heading array
 * is cleaned of a few entities in place as rows are bound.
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

public class LazySitegridImage  extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] datacat;
    private String[] dataheading;
    /**
     * One font for all instances, filled in by the first successful initTypeFace call.
     */
    private static Typeface typeFace = null;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;
    /**
     * Exists for every instance; it only receives an ad unit and a load request when ads are
     * active.
     */
    InterstitialAd mInterstitialAd;
    public LazySitegridImage(FragmentActivity a, String[] d,String[] dc,String[] dhead) {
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
        // With ads off, nothing is ever loaded, so the isLoaded check in the click path stays
        // false and only navigation happens.
        if (adstatus != true) {

            mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));

            // After the user closes an ad, another one is requested so the next qualifying tap has
            // one ready.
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
        // The image array sets the row count, so the category and heading arrays need at least
        // that many entries.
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


        View vi=convertView;
        ViewHolder holder;
        if(convertView==null)
        {
            // First use of a row inflates the sitemap row layout and stores its views in a holder;
            // later binds reuse the holder from the tag.
            vi = inflater.inflate(R.layout.list_rowsite, null);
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
        imageLoader.DisplayImage(data[position], image,activity);
        // Replaces three numeric entities in the caller's array itself, with &#174; becoming a
        // space; a second bind of the same row finds them gone already.
        dataheading[position]=dataheading[position].replaceAll("&#34;","\"");
        dataheading[position]=dataheading[position].replaceAll("&#39;","'");
        dataheading[position]=dataheading[position].replaceAll("&#174;"," ");
        // Set as plain text rather than HTML, then upper-cased.
        text1.setText(dataheading[position].toUpperCase());
        text1.setTypeface(typeFace);
        text1.setTextColor(Color.parseColor("#FFFFFF"));


        // Each bind attaches a fresh listener holding this row's position, so a reused image view
        // never opens a stale category.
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

            // Requires the hosting activity to be MainActivity; its search view is hidden on every
            // tap.
            MainActivity sct = (MainActivity)activity;


            sct.search.setVisibility(View.GONE);

            SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            String advar=pref.getString("advar", "");


            // The saved value is a minute of the hour, and -1 turns the ad check off.
            Integer adveriable = Integer.parseInt(advar);


            if(adveriable!=-1)
            {
                Calendar calander = Calendar.getInstance();
                int minute2 = calander.get(Calendar.MINUTE);
                // Hours are ignored: stored 20 and now 25 give 5, so a loaded ad shows and 25 is
                // saved; stored 24 and now 25 give 1, so no ad shows.
                if (Math.abs(adveriable - minute2)> 1) {
                    if (mInterstitialAd.isLoaded()) {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("advar",Integer.toString(minute2));
                        // commit writes the minute synchronously before the ad is shown, so the
                        // next tap is compared against it.
                        editor.commit();

                        mInterstitialAd.show();
                    }
                }


            }



            // Navigation always follows the ad check; the category of this row goes into the
            // arguments, and the fragment is added with a back-stack entry so Back returns here.
            Fragment fragment = new SitemapGridFragment();
            Bundle args = new Bundle();
            args.putString("category",datacat[mPosition]);
            fragment.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();




        }
    }
    /**
     * Creates the medium font only while the static field is null; a failed load is printed and
     * retried on a later call.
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
     * Builds a default request and starts loading it into this adapter's interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
