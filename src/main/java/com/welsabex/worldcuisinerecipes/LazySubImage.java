/*
 * A list adapter with one row per image URL in data, captioned from dataheading, that opens a
 * category grid when an image is tapped. The three arrays share positions. The constructor loads a
 * shared typeface, creates an image loader, and prepares an interstitial ad unless a stored expiry
 * date lies ahead. getView reuses rows through a holder, cleans entity codes from the heading, and
 * binds a per-position click listener. That listener may show the interstitial and record the
 * minute it did so in preferences. It then adds a SeasonalGridFragment for the row's category onto
 * the back stack.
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

public class LazySubImage extends BaseAdapter implements View.OnClickListener{
	    
	    private FragmentActivity activity;
	    private String[] data;
		private String[] datacat;
		private String[] dataheading;

	    /**
	     * Set by the constructor from this adapter's activity.
	     */
	    private LayoutInflater inflater=null;
		/**
		 * Static, so every adapter instance shares one typeface loaded from assets; initTypeFace
		 * loads it only while it is still null.
		 */
		private static Typeface typeFace=null;
	    public ImageLoaderCrop imageLoader; 
		InterstitialAd mInterstitialAd;

	    public LazySubImage(FragmentActivity a, String[] d, String[] dc, String[] dh) {
	        activity = a;
	        data=d;
			datacat=dc;
			dataheading=dh;
			initTypeFace(activity);
	        inflater = (LayoutInflater)activity.
	                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader=new ImageLoaderCrop(activity.getApplicationContext());
			int adstatus = 0;
			
			// Ads are disabled while the stored expiry date lies in the future
			try {
				SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
				String expiredate = settings.getString("expiredate", "0000-00-00");

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dateobj = new Date();
				// A parse exception jumps to the catch, leaving adstatus at 0 so ads stay on.
				Date strDate = sdf.parse(expiredate);
				if (dateobj.before(strDate)) {
					adstatus = 1;
				}
			}
			catch(Exception e){
			
			}

			// The ad object is created even when ads are off, so the click listener always has an
			// object to query; no ad unit is set and no load is requested for it then.
			mInterstitialAd = new InterstitialAd(activity);
			if(adstatus != 1)
			{
			mInterstitialAd.setAdUnitId(activity.getString(R.string.full_ad_unit_id));
			mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Reloading on close keeps a fresh ad loading for the next tap.
						requestNewInterstitial();
					}
				});
			
			requestNewInterstitial();
			}
	    }

	    @Override
	    public int getCount() {
	        // The row count follows data, so datacat and dataheading must be at least as long.
	        return data.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        // The item is just its position; callers index the arrays with it.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public static class ViewHolder {
	    	public ImageView image;
	    	public TextView text1;
	    } 
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        ViewHolder viewholder = null;
	        // Child views are looked up once per new row; a recycled row takes the holder back
	        // from its tag.
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.list_row, null);
	            viewholder = new ViewHolder();
	            viewholder.image = (ImageView) vi.findViewById(R.id.image);
				viewholder.text1 = (TextView) vi.findViewById(R.id.textview1);
	            vi.setTag(viewholder);
	        }
	        else
	        	viewholder = (ViewHolder)vi.getTag();
	        
	        ImageView image = viewholder.image;
	        TextView text1 = viewholder.text1;
	        
	        imageLoader.DisplayImage(data[position], image, activity);
	        // The cleaned heading is written back into the array, so later binds of the same row
	        // find nothing left to replace.
	        dataheading[position] = dataheading[position].replaceAll("&#34;","\"");
	        dataheading[position] = dataheading[position].replaceAll("&#39;","'");
	        dataheading[position] = dataheading[position].replaceAll("&#174;"," ");
	        text1.setText(dataheading[position].toUpperCase());
	        text1.setTypeface(typeFace);
	        text1.setTextColor(Color.parseColor("#FFFFFF"));
	        // A fresh listener per bind captures the position now shown, since a recycled image
	        // view would otherwise keep an old row's position.
	        image.setOnClickListener(new OnItemClickListener(position)); 
	        return vi;
	    } 
	    
	    @Override
		public void onClick(View v) {
	    }
		
		public static void initTypeFace(Context context) {
	        if (typeFace == null) {
	            try {
	                 typeFace =Typeface.createFromAsset(context.getAssets(),
	                        "Roboto-Medium.ttf");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

		private void requestNewInterstitial() {
			// Each call builds a default request and loads it into the same ad object.
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}

	    private class OnItemClickListener  implements View.OnClickListener{        
	        private int mPosition;
	    
	        OnItemClickListener(int position){
	            mPosition = position;
	        }
	                
	        @Override
	        public void onClick(View v) {
				// The hosting activity is cast to MainActivity to hide its search view before
				// navigating.
				MainActivity sct = (MainActivity)activity;
				sct.search.setVisibility(View.GONE);

				SharedPreferences prefl = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
				String advar = prefl.getString("advar", "");
				// advar holds the minute of the last shown ad, and -1 turns the check off.
				Integer adveriable = Integer.parseInt(advar);
				// Show the interstitial at most once per couple of minutes
				if(adveriable != -1)
				{
					Calendar cal = Calendar.getInstance();
					int minute2 = cal.get(Calendar.MINUTE);
					// Example: last shown at minute 10, now minute 11 gives 1 and no ad; minute 12
					// gives 2 and the ad shows. Across the hour, 59 and 0 give 59, so it shows.
					if(Math.abs(adveriable - minute2) > 1)
					{
						if (mInterstitialAd.isLoaded())							
						{
							SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// The minute is stored only when an ad is actually shown.
							editor.putString("advar",Integer.toString(minute2));
							editor.commit();
							mInterstitialAd.show();
						}
					}
				}
				Fragment fragment = new SeasonalGridFragment();
				Bundle args = new Bundle();
				args.putString("category", datacat[mPosition]);
				fragment.setArguments(args);
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
					// Adding rather than replacing keeps the list underneath, and Back pops the
					// grid off.
					fragmentManager.beginTransaction()
							.add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage")
							.commit();
			}
	    } 
}
