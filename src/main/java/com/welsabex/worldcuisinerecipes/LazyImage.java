/*
 * Feeds a list of picture rows, each showing a cropped image loaded from the data array and an
 * upper-cased heading with a small app-name line under it, and turns a tap on a picture into a
 * category grid page. The constructor decides once whether interstitial ads are active and, if so,
 * keeps one loaded. The per-row click handler shows that ad only when the minute stored under
 * "advar" is more than one away from the current minute. The three arrays passed in are read by
 * position, and the heading array is rewritten while rows are bound.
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
import android.text.Html;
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

public class LazyImage  extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] datacat;
    private String[] dataheading;
    /**
     * Static, so the font loaded by initTypeFace is shared by every instance; it stays null if the
     * asset could not be loaded.
     */
    private static Typeface typeFace = null;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoaderCrop imageLoader;
    /**
     * Created for every instance, but only given an ad unit and loaded when ads are active.
     */
    InterstitialAd mInterstitialAd;
    public LazyImage(FragmentActivity a, String[] d,String[] dc,String[] dhead) {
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
        // When ads are off, no unit id is set and nothing is loaded, so isLoaded stays false in
        // the click handler and no interstitial is shown.
        if (adstatus != true) {

            mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));

            // Reloading after each close keeps a fresh ad ready for the next qualifying click; the
            // first load is started right below.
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
        // The row count comes from the image array, so datacat and dataheading must hold at least
        // as many entries.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than an array element; getItemId does the
        // same.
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
        // Recycled rows already carry their ViewHolder as tag, so the id lookups run only when a
        // row is first inflated.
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
        imageLoader.DisplayImage(data[position], image,activity);
        // Turns a few numeric entities into plain characters, writing the result back into the
        // shared array. Later calls on the same position find nothing left to replace. The &#174;
        // entity becomes a space rather than a symbol.
        dataheading[position]=dataheading[position].replaceAll("&#34;","\"");
        dataheading[position]=dataheading[position].replaceAll("&#39;","'");
        dataheading[position]=dataheading[position].replaceAll("&#174;"," ");
        // The heading is upper-cased before the markup is added, then Html.fromHtml renders it
        // with a line break and the app name in small text.
        text1.setText(Html.fromHtml(dataheading[position].toUpperCase()+"<br><small>"+activity.getString(R.string.toolbarname)+"<small>"));
        text1.setTypeface(typeFace);
        text1.setTextColor(Color.parseColor("#FFFFFF"));


        // A new listener per bind captures this row's position, so a recycled image view always
        // opens the category of the row it now shows.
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

            // The adapter must have been built with a MainActivity, or this cast throws; its
            // search view is hidden before navigating.
            MainActivity sct = (MainActivity)activity;


            sct.search.setVisibility(View.GONE);

            SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

            String advar=pref.getString("advar", "");


            // The stored value is compared as a minute of the hour; -1 skips the ad check
            // entirely.
            Integer adveriable = Integer.parseInt(advar);


            if(adveriable!=-1)
            {
                Calendar calander = Calendar.getInstance();
                int minute2 = calander.get(Calendar.MINUTE);
                // Only the minute counts, not the hour. Stored 10 and now 13 give 3, so a loaded
                // ad is shown; stored 12 and now 13 give 1, so nothing is shown. Stored 59 and now
                // 0 give 59 and pass.
                if (Math.abs(adveriable - minute2)> 1) {
                    if (mInterstitialAd.isLoaded()) {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("advar",Integer.toString(minute2));
                        // The current minute is saved with a synchronous commit before the ad
                        // appears, so the next click is measured from it.
                        editor.commit();

                        mInterstitialAd.show();
                    }
                }


            }




            // Navigation runs whether or not an ad was shown; the fragment is added over the
            // container with a back-stack entry, so Back returns to this list.
            Fragment fragment = new GridFragment();
            Bundle args = new Bundle();
            args.putString("category",datacat[mPosition]);
            fragment.setArguments(args);
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

        }
    }
    /**
     * Loads the font only while the static field is null; a failure is printed and leaves it null,
     * so a later call tries again.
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
     * Each call builds a default request and starts loading into the one interstitial this adapter
     * owns.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
