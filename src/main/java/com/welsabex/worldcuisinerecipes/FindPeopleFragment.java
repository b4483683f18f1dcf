/*
 * Shows the favourites grid. It reads every stored entry from DatabaseHandler, joins their image
 * URLs, names and ids into delimited strings, then splits them back into parallel arrays for
 * LazyImageLoadOffline. When nothing is stored, two message text views are shown instead. It also
 * logs an analytics event, sets the toolbar, and requests a banner ad unless a saved expiry date
 * is still in the future.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FindPeopleFragment extends Fragment {
	DatabaseHandler db;
	/**
	 * Static, so the font is loaded once and then shared by every instance of this fragment.
	 */
	private static Typeface typeFace = null;
	View rootView;
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;
	String photos;
	String qphotos;
	String pid;
	TextView tv1,tv2;
	GridViewWithHeaderAndFooter list;
	LazyImageLoadOffline adapter;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favgrid, container,
				false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState){
		
	super.onActivityCreated(savedInstanceState);
	mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	 Bundle bundle = new Bundle();
     bundle.putString("favorites", "favorites");
     mFirebaseAnalytics.logEvent("favorites", bundle);
	((MainActivity) getActivity()).getSupportActionBar().setTitle("Favourites");
	((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	MainActivity.result.setSelectionByIdentifier(3, false);
	MainActivity.search.setVisibility(View.GONE);
	db = new DatabaseHandler(getActivity());
	initTypeFace(getActivity());
	tv1=(TextView)rootView.findViewById(R.id.tv1);
	tv2=(TextView)rootView.findViewById(R.id.tv2);
	tv1.setTypeface(typeFace,Typeface.BOLD);
	tv2.setTypeface(typeFace);
	final AdView adView = (AdView) rootView.findViewById(R.id.adViewfav);
	adView.setVisibility(View.GONE);
	    // A value of 1 means the stored expiry date is still ahead, and no ad is requested.
	    int adstatus=0;
		try {
			SharedPreferences PremiumVersion=getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
			// The default "0000-00-00" parses leniently to a date far in the past, so with nothing
			// stored ads are requested. A parse failure also leaves adstatus at 0.
			String expdate=PremiumVersion.getString("expiredate","0000-00-00");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = sdf.parse(expdate);
			Date currentDate = new Date();
			// For example, a stored "2099-01-01" is after today, which sets adstatus to 1 and
			// skips the ad.
			if(currentDate.before(strDate)){
				adstatus=1;
			}
		} catch (Exception e) {
		}
	
	if(adstatus!=1){
		 AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		  // The ad view stays GONE until a load succeeds, so a failed request leaves no empty
		  // banner space.
		  adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
	}
	  // Runs after tv1 and tv2 are assigned, because it toggles their visibility.
	  loadingPopup();
	}
	
	private void loadingPopup(){
		photos="";
	    qphotos="";
	    pid="";
	    List<Contact> contacts = db.getAllContacts();
	    // Each value is followed by the "xstream" delimiter; ids 4 and 9, for example, give pid
	    // "4xstream9xstream".
	    for (Contact cn : contacts) {
            photos=photos+cn.getImageurl()+"xstream";
            qphotos = qphotos+cn.getName()+"xstream";
            pid = pid+cn.getID()+"xstream";

        }    
	    // split drops trailing empty strings, so "4xstream9xstream" becomes ["4", "9"].
	    mpid = pid.split("xstream");

	    // An empty pid means the database returned no rows.
	    if(pid.equals("")){
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		}else{
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);

		
		mStrings= photos.split("xstream");
		mqphotos=qphotos.split("xstream");
		mpid=pid.split("xstream");

		list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
		// The three arrays are matched by index, so entry i of each describes the same favourite.
		adapter = new LazyImageLoadOffline(getActivity(), mStrings,mqphotos,mpid);
  
		list.setAdapter(adapter);
		
		}
	}
	public static void initTypeFace(Context mContext) {
		if (typeFace == null) {
			try {
				// On failure typeFace stays null and the load is tried again on the next call;
				// setTypeface with null falls back to the default font.
				typeFace = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		 // adapter is only set in the non-empty branch of loadingPopup, and list is assigned in
		 // that same branch, so the check also keeps list non-null here.
		 if (adapter != null) {
		    	list.setAdapter(null);
		    }
	    
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();

	} 
	
}
