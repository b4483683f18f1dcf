/*
 * Shows the signed-in user's own recipes as an image grid that is fetched page by page from a web
 * endpoint, with an offline fallback. onActivityCreated sets up fonts, a banner ad gated by a
 * stored expiry date and the add-recipe button, then loadingPopup starts GetData for the first
 * page. GetData builds three parallel 'xstream'-joined strings (image URL, second image URL, id),
 * caches the raw response in DatabaseHandler under the request URL, and splits the strings into
 * the arrays behind LazyMyrecipeLoadAdapter. InfiniteScrollListener triggers GetData2, which
 * appends the next page to those same strings and refreshes the adapter, so both tasks share the
 * photos, qphotos and pid fields and pageno.
 */
package com.welsabex.worldcuisinerecipes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.SnackBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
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

/**
 * Casts getActivity() to MainActivity and adds screens to frame_container, so it relies on being
 * hosted by that activity.
 */
public class MyRecipesFragment extends Fragment{

	/**
	 * Parallel arrays fed to the adapter: index i of each one describes the same recipe, so they
	 * are rebuilt together from joined strings that each loop extends in step.
	 */
	String[] mStrings;
	String[] mqphotos;
	String[] mpid;
	/**
	 * Accumulated joined strings for every page loaded so far, with entries separated by the
	 * marker 'xstream'.
	 */
	String photos;
	String qphotos;
	String pid;
	GetData obj;
	GetData2 obj2;
	/**
	 * Per-page joined strings filled by GetData2 before they are appended to photos, qphotos and
	 * pid.
	 */
	String tphotos;
	String tpid;
	String tqphotos;
	/**
	 * Static, so the font is shared across instances and loaded only once by initTypeFace.
	 */
	private static Typeface typeFace=null;
	private TextView tv1,tv2;
	GridViewWithHeaderAndFooter list;
	LazyMyrecipeLoadAdapter adapter;
	View rootView;
	DatabaseHandler db;
	LinearLayout progressbacklin;
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
	/**
	 * Number of the last page requested. Page one is the request without a page parameter, so the
	 * first scroll asks for page 2.
	 */
	int pageno=1;
	InfiniteScrollListener scrollListener;
	String email;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Keeps the inflated view in rootView because onActivityCreated and both tasks look up every
	 * widget through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_myrecipes, container,
				false);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    //Obtain the FirebaseAnalytics instance.
	    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	    
	    // Logs a 'myrecipes' event each time the screen is set up.
	    Bundle params = new Bundle();
	    params.putString("search_results", "search_results");
	    mFirebaseAnalytics.logEvent("myrecipes", params);
	    
	    ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initTypeFace(getActivity());
		tv1=(TextView)rootView.findViewById(R.id.tv1);
		tv2=(TextView)rootView.findViewById(R.id.tv2);
		tv1.setTypeface(typeFace,Typeface.BOLD);
		tv2.setTypeface(typeFace);
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		db=new DatabaseHandler(getActivity());
		((MainActivity)getActivity()).getSupportActionBar().setTitle("My Recipes");
		((MainActivity)getActivity()).search.setVisibility(View.GONE);
		
		//Load banner ad
		final AdView adView=(AdView)rootView.findViewById(R.id.adViewsearch);
		adView.setVisibility(View.GONE);
		// adstatus true means the stored expiry date lies in the future, and the banner is then
		// skipped. A date that fails to parse leaves it false, so the ad loads.
		boolean adstatus=false;
		try{
			SharedPreferences data=getActivity().getSharedPreferences("pref", 0);
			String expiredate=data.getString("expiredate","0000-00-00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    Date strDate = sdf.parse(expiredate);
			if (new Date().before(strDate)) {
				adstatus=true;
			}
		}catch(Exception e){}
		
		if(!adstatus){
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// The banner stays GONE until an ad actually arrives.
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		//progressbar
		progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
		loadprogress=(ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1=(ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);
		SharedPreferences data=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		 // Percent-encoded so characters such as @ or + keep their meaning inside the query
		 // strings both tasks build.
		 email=Uri.encode(data.getString("email",""));
		
		loadingPopup();
		
		FloatingActionButton buttonfloat=(FloatingActionButton)rootView.findViewById(R.id.buttonFloat);
		buttonfloat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Fragment f=new AddRecipeFragment();
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, f,"language").addToBackStack("language").commit();
			}
			
		});
		
	}

	/**
	 * Starts the first-page request. The same URL string is the cache key in
	 * GetData.onPostExecute, so the two must stay identical.
	 */
	private void loadingPopup() {
		obj=new GetData();
		String urls="http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email;
		obj.execute(new String[]{urls});
	}
	
	/**
	 * Fetches the first page on a background thread and returns the raw body, or null on any
	 * network or JSON failure. Parsing into the shared fields also happens here, before
	 * onPostExecute runs on the UI thread.
	 */
	public class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL uri = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) uri
						.openConnection();

				InputStream inputStream = new BufferedInputStream(
						urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(inputStream));
				// Lines are joined without separators, which does not matter for JSON.
				StringBuffer buffer = new StringBuffer("");
				String line = "";

				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();

				String data = buffer.toString();
				
				JSONObject json = new JSONObject(data);
				JSONArray albumdata = (JSONArray) json.get("data");
				
				photos="";
				qphotos="";
				pid="";
				for (int j = 0; j < albumdata.length()-1; j++) {
					JSONObject sobj = (JSONObject) albumdata.get(j);
					// Each entry adds its source, qsource and id, each followed by 'xstream'; two
					// entries give 'a.jpgxstreamb.jpgxstream'.
					photos=photos+(String) sobj.get("source") + "xstream";
					qphotos=qphotos+(String) sobj.get("qsource") + "xstream";
					pid=pid+(String) sobj.get("id") + "xstream";
				}
				
				// Rewrites size parameters in the image URLs from 266x182 to 400x300, in query
				// form and path form, e.g. '.../w_266,h_182/x.jpg' becomes
				// '.../w_400,h_300/x.jpg'.
				photos = photos.replaceAll("width=266", "width=400");
				photos = photos.replaceAll("height=182", "height=300");
				photos = photos.replaceAll("w_266", "w_400");
				photos = photos.replaceAll("h_182", "h_300");
				
				return data;
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception error) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			loadprogress1.setVisibility(View.INVISIBLE);
			if (result != null) {
				loadprogress1.setVisibility(View.INVISIBLE);
				//replace the cached response with the fresh one
				int c=db.getResponseCount("http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email);
				// Deleting before inserting keeps one cached response per URL, which the offline
				// branch later reads back.
				if(c>0){
					db.deleteResponse("http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email);
				}
				db.addoffline(new Contact("http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email, result));
				// An empty first page shows the tv1/tv2 message instead of a grid.
				if(photos.length()==0){
					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.VISIBLE);
				}else{
					tv1.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					// Cuts the trailing 7-character 'xstream' so the joins in GetData2 line up:
					// 'a.jpgxstreamb.jpgxstream' becomes 'a.jpgxstreamb.jpg' and splits into two
					// entries.
					photos=photos.substring(0, photos.length() - 7);
					qphotos=qphotos.substring(0, qphotos.length() - 7);
					pid=pid.substring(0, pid.length() - 7);
					mStrings=photos.split("xstream");
					mqphotos=qphotos.split("xstream");
					mpid=pid.split("xstream");
					list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
					adapter=new LazyMyrecipeLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
					list.setAdapter(adapter);
					// Infinite scroll is installed only when the first page has more than two
					// items; with two or fewer the grid never pages.
					if(mStrings.length>2){
						//load the next page when the end of the grid is reached
						list.setOnScrollListener(scrollListener = new InfiniteScrollListener(2) {
							@Override
							public void loadMore(int page, int totalItemsCount) {
								// The page argument from the listener is not used. pageno is
								// advanced here and rolled back by GetData2 if the request fails.
								pageno=pageno+1;
								progressbacklin.setVisibility(View.VISIBLE);
								loadprogress.setVisibility(View.VISIBLE);
								obj2=new GetData2();
								String urls="http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email+"&page="+Integer.toString(pageno);
								obj2.execute(new String[]{urls});
							}
						});
					}
				}
			}
			else {
				// With no fresh response, falls back to the cached body for the same URL, if there
				// is one, and parses it the same way.
				int c=db.getResponseCount("http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email);
				if(c>0){
					String data=db.getResponse("http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email);
					try{
						JSONObject json = new JSONObject(data);
						JSONArray albumdata = (JSONArray) json.get("data");
						photos="";
						qphotos="";
						pid="";
						for (int j = 0; j < albumdata.length(); j++) {
							JSONObject sobj = (JSONObject) albumdata.get(j);
							photos=photos+(String) sobj.get("source") + "xstream";
							qphotos=qphotos+(String) sobj.get("qsource") + "xstream";
							pid=pid+(String) sobj.get("id") + "xstream";
						}
						photos = photos.replaceAll("width=266", "width=400");
						photos = photos.replaceAll("height=182", "height=300");
						photos = photos.replaceAll("w_266", "w_400");
						photos = photos.replaceAll("h_182", "h_300");
					}catch(Exception e){}
					// The trailing marker is not trimmed here. String.split drops trailing empty
					// strings, so 'a.jpgxstream' still yields one entry.
					mStrings=photos.split("xstream");
					mqphotos=qphotos.split("xstream");
					mpid=pid.split("xstream");
					
					if(mStrings.length==0){
						new SnackBar(getActivity(), "Sorry no results found!").show();
					}
					
					list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
					adapter=new LazyMyrecipeLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
					list.setAdapter(adapter);
				}else{
					
					//FirebaseAnalytics
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
					Bundle params = new Bundle();
					params.putString("connection", "error");
					mFirebaseAnalytics.logEvent("connection_error_searchresult", params);
					
					//Dialog box
					LayoutInflater linf = LayoutInflater.from(getActivity());
			        final View textEntryView = linf.inflate(R.layout.custom_offline_alertbox, null);
			        TextView tfavorites=(TextView)textEntryView.findViewById(R.id.item9);
			        TextView tshoppinglist=(TextView)textEntryView.findViewById(R.id.item10);
			        // Not cancelable, so the user must choose one of the buttons or custom items.
			        final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
					.setTitle("Connection error !").setCancelable(false)
					.setView(textEntryView)
					.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
								@SuppressWarnings("deprecation")
								@SuppressLint("NewApi")
								public void onClick(DialogInterface ddialog,int which) {
									// Retry creates a new task because an AsyncTask instance can
									// run only once. It shows loadprogress1, which onPostExecute
									// hides again.
									obj=new GetData();
									String urls="http://recipes-api.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email="+email;
									loadprogress1.setVisibility(View.VISIBLE);
									obj.execute(new String[]{urls});
								}
							}).setNegativeButton("Exit",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which) {
									getActivity().finish();
								}
							}).setNeutralButton("Cancel",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which) {
									getActivity().onBackPressed();
								}
							}).create();
			        conDialog.show();
			        
			        tfavorites.setOnClickListener(new OnClickListener() {
						
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							// Pops the top back-stack entry before adding the favorites screen on
							// top.
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new FindPeopleFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment,"favorites").addToBackStack("favorites").commit();
							try{
							conDialog.dismiss();
							}catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});
			        
			        tshoppinglist.setOnClickListener(new OnClickListener() {
						
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							// Same pattern as the favorites item, opening the shopping list
							// instead.
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new ShoppinglistFragment();
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment,"shoppinglist").addToBackStack("shoppinglist").commit();
							try{
							conDialog.dismiss();
							}catch (Exception e) {
								Log.e(e.getClass().getName(), e.getMessage(), e);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Same fetch and parse as GetData but writes into the per-page t-fields, so the accumulated
	 * strings stay untouched until onPostExecute merges them.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;
			try {
				URL uri = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
				InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();

				String data = buffer.toString();
				
				JSONObject json = new JSONObject(data);
				JSONArray albumdata = (JSONArray) json.get("data");

				tphotos="";
				tpid="";
				tqphotos="";
				for (int j = 0; j < albumdata.length()-1; j++) {
					JSONObject sobj = (JSONObject) albumdata.get(j);
					tphotos=tphotos+(String) sobj.get("source") + "xstream";
					tqphotos=tqphotos+(String) sobj.get("qsource") + "xstream";
					tpid=tpid+(String) sobj.get("id") + "xstream";
				}
				tphotos = tphotos.replaceAll("width=266", "width=400");
				tphotos = tphotos.replaceAll("height=182", "height=300");
				tphotos = tphotos.replaceAll("w_266", "w_400");
				tphotos = tphotos.replaceAll("h_182", "h_300");
				
				return data;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception error) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadprogress1.setVisibility(View.INVISIBLE);
			if (result != null) {
				
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				
				// An empty page leaves the grid as it is. The listener's item count then does not
				// grow, so isLoading stays true and no further pages are requested.
				if(tphotos.length()!=0){
					
					tv1.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					tphotos=tphotos.substring(0, tphotos.length() - 7);
					tqphotos=tqphotos.substring(0, tqphotos.length() - 7);
					tpid=tpid.substring(0, tpid.length() - 7);
					// Joins with a new 'xstream' because photos had its trailing marker cut in
					// GetData: 'a.jpgxstreamb.jpg' plus 'c.jpg' becomes
					// 'a.jpgxstreamb.jpgxstreamc.jpg'.
					photos=photos+"xstream"+tphotos;
					qphotos=qphotos+"xstream"+tqphotos;
					pid=pid+"xstream"+tpid;
					mStrings=photos.split("xstream");
					mqphotos=qphotos.split("xstream");
					mpid=pid.split("xstream");
					// Reuses the existing adapter with the longer arrays rather than setting a new
					// one.
					adapter.updateList(mStrings, mqphotos, mpid);
				}
			} else {
				// the page failed: hide the spinners and let the next scroll ask for it again
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				// Undoing the increment from loadMore makes the next attempt request the same page
				// number. isLoading is private to the listener but reachable here because both
				// classes are nested in this fragment.
				pageno=pageno-1;
				scrollListener.isLoading = false;
			}
		}
	}
	
	/**
	 * Cancels pending tasks so their onPostExecute, which touches this fragment's views, does not
	 * run after destruction. cancel(true) also interrupts the download thread.
	 */
	@Override
	public void onDestroy(){
		try{
		if(obj!=null)obj.cancel(true);
		if(obj2!=null)obj2.cancel(true);
		}catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress1.setVisibility(View.INVISIBLE);
		// The adapter is created only after list has been found, so a non-null adapter means list
		// is set.
		if(adapter!=null)list.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Calls loadMore when the user scrolls within bufferItemCount items of the end and no load is
	 * pending. isLoading starts true, so the first growth in item count (the initial page) counts
	 * as a completed load.
	 */
	public abstract class InfiniteScrollListener implements OnScrollListener {

		private int bufferItemCount = 2;
		private int currentPage = 0;
		private int itemCount = 0;
		private boolean isLoading = true;

		public InfiniteScrollListener(int bufferItemCount) {
			this.bufferItemCount = bufferItemCount;
		}

		public abstract void loadMore(int page, int totalItemsCount);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A shrinking count means the data was replaced: the smaller size is kept, and an
			// empty list waits for its first items as if a load were pending.
			if (totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.isLoading = true;
				}
			}

			// The item count grew, so the pending load has finished: this records the new size and
			// counts one more page.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}

			// Example: with 20 items, 6 visible and the first visible at 13, 20 - 6 = 14 is at
			// most 13 + 2 = 15, so loadMore runs and isLoading blocks repeats until the count
			// grows again.
			if (!isLoading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
				loadMore(currentPage + 1, totalItemCount);
				isLoading = true;
			}
		}
	}
	
	/**
	 * Loads the font once into the static field. On failure the field stays null and the next call
	 * tries again.
	 */
	public static void initTypeFace(Context ctx) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(ctx.getAssets(),"Roboto-Light.ttf");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
