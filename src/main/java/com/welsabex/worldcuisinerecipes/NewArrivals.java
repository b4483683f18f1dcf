/*
 * Shows a grid of recently added recipes, or of recipes for a tag passed in the fragment
 * arguments, with an optional banner ad. onActivityCreated logs an analytics event, decides
 * whether to request the ad from a stored expiry date, sets the toolbar title and the tag, then
 * loadingPopup builds the request URL from the stored language and starts GetData. GetData
 * downloads the JSON on a worker thread and flattens each recipe field into an "xstream"-joined
 * string held in this fragment's fields. onPostExecute caches the raw response under its URL in
 * DatabaseHandler and splits the strings into parallel arrays for LazyImageLoadAdapter. On failure
 * it reparses the cached copy, or shows an offline dialog when none exists.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewArrivals extends Fragment {
	View rootView;

	LazyImageLoadAdapter adapter;
	GridViewWithHeaderAndFooter list;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
	 * each holds one value per recipe followed by "xstream".
	 */
	String photos;
	String qphotos;
	String pid;
	String duration;
	String calories;
	String favcount;
	String tag="";
	/**
	 * Parallel arrays: index i in each refers to the same recipe, so they must come from the same
	 * response to stay aligned.
	 */
	String[] mStrings; 
	String[] mqphotos;
	String[] mpid;
	String[] mduration;
	String[] mcalories;
	String[] mfavcount;
	GetData obj;
	ProgressBarCircularIndeterminate loadprogress;
	DatabaseHandler db;
	private DBHelper mydb ;
	public NewArrivals() {
		// Required empty public constructor
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView =  inflater.inflate(R.layout.fragment_grid, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);	
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle nparams = new Bundle();
		nparams.putString("new_arrivals", "new_arrivals");

		mFirebaseAnalytics.logEvent("new_arrivals", nparams);

		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		MainActivity.result.setSelectionByIdentifier(5,false); 
		db = new DatabaseHandler(getActivity());
		loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininategrid);
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewgrid);
		adView.setVisibility(View.GONE);
		// Stays 0, so the ad is requested, when the stored date is not after now or when reading
		// or parsing it throws; 1 suppresses the ad.
		int adstatus = 0;
		try
		{
			SharedPreferences settings = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
			String expiredate= settings.getString("expiredate","0000-00-00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = sdf.parse(expiredate);
			if (new Date().before(strDate)) {

				adstatus=1;
			}
		} catch (Exception e) {
		}
		if(adstatus!=1)
		{
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.loadAd(adRequest);
			// The view stays GONE until an ad actually loads, so a failed load leaves no empty
			// space.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
		Bundle bundle = this.getArguments();
		if(bundle==null)
		{
			tag=getActivity().getString(R.string.catname);
			((MainActivity) getActivity()).getSupportActionBar().setTitle("New arrivals"); 
		}
		else
		{
			// Example: tag "Street Food" gives the title "#Street Food" and the query value
			// "Street%20Food"; only spaces are encoded.
			tag=bundle.getString("tag");
			((MainActivity) getActivity()).getSupportActionBar().setTitle("#"+tag);
			tag=tag.replace(" ","%20");
		}
		mydb= new DBHelper (getActivity());
		loadingPopup();
	}
	private void loadingPopup()
	{
		obj= new GetData();
		// The language is column 1 of row 1 in DBHelper; the code expects that row to exist.
		Cursor rs2= mydb.getData(1);
		rs2.moveToFirst();
		String lang = rs2.getString(1);
		rs2.close();
		// This exact string is also rebuilt in onPostExecute as the cache key, so both must be
		// built the same way for cache lookups to match.
		String urls="http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag;

		obj.execute(urls);
	}

	@Override
	public void onDestroy() {
		// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the result
		// is not applied after the fragment is gone.
		obj.cancel(true);
		loadprogress.setVisibility(View.INVISIBLE);
		if(adapter!=null)
		{
			list.setAdapter(null); 
		}
		// The default tag restores the app's main title; any other tag restores "Trending".
		if(tag.equals(getActivity().getString(R.string.catname)))
		{
			((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname)); 
		}
		else
		{
			((MainActivity) getActivity()).getSupportActionBar().setTitle("Trending"); 
		}
		super.onDestroy();
	}
	/**
	 * Downloads one URL and returns the raw response body, or null on any failure, which
	 * onPostExecute treats as the offline case.
	 */
	public class GetData extends AsyncTask<String, Void, String> {
		@Override

		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try{
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream content = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(content , "UTF-8"));
				StringBuffer sb = new StringBuffer("");
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				String data = sb.toString();
				JSONObject json = new JSONObject(data);
				// A missing key or a value that is not a String throws here, is caught by the
				// generic catch, and makes the task return null.
				JSONArray albumdata = (JSONArray)json.get("data");
				photos="";
				qphotos="";
				pid="";
				duration="";
				calories="";
				favcount="";
				// Values are joined with "xstream" and split apart later
				for(int j=0;j<albumdata.length();j++)
				{

					JSONObject sobj=(JSONObject) albumdata.get(j);
					photos= photos+(String) sobj.get("source")+"xstream";
					qphotos= qphotos+(String) sobj.get("qsource")+"xstream";
					pid= pid+(String) sobj.get("id")+"xstream";
					duration=duration+(String) sobj.get("duration")+"xstream";
					calories=calories+(String) sobj.get("calories")+"xstream";
					favcount=favcount+(String) sobj.get("favcount")+"xstream";

				}
				// Rewrites image size parameters, e.g. "w_266" becomes "w_400" and "height=182"
				// becomes "height=300". replaceAll takes a regex, but these patterns contain no
				// special characters.
				photos=photos.replaceAll("width=266","width=400");
				photos=photos.replaceAll("height=182","height=300");
				photos=photos.replaceAll("w_266","w_400");
				photos=photos.replaceAll("h_182","h_300");

				// The raw body is returned instead of the parsed strings so that onPostExecute can
				// store it for offline use.
				return data;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}finally{
				if (reader != null) { 
					try{
						reader.close();
					} catch (Exception e){ 
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			loadprogress.setVisibility(View.INVISIBLE);

			// The network or parsing failed: fall back to the cached response for the same URL.
			if(s==null)
			{
				Cursor rs2= mydb.getData(1);
				rs2.moveToFirst();
				String lang = rs2.getString(1);
				rs2.close();
				int rowCount = db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
				if(rowCount >0)
				{
					String resp = db.getResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
					try {
						// The cached JSON goes through the same flattening as doInBackground; if
						// it throws, the fields keep whatever values they held before.
						JSONObject json = new JSONObject(resp);
						JSONArray albumdata = (JSONArray)json.get("data");
						photos="";
						qphotos="";
						pid="";
						duration="";
						calories="";
						favcount="";
						for(int j=0;j<albumdata.length();j++)
						{

							JSONObject sobj=(JSONObject) albumdata.get(j);
							photos= photos+(String) sobj.get("source")+"xstream";
							qphotos= qphotos+(String) sobj.get("qsource")+"xstream";
							pid= pid+(String) sobj.get("id")+"xstream";
							duration=duration+(String) sobj.get("duration")+"xstream";
							calories=calories+(String) sobj.get("calories")+"xstream";
							favcount=favcount+(String) sobj.get("favcount")+"xstream";

						}
						photos=photos.replaceAll("width=266","width=400");
						photos=photos.replaceAll("height=182","height=300");
						photos=photos.replaceAll("w_266","w_400");
						photos=photos.replaceAll("h_182","h_300");
					} catch (Exception e) {
					}
					// String.split drops trailing empty strings, so "axstreambxstream" gives
					// ["a","b"]; an empty "data" array gives "" and a one-element array holding
					// "".
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					mduration = duration.split("xstream");
					mcalories = calories.split("xstream");
					mfavcount = favcount.split("xstream");
					list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);

					adapter=new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
					list.setAdapter(adapter);
				}
				else
				{
					// No cached copy: offer retry or the offline sections
					View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
					TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
					TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
					// The dialog cannot be cancelled, so the user must choose Retry, Exit, Cancel,
					// or one of the offline sections.
					final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
					.setTitle("Connection error !")
					.setCancelable(false)
					.setView(textEntryView)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new GetData is needed because an AsyncTask instance can be
							// executed only once. The spinner is shown again until the new result
							// arrives.
							obj= new GetData();
							Cursor rs2= mydb.getData(1);
							rs2.moveToFirst();
							String lang = rs2.getString(1);
							rs2.close();
							String urls="http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag;
							loadprogress.setVisibility(View.VISIBLE);
							obj.execute(urls);
						}
					})
					.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					})
					.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().onBackPressed();
						}
					})
					.create();
					conDialog.show();
					tfavorites.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The current fragment is popped before the offline section is added,
							// so Back from that section does not return to this failed screen.
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new FindPeopleFragment();
							getActivity().getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
							try {
								// Dismissal can throw if the activity state has changed; the error
								// is only logged.
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});
					tshoppinglist.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new ShoppinglistFragment();
							getActivity().getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
							try {
								conDialog.dismiss();
							} catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});
				}
			} 
			else
			{	
				Cursor rs2= mydb.getData(1);
				rs2.moveToFirst();
				String lang = rs2.getString(1);
				rs2.close();
				int rowCount = db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
				if(rowCount>0)
				{
					// Any cached row for this URL is deleted before the fresh response is added,
					// so the cache holds the latest copy.
					db.deleteResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag);
				}
				db.addoffline(new Contact("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag, s));
				// In this branch the fields were filled by doInBackground from the same response
				// that was just cached.
				mStrings = photos.split("xstream");
				mqphotos = qphotos.split("xstream");
				mpid = pid.split("xstream");
				mduration = duration.split("xstream");
				mcalories = calories.split("xstream");
				mfavcount = favcount.split("xstream");
				list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);

				adapter=new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
				list.setAdapter(adapter);
			}
		}

	}
}
