/*
 * Shows a grid of recommended recipes fetched from a web endpoint keyed by the device's
 * ANDROID_ID, optionally under a banner ad. GetData downloads the first page off the main thread
 * and flattens each entry's source, qsource and id into three "xstream"-delimited strings held in
 * fields. Its onPostExecute caches the raw reply in DatabaseHandler, splits the strings into
 * arrays and hands them to LazySearchLoadAdapter. When the download fails, the cached reply for
 * the same URL is parsed instead, or a retry dialog appears if there is none. Once the grid holds
 * more than two items, InfiniteScrollListener calls loadMore near the bottom, and GetData2 appends
 * the next page to the same fields and arrays.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.SnackBar;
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

public class GridRecommendation extends Fragment {

	/**
	 * The first-page and next-page tasks, kept so onDestroy can cancel them.
	 */
	GetData obj;
	GetData2 obj2;
	DatabaseHandler db;
	View rootView;
	/**
	 * Device id appended to every request URL, which also serves as the cache key.
	 */
	String android_id;
	LinearLayout progressbacklin;
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
	GridViewWithHeaderAndFooter list;
	LazySearchLoadAdapter adapter;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * photos, qphotos and pid hold one entry per recipe joined by "xstream", kept in step so index
	 * i of each refers to the same recipe. The t-prefixed trio holds only the latest page until it
	 * is appended. The background tasks write these fields and onPostExecute reads them
	 * afterwards.
	 */
	String photos,pid,qphotos,tphotos,tpid,tqphotos;
	/**
	 * Arrays split from the delimited strings and passed to the adapter; they are rebuilt whole
	 * after every page.
	 */
	String[] mStrings,mpid,mqphotos;
	/**
	 * Last page requested; the first request carries no pageno parameter, so the first scroll load
	 * asks for page 2.
	 */
	int pageno=1;
	InfiniteScrollListener scrollListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onActivityCreated looks up every view through rootView, so it depends on rootView being
		// set here first.
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("recommendation_grid", "recommend");
		mFirebaseAnalytics.logEvent("recommendation_grid", params);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setTitle("Recommended recipes");
		MainActivity.search.setVisibility(View.GONE);
		db=new DatabaseHandler(getActivity());
		android_id = Settings.Secure.getString(getContext().getContentResolver(),Settings.Secure.ANDROID_ID);	
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		adView.setVisibility(View.GONE);
		// adstatus becomes 1 only when the stored expiredate parses and lies after now; any
		// failure reading or parsing leaves it at 0, so the ad loads.
		int adstatus=0;
		try{
			SharedPreferences prefs =getActivity().getSharedPreferences("pref",
					Context.MODE_PRIVATE);
			String expiredate = prefs.getString("expiredate", "0000-00-00");
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        Date strDate = sdf.parse(expiredate);
	        Date currentdate=new Date();
	        // Example: a stored date later than today makes before() true, so no ad request is
	        // made.
	        if (currentdate.before(strDate)) 
	        	adstatus=1;
	        }catch(Exception e){   
	          }
		
		if(adstatus!=1){
		AdRequest adRequest = null;
		adRequest = new AdRequest.Builder().build();


		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		// The ad view stays hidden until an ad actually arrives, so a failed load leaves no blank
		// banner.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		}

		progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
		loadprogress=(ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininate);

		loadprogress1=(ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		// Only the top spinner, loadprogress1, stays visible during the first load; the bottom
		// pair is reserved for page loads.
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);
		loadingPopup();
	}


	private void loadingPopup(){
		obj=new GetData();
		String urls = "http://recipes.example/videos/recommendgrid.php?userid="+android_id;
		// An AsyncTask can run only once, so a new GetData is created for every first-page
		// request.
		obj.execute(new String[] { urls });
	}

	/**
	 * Fetches the first page. doInBackground returns the raw body only if reading and JSON parsing
	 * both succeed, so a null result covers network and format failures alike.
	 */
	public class GetData extends AsyncTask<String, Void, String> {    


		@Override
		protected String doInBackground(String... params) {
			StringBuffer s = null;        
			BufferedReader inn =null;
			URL url=null;
			HttpURLConnection urlConnection=null;

			try {
				url = new URL(params[0]);   
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				inn = new BufferedReader(new InputStreamReader(in));
				s = new StringBuffer("");

				String line = "";            
				while ((line = inn.readLine()) != null) {
					s.append(line);
				}
				inn.close();            
				String data=s.toString();    
				JSONObject jobj=new JSONObject(data);
				JSONArray albumdata= (JSONArray)jobj.get("data");
				photos="";
				qphotos="";
				pid="";
				for (int j=0;j<(albumdata.length()-1);j++){
					JSONObject sobj = (JSONObject) albumdata.get(j);
					// Each entry adds one value plus the delimiter to each string, so every
					// non-empty string ends with "xstream", which onPostExecute trims.
					photos=photos+(String)sobj.get("source")+"xstream";
					qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
					pid=pid+(String)sobj.get("id")+"xstream";
				}
				// Rewrites the size parameters in the image URLs, in both the query form and the
				// w_/h_ form, but only in photos; qphotos keep their sizes.
				photos = photos.replaceAll("width=266","width=400");
				photos = photos.replaceAll("height=182","height=300");
				photos =photos.replaceAll("w_266","w_400");
				photos =photos.replaceAll("h_182","h_300");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			catch(Exception ex) {
				return null;
			}
			finally{
				try{
					// inn is still null if the connection failed before the reader was built; the
					// resulting exception is swallowed here.
					inn.close();
				}
				catch(Exception e){}
			}
			return s.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadprogress1.setVisibility(View.INVISIBLE);
			// Offline fallback: looks up the last reply cached under the same URL.
			if(result==null){
				int count=db.getResponseCount("http://recipes.example/videos/recommendgrid.php?userid="+android_id);
				if(count>0){
					String data=db.getResponse("http://recipes.example/videos/recommendgrid.php?userid="+android_id);
					try{
						JSONObject jobj=new JSONObject(data);
						JSONArray albumdata= (JSONArray)jobj.get("data");
						photos="";
						qphotos="";
						pid="";
						// Unlike the fresh path, the trailing delimiter is not trimmed here.
						// String.split drops trailing empty strings, so "a.jpgxstreamb.jpgxstream"
						// still splits to [a.jpg, b.jpg].
						for (int j=0;j<(albumdata.length());j++){
							JSONObject sobj = (JSONObject) albumdata.get(j);
							photos=photos+(String)sobj.get("source")+"xstream";
							qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
							pid=pid+(String)sobj.get("id")+"xstream";
						}	
						photos = photos.replaceAll("width=266","width=400");
						photos = photos.replaceAll("height=182","height=300");
						photos =photos.replaceAll("w_266","w_400");
						photos =photos.replaceAll("h_182","h_300");
					}catch(Exception e){}
					mStrings = photos.split("xstream");            
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					if (mStrings.length == 0) {
						SnackBar mySnackbar = new SnackBar(getActivity(), "Sorry no results found!");            
						mySnackbar.show();
					} 
					// No scroll listener is attached on this path, so a grid built from the cache
					// never pages.
					list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
					adapter = new LazySearchLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
					list.setAdapter(adapter);
				}
				else{
					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
					TextView tfavorites=(TextView)textEntryView.findViewById(R.id.item9);
					TextView tshoppinglist=(TextView)textEntryView.findViewById(R.id.item10);
					// Non-cancelable, so the user must pick Retry, Exit (finishes the activity) or
					// Cancel (acts as the back key).
					final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
					.setTitle("Connection error !")
					.setCancelable(false)
					.setView(textEntryView)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {					

						@Override
						public void onClick(DialogInterface ddialog, int which) {
							// Retry starts a fresh task and shows the top spinner again;
							// onPostExecute hides it.
							obj = new GetData();
							String  urls = "http://recipes.example/videos/recommendgrid.php?userid="+android_id;
							loadprogress1.setVisibility(View.VISIBLE);
							obj.execute(new String[] {urls});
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
					// Each offline link replaces this fragment: popBackStack removes the current
					// back-stack entry, the target fragment is added under its own tag, and then
					// the dialog is closed.
					tfavorites.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new FindPeopleFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment,"favorites").addToBackStack("favorites").commit();
							try {
								conDialog.dismiss();
							}
							catch(Exception e){
								Log.e(e.getClass().getName(), e.getMessage(), e);	
							}
						}
					});
					tshoppinglist.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new ShoppinglistFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment,"shoppinglist").addToBackStack("shoppinglist").commit();
							try {
								conDialog.dismiss();
							}
							catch(Exception e){
								Log.e(e.getClass().getName(), e.getMessage(), e);	
							}

						}
					});	
				}
			}
			else{
				loadprogress1.setVisibility(View.INVISIBLE);
				int count=db.getResponseCount("http://recipes.example/videos/recommendgrid.php?userid="+android_id);
				if(count>0){
					// Deleting before adding keeps a single cached reply per URL; only page one is
					// ever cached.
					db.deleteResponse("http://recipes.example/videos/recommendgrid.php?userid="+android_id);
				}
				db.addoffline(new Contact("http://recipes.example/videos/recommendgrid.php?userid="+android_id,result));
				if (photos.length() == 0) {
					SnackBar mySnackbar = new SnackBar(getActivity(), "Sorry no results found!");            
					mySnackbar.show();
				} 
				else { 
					// Trims the final "xstream" (7 characters) so the strings can later be joined
					// with another page. Example: "a.jpgxstreamb.jpgxstream" becomes
					// "a.jpgxstreamb.jpg" and splits into two items.
					photos=photos.substring(0, photos.length() - 7);
					qphotos=qphotos.substring(0, qphotos.length() - 7);
					pid=pid.substring(0, pid.length() - 7);
					mStrings = photos.split("xstream");            
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
					adapter = new LazySearchLoadAdapter(getActivity(), mStrings,mqphotos,mpid);
					list.setAdapter(adapter);
// Paging is enabled only when the first page has more than two items; the listener's buffer is 2.
if(mStrings.length>2){
					list.setOnScrollListener(scrollListener = new InfiniteScrollListener(2) {


						@Override
						public void loadMore(int page, int totalItemsCount) {
							// The page argument is unused; pageno tracks the request, and GetData2
							// rolls it back on failure.
							pageno=pageno+1;
							progressbacklin.setVisibility(View.VISIBLE);
							loadprogress.setVisibility(View.VISIBLE);
							obj2=new GetData2();
							String urls = "http://recipes.example/videos/recommendgrid.php?userid="+android_id+"&pageno="+Integer.toString(pageno);
							obj2.execute(new String[] { urls });			

						}
					});
}
				}
			}
		}
	}
	
	/**
	 * Fetches one further page into the t-prefixed fields; it touches neither the cache nor the
	 * first-page strings until onPostExecute.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {    


		@Override
		protected String doInBackground(String... params) {
			StringBuffer s = null;        
			BufferedReader inn =null;
			URL url=null;
			HttpURLConnection urlConnection=null;

			try {
				url = new URL(params[0]);   
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				inn = new BufferedReader(new InputStreamReader(in));
				s = new StringBuffer("");

				String line = "";            
				while ((line = inn.readLine()) != null) {
					s.append(line);
				}
				inn.close();            
				String data=s.toString();    
				JSONObject jobj=new JSONObject(data);
				JSONArray albumdata= (JSONArray)jobj.get("data");
				tphotos="";
				tpid="";
				tqphotos="";
				for (int j=0;j<(albumdata.length()-1);j++){
					JSONObject sobj = (JSONObject) albumdata.get(j);
					tphotos=tphotos+(String)sobj.get("source")+"xstream";
					tqphotos=tqphotos+(String)sobj.get("qsource")+"xstream";
					tpid=tpid+(String)sobj.get("id")+"xstream";
				}
				tphotos = tphotos.replaceAll("width=266","width=400");
				tphotos = tphotos.replaceAll("height=182","height=300");
				tphotos =tphotos.replaceAll("w_266","w_400");
				tphotos =tphotos.replaceAll("h_182","h_300");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			catch(Exception ex) {
				return null;
			}
			finally{
				try{
					inn.close();
				}
				catch(Exception e){}
			}
			return s.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadprogress1.setVisibility(View.INVISIBLE);
			if(result!=null){
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				// An empty page changes nothing. Because the item count does not grow, the
				// listener's isLoading stays true and no further page is requested.
				if (tphotos.length() != 0) {		
					tphotos=tphotos.substring(0, tphotos.length() - 7);
					tqphotos=tqphotos.substring(0, tqphotos.length() - 7);
					tpid=tpid.substring(0, tpid.length() - 7);
					// The separator restores the delimiter trimmed from both sides, so the new
					// entries follow the old ones. Example: "a.jpg" + "xstream" + "c.jpg" splits
					// to [a.jpg, c.jpg].
					photos=photos+"xstream"+tphotos;
					qphotos=qphotos+"xstream"+tqphotos;
					pid=pid+"xstream"+tpid;
					mStrings = photos.split("xstream");            
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					// The whole joined list is passed to the adapter, not just the new page.
					adapter.updateList(mStrings,mqphotos,mpid);
				}
			}else{
				// the page failed: hide the spinners and let the next scroll ask for it again
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				// Undoing the increment makes the next attempt request the same page number.
				pageno=pageno-1;
				scrollListener.isLoading=false;
			}
		}
	}

	/**
	 * Reports when the user nears the end of the list. isLoading starts true, so nothing is
	 * requested until the adapter first reports items. After each request, loading stays blocked
	 * until totalItemCount grows past the recorded itemCount.
	 */
	public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
		// The minimum number of items to have below your current scroll position
		// before loading more.
		private int bufferItemCount = 2;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the dataset after the last load
		private int itemCount = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean isLoading = true;
		/**
		 * Sets the number of items left below the visible ones that triggers loading more
		 */
		public InfiniteScrollListener(int bufferItemCount) {
			this.bufferItemCount = bufferItemCount;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// If the total item count has shrunk, assume the list is invalidated;
			// if it is zero, reset back to the loading state.
			if (totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				if (totalItemCount == 0) { this.isLoading = true; }
			}
			// If it is still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the current page
			// number and total item count.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}
			// If it isn't currently loading, we check to see if we have reached the
			// bufferItemCount threshold and need to load more data.
			// If we do need to load some more data, we call loadMore to fetch the data.
			if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
				// Example with a buffer of 2: totalItemCount 20, visibleItemCount 6 and
				// firstVisibleItem 12 give 14 <= 14, so loadMore(currentPage + 1, 20) runs once
				// and isLoading blocks repeats until the count grows.
				loadMore(currentPage + 1, totalItemCount);
				isLoading = true;
			}
		}
		// Defines the process for actually loading more data based on page
		public abstract void loadMore(int page, int totalItemsCount);
	}


	@Override
	public void onDestroy() {
		// A task cancelled with cancel(true) does not run onPostExecute, so no callback touches
		// these views after destruction.
		try {
			if(obj!=null)
				obj.cancel(true);
			if(obj2!=null)
				obj2.cancel(true);
		}
		catch(Exception e){
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress1.setVisibility(View.INVISIBLE);
		if (adapter != null)
			list.setAdapter(null);
		((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}

}
