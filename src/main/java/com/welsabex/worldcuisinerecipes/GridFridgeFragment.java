/*
 * Shows a grid of recipes from the recipe server for the ingredient text passed in the "category"
 * argument, with an offline copy of the first page and more pages loaded on scroll.
 * onActivityCreated sets up the views and ads, then starts GetData. Its background step downloads
 * the JSON and packs each item's fields into "xstream"-joined strings held in the fragment's
 * fields. Its onPostExecute splits those strings into index-aligned arrays for
 * LazyImageLoadAdapter, stores a successful response in DatabaseHandler under its request URL, and
 * on failure falls back to that stored copy or a retry dialog. When more than five items are
 * shown, InfiniteScrollListener starts GetData2, which appends the next page to the same strings
 * and refreshes the adapter.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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

public class GridFridgeFragment extends Fragment {
	View rootView;
	GetData obj = null;
	GetData2 obj2 = null;
	private DBHelper mydb;
	private FirebaseAnalytics mFirebaseAnalytics;
	DatabaseHandler db;
	/**
	 * Each string holds one field per item, joined by the delimiter "xstream". The t-prefixed
	 * strings hold only the latest page from GetData2 until it is appended to the unprefixed ones,
	 * which cover every page shown so far.
	 */
	String photos,tphotos,qphotos,pid,duration,calories,favcount,tpid,tqphotos,tduration,tcalories,tfavcount;
	/**
	 * Index-aligned arrays split from the strings above: position i in each array describes the
	 * same grid item, so all six must be rebuilt together.
	 */
	String[] mStrings,mpid,mqphotos,mfavcount,mduration,mcalories;
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
	GridViewWithHeaderAndFooter list;
	Button btnLoadMore;
	LinearLayout progressbacklin;
	/**
	 * The page most recently requested. The first request has no page parameter, so the first
	 * scroll load sends page=2, and a failed page fetch steps the number back by one.
	 */
	int pageno = 1;
	InfiniteScrollListener scrollListener;
	String category;
	LazyImageLoadAdapter adapter;
	private static Typeface typeFace = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The argument must be present, because the replace calls below dereference it.
		category = getArguments().getString("category");
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("store_grid","store_grid");
        mFirebaseAnalytics.logEvent("kitchenstore_grid",params);

		db = new DatabaseHandler(getActivity());
		progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The paging spinners stay hidden until loadMore shows them.
        progressbacklin.setVisibility(View.INVISIBLE);
    	loadprogress.setVisibility(View.INVISIBLE);
        
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				"Kitchen store");
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		((MainActivity) getActivity()).search.setVisibility(View.GONE);
		((MainActivity) getActivity()).result.setSelectionByIdentifier(1,false);
		// Encodes the text for the query string: spaces become %20 and hyphens become %27, so
		// "sweet-sour rice" is sent as "sweet%27sour%20rice".
		category = category.replace(" ", "%20");
		category = category.replace("-", "%27");
		mydb = new DBHelper(getActivity());
		initTypeFace(getActivity());
		
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		adView.setVisibility(View.GONE);
		// Ads stay off only while the saved expiredate parses to a date after now. A parse failure
		// is swallowed and leaves adstatus at 0, so ads load.
		int adstatus=0;
		try{
			SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			String expiredate = pref.getString("expiredate", "0000-00-00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = sdf.parse(expiredate);
			if (new Date().before(strDate)) {adstatus = 1;}
		}catch(Exception ae){}
		if(adstatus!=1){		        
	     // Create an ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();

		        // Start loading the ad in the background.
		    adView.loadAd(adRequest);
		    // The view stays GONE until an ad arrives, so a failed ad request leaves no empty
		    // space.
		    adView.setAdListener(new AdListener() 
	        {
			   @Override
			     public void onAdLoaded() 
			      {
			        adView.setVisibility(View.VISIBLE);
			      }
			});
		}

		loadingPopup();
	}
	
	/**
	 * Builds the request from the encoded category and the language in column 1 of the first
	 * DBHelper row, then starts GetData. The same URL is rebuilt in onPostExecute as the offline
	 * cache key, so the two strings must stay identical.
	 */
	private void loadingPopup(){
		obj = new GetData();
		Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();
        String urls = "http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang;
		obj.execute(urls);		
	}
	
	/**
	 * After cancel, onPostExecute does not run for an unfinished task, so neither task touches the
	 * views after this point. The adapter is also detached from the grid.
	 */
	@Override
    public void onDestroy() {
		try {
			if (obj != null) {
	        	obj.cancel(true);
			}
	        if (obj2 != null) {
	        	obj2.cancel(true);
			}
		} catch(Exception e){
		    	Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress.setVisibility(View.INVISIBLE);
		if (adapter != null) {
			list.setAdapter(null);
		}
        super.onDestroy();
    }
	
	/**
	 * Downloads the first result page. doInBackground fills the shared fields and returns the raw
	 * JSON text, or null on any failure; onPostExecute uses that value to choose between live
	 * data, the cached copy and the offline dialog.
	 */
	public class GetData extends AsyncTask<String, Void, String> {
		
		
		@Override
		protected String doInBackground(String... params) {
			
			String result = null;

			BufferedReader reader = null;

		    try {
		        // Defined URL  where to send data
		        URL uri = new URL(params[0]);

		        HttpURLConnection urlConnection = (HttpURLConnection) uri
						.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());

		        // Get the server response

		        reader = new BufferedReader(new InputStreamReader(in));
		        // Lines are joined without separators, which JSON parsing does not need.
		        StringBuffer sb = new StringBuffer("");
		        String line = "";

		        while ((line = reader.readLine()) != null) {

		            // Append server response in string
		            sb.append(line);
		        }


		        result = sb.toString();

				JSONObject jo = new JSONObject(result);
		        JSONArray albumdata = (JSONArray) jo.get("data");
		        photos = "";
				qphotos = "";
				pid = "";
				duration = "";
				calories = "";
				favcount = "";
		        // The loop stops at length()-1, so the last element of "data" is never read. With
		        // three entries only the first two become items, and with one or none every string
		        // stays empty.
		        for(int j=0;j<albumdata.length()-1;j++){
		        JSONObject sobj = (JSONObject) albumdata.get(j);
				// The delimiter follows every value, so two items give "a.jpgxstreamb.jpgxstream".
				photos = photos + (String) sobj.get("source") + "xstream";
		        qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
		        pid = pid + (String) sobj.get("id") + "xstream";
		        duration = duration + (String) sobj.get("duration") + "xstream";
		        calories = calories + (String) sobj.get("calories") + "xstream";
		        favcount = favcount + (String) sobj.get("favcount") + "xstream";
				}
		        // Only photos gets the larger image sizes; qphotos keeps the URLs as the server
		        // sent them.
		        photos = photos.replaceAll("width=266", "width=400");
				photos = photos.replaceAll("height=182", "height=300");
				photos = photos.replaceAll("w_266", "w_400");
				photos = photos.replaceAll("h_182", "h_300");
		        return result;

		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
		    catch (Exception e) {
		    	return null;
		    }
		    finally {
		        // reader is still null when the connection fails; the exception that causes here
		        // is swallowed.
		        try {
		            reader.close();
		        } catch (Exception e) {
		        }
		    }
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the spinner that the Retry button shows.
			loadprogress1.setVisibility(View.INVISIBLE);
			if(result == null){
			
				Cursor rs2 = mydb.getData(1);
			    rs2.moveToFirst();
			    
			    String lang2 = rs2.getString(1);
			    rs2.close();
			    // This key matches the one written after a successful fetch, so a count above zero
			    // means a stored copy of this exact request exists.
			    int scount = db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang2);
			    
			    if(scount>0){
			    	
			    	
			    	String data = db.getResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang2);
			    	// A parse failure is ignored, leaving the fields with whatever they held
			    	// before.
			    	try {
			    		JSONObject jo = new JSONObject(data);
				        JSONArray albumdata = (JSONArray) jo.get("data");
				        photos = "";
						qphotos = "";
						pid = "";
						duration = "";
						calories = "";
						favcount = "";
				        for(int j=0;j<albumdata.length()-1;j++){
				        JSONObject sobj = (JSONObject) albumdata.get(j);
						photos = photos + (String) sobj.get("source") + "xstream";
				        qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
				        pid = pid + (String) sobj.get("id") + "xstream";
				        duration = duration + (String) sobj.get("duration") + "xstream";
				        calories = calories + (String) sobj.get("calories") + "xstream";
				        favcount = favcount + (String) sobj.get("favcount") + "xstream";
						}
				        photos = photos.replaceAll("width=266", "width=400");
						photos = photos.replaceAll("height=182", "height=300");
						photos = photos.replaceAll("w_266", "w_400");
						photos = photos.replaceAll("h_182", "h_300");
					} catch (Exception e1) {
					}
			    	
			    	// The trailing delimiter is not trimmed here. split drops the final empty
			    	// string, so "axstreambxstream" still gives two entries.
			    	mStrings = photos.split("xstream");
			        mqphotos = qphotos.split("xstream");
			        mpid = pid.split("xstream");
			        mduration = duration.split("xstream");
					mcalories = calories.split("xstream");
					mfavcount = favcount.split("xstream");			       
		    	    list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);	    		    	    
		    	    // The cached path attaches no scroll listener, so only the stored first page
		    	    // is shown.
		    	    adapter = new LazyImageLoadAdapter(getActivity(),mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
		    	    list.setAdapter(adapter);		    	   
			    	
			    }else{
			    	
			    	
			    	// With no stored copy, the dialog cannot be cancelled by tapping outside it.
			    	// The user must pick Retry, Exit, Cancel or one of the two items in its custom
			    	// view.
			    	final LayoutInflater factory = LayoutInflater.from(getActivity());
		 	        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
		 	        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
		 	        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
			    	
			        final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle("Connection error !")
					.setCancelable(false).setView(textEntryView).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			    		
			    		// A new GetData is needed because an AsyncTask instance can execute only
			    		// once.
			    		public void onClick(DialogInterface ddialog, int which) {
			    			obj = new GetData();
			    			Cursor rs = mydb.getData(1);
					        rs.moveToFirst();
					        String lang = rs.getString(1);
					        rs.close();
					        String urls = "http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang;
			    			loadprogress1.setVisibility(View.VISIBLE);
			    			obj.execute(urls);
			    		}
			    	}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	getActivity().finish();
					    }
					}).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			getActivity().onBackPressed();
				    	}
				    }).create();				    
				
			        conDialog.show();
			        // The custom-view items are wired after show(). Each pops the back stack, adds
			        // its screen under its tag, then dismisses the dialog.
			        tfavorites.setOnClickListener(new View.OnClickListener() {
			    		
			    		@Override
			    		public void onClick(View arg0) {
			    			
			    			getActivity().getSupportFragmentManager().popBackStack();
			    			Fragment fragment = new FindPeopleFragment();
				    		getActivity().getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
			    			try{ conDialog.dismiss();}catch(Exception e){
			    		    	Log.e(e.getClass().getName(), e.getMessage(), e);}
			    		}
			    	});
			        tshoppinglist.setOnClickListener(new View.OnClickListener() {
			    		
			    		@Override
			    		public void onClick(View arg0) {
			    			
			    			getActivity().getSupportFragmentManager().popBackStack();
			    			Fragment fragment = new ShoppinglistFragment();
				    		getActivity().getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
			    			try{ conDialog.dismiss();}catch(Exception e){
			    		    	Log.e(e.getClass().getName(), e.getMessage(), e);}
			    		}
			    	});
			        
			    	
			    }
				
			}else{
				
				// A successful response with fewer than two entries in "data" leaves photos empty,
				// so the user sees a message instead of an empty grid.
				if(photos.equals("")){
			    	SnackBar sb = new SnackBar(getActivity(), "Sorry no matching recipes found! Try removing some ingredients.");
	 		    	   sb.show();
			    }else{
				
				    Cursor rs = mydb.getData(1);
			        rs.moveToFirst();
			        String lang = rs.getString(1);
			        rs.close();
			        int scount = db.getResponseCount("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang);
					 	 
					 // Deleting before adding replaces any earlier copy stored under this URL with
					 // the newest first page.
					 if(scount>0){
				    	 db.deleteResponse("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang);
					 }
					 db.addoffline(new Contact("http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang, result));
			    			    	
			    
					 
					// Drops the last seven characters, the trailing "xstream", so GetData2 can
					// later join pages with a single delimiter; "axstreambxstream" becomes
					// "axstreamb".
					photos = photos.substring(0, photos.length()-7);
				    qphotos = qphotos.substring(0, qphotos.length()-7);
				    pid = pid.substring(0, pid.length()-7);
				    duration = duration.substring(0, duration.length()-7);
				    calories = calories.substring(0, calories.length()-7);
				    favcount = favcount.substring(0, favcount.length()-7);
					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					mduration = duration.split("xstream");
					mcalories = calories.split("xstream");
					mfavcount = favcount.split("xstream");
				
		    	
			    	list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
		    	    adapter = new LazyImageLoadAdapter(getActivity(),mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
		    	    list.setAdapter(adapter);
		    	    // Paging is attached only when the first page holds more than five items. A
		    	    // buffer of 5 asks for the next page once five or fewer items remain below the
		    	    // visible ones.
		    	    if(mStrings.length>5){
		    	    	list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
				            @Override
				            public void loadMore(int page, int totalItemsCount) {
				            	// The page argument is ignored; pageno is incremented and sent
				            	// instead. The listener's isLoading stays true until the grid
				            	// grows or GetData2 fails.
				            	pageno = pageno + 1;
				            	progressbacklin.setVisibility(View.VISIBLE);				            	
				    			loadprogress.setVisibility(View.VISIBLE);
				            	obj2 = new GetData2();
				            	Cursor rs = mydb.getData(1);
				    	        rs.moveToFirst();
				    	        String lang = rs.getString(1);
				    	        rs.close();
				    	        String urls = "http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess.php?obj="+category+"&lang="+lang+"&page="+String.valueOf(pageno);
				            	obj2.execute(urls);
				            }
				        });
		    	    }
			    
			    	   }
			}
		}
		
	}

	/**
	 * Fetches one further page into the t-prefixed fields, parsed as in GetData, including
	 * skipping the final array entry. It neither reads nor writes the offline cache.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {


			String result = null;

			BufferedReader reader = null;

		    try {
		        // Defined URL  where to send data
		        URL uri = new URL(params[0]);

		        HttpURLConnection urlConnection = (HttpURLConnection) uri
						.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());

		        // Get the server response

		        reader = new BufferedReader(new InputStreamReader(in));
		        StringBuffer sb = new StringBuffer("");
		        String line = "";

		        while ((line = reader.readLine()) != null) {

		            // Append server response in string
		            sb.append(line);
		        }


		        result = sb.toString();

				JSONObject jo = new JSONObject(result);
				JSONArray albumdata = (JSONArray) jo.get("data");
				tphotos = "";
				tqphotos = "";
				tpid = "";
				tduration = "";
				tcalories = "";
				tfavcount = "";
		        for(int j=0;j<albumdata.length()-1;j++){
		        JSONObject sobj = (JSONObject) albumdata.get(j);
				tphotos = tphotos + (String) sobj.get("source") + "xstream";
		        tqphotos = tqphotos + (String) sobj.get("qsource") + "xstream";
		        tpid = tpid + (String) sobj.get("id") + "xstream";
		        tduration = tduration + (String) sobj.get("duration") + "xstream";
		        tcalories = tcalories + (String) sobj.get("calories") + "xstream";
		        tfavcount = tfavcount + (String) sobj.get("favcount") + "xstream";
				}
		        // As in GetData, only the page's photo URLs get the larger sizes.
		        tphotos = tphotos.replaceAll("width=266", "width=400");
				tphotos = tphotos.replaceAll("height=182", "height=300");
				tphotos = tphotos.replaceAll("w_266", "w_400");
				tphotos = tphotos.replaceAll("h_182", "h_300");
		        return result;

		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
		    catch (Exception e) {
		    	return null;
		    }
		    finally {
		        try {
		            reader.close();
		        } catch (Exception e) {
		        }
		    }
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			loadprogress1.setVisibility(View.INVISIBLE);
			
			// A failed page fetch leaves the list unchanged.
			if(result != null){
				progressbacklin.setVisibility(View.INVISIBLE);				            	
    			loadprogress.setVisibility(View.INVISIBLE);
    			// An empty page adds nothing. Because the grid does not grow, the listener stays
    			// in its loading state and no further page is requested.
    			if(tphotos.length()!=0){
				tphotos = tphotos.substring(0, tphotos.length()-7);
		        tqphotos = tqphotos.substring(0, tqphotos.length()-7);
		        tpid = tpid.substring(0, tpid.length()-7);
		        tduration = tduration.substring(0, tduration.length()-7);
		        tcalories = tcalories.substring(0, tcalories.length()-7);
		        tfavcount = tfavcount.substring(0, tfavcount.length()-7);
		        
				// Joins the trimmed page to the trimmed running strings with one delimiter. Ten
				// items followed by a page of eight split into arrays of 18.
				photos = photos+"xstream"+tphotos;
				qphotos = qphotos+"xstream"+tqphotos;
				pid = pid+"xstream"+tpid;
				duration = duration+"xstream"+tduration;
				calories = calories+"xstream"+tcalories;
				favcount = favcount+"xstream"+tfavcount;
				mStrings = photos.split("xstream");
				mqphotos = qphotos.split("xstream");
				mpid = pid.split("xstream");
				mduration = duration.split("xstream");
				mcalories = calories.split("xstream");
				mfavcount = favcount.split("xstream");
				// The adapter receives the whole merged arrays, not only the new page.
				adapter.updateList(mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
    			}
			} else {
				// The page failed: hide the spinners and let the next scroll ask for it again
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				// Undoing the increment from loadMore makes the next attempt send the same page
				// number. isLoading is reachable here because both classes are nested in this
				// fragment.
				pageno = pageno - 1;
				scrollListener.isLoading = false;
			}
		}
		}
	
	/**
	 * Loads the font asset into the shared static typeFace. A missing asset only prints the stack
	 * trace and leaves typeFace as it was.
	 */
	public static void initTypeFace(Context context){
		try {
	            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
	    } catch (Exception e) {
	            e.printStackTrace();
		}
	}
	
	/**
	 * Calls loadMore when the user nears the end of the list. It starts in the loading state and
	 * treats each rise in item count as the end of a load.
	 */
	public abstract class InfiniteScrollListener implements
	AbsListView.OnScrollListener {
	private int bufferItemCount = 5;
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
	
	// A shrinking list resets the recorded count. An empty list re-enters the loading state, so
	// the next growth counts as a finished load.
	if (totalItemCount < itemCount) {
	this.itemCount = totalItemCount;
	if (totalItemCount == 0) {
	this.isLoading = true;
	}
	}
	
	// Growth while loading means the previous page arrived. The first call, with itemCount 0 and a
	// total of 10, records 10 and sets currentPage to 1.
	if (isLoading && (totalItemCount > itemCount)) {
	isLoading = false;
	itemCount = totalItemCount;
	currentPage++;
	}
	
	// Items left below the visible window are total minus (first plus visible). With total 20,
	// visible 6, first 10 and buffer 5, that leaves 4, and 14 <= 15 triggers a load.
	if (!isLoading
	&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
	loadMore(currentPage + 1, totalItemCount);
	// Setting the flag after loadMore makes this branch fire once per growth. Later scrolls do
	// nothing until the count rises or GetData2 clears the flag.
	isLoading = true;
	}
	}
	}
	
}
