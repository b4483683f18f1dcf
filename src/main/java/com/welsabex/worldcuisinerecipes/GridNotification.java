/*
 * Shows a grid of recipe items fetched from a notification endpoint chosen by the language stored
 * in the first DBHelper row, with a banner ad unless a stored expiry date is still in the future.
 * GetData downloads the first page on a background thread and collects six fields per item into
 * strings joined by "xstream". Its onPostExecute caches the raw JSON under the request URL and
 * splits those strings into parallel arrays for LazyImageLoadAdapter. When the download fails, it
 * rebuilds the grid from the cached copy or opens a connection-error dialog. When the first page
 * has more than five items, InfiniteScrollListener starts GetData2 for each later page, whose
 * fields are appended to the same shared strings and pushed into the existing adapter.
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
 * The fragment's fields are shared between the UI thread and the two AsyncTasks: the background
 * loops fill the strings and onPostExecute reads them. pageno starts at 1 because GetData asks for
 * the first page without any page parameter.
 */
public class GridNotification extends Fragment {
	private static Typeface typeFace=null;
	String[] mStrings;
	GetData obj=null;
	GetData2 obj2=null;
	/**
	 * Each plain string holds one field of every loaded item, joined by "xstream". The t-prefixed
	 * strings hold only the page GetData2 fetched most recently, until that page is appended to
	 * the plain ones.
	 */
	String photos,tphotos,pid,tpid,calories,tcalories;
	String duration,tduration,qphotos,tqphotos,favcount,tfavcount;
	/**
	 * Index i in mStrings and in each of these arrays describes the same item. All six must
	 * therefore be split from strings built in the same item order.
	 */
	String mpid[],mduration[],mqphotos[],mcalories[],mfavcount[];
	GridViewWithHeaderAndFooter list;
	LazyImageLoadAdapter adapter;
	View rootView;
	Button btnLoadMore;
	DatabaseHandler db;
	int pageno=1;
	InfiniteScrollListener scrollListener;
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
    private DBHelper mydb ;
    private FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout progressbacklin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
 		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Logs one analytics event each time the fragment's activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("notification_grid", "notification");
        mFirebaseAnalytics.logEvent("notification_grid", params);
		db = new DatabaseHandler(getActivity());
		progressbacklin=(LinearLayout) rootView.findViewById(R.id.progressbacklin);
		loadprogress=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1=(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);
		((MainActivity) this.getActivity()).getSupportActionBar().setTitle("Specials for you");
		((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.result.setSelectionByIdentifier(1,false);
        MainActivity.search.setVisibility(View.GONE);
        mydb = new DBHelper(getActivity());
        initTypeFace(getActivity());
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        // adstatus becomes 1 only when a stored expiry date parses and is still ahead of now. Any
        // parse failure leaves it at 0, so ads load.
        int adstatus=0;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String expiredate=prefs.getString("expiredate", "0000-00-00");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);
            if (new Date().before(strDate)) {
                adstatus=1;
            }
        } catch (Exception e) {
        }
        if(adstatus!=1){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The ad view stays GONE until a banner actually loads, so a failed request takes no
            // space in the layout.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });

        }

		// This must come after mydb is created, because loadingPopup reads the language row from
		// it.
		loadingPopup();
	}
	/**
	 * Reads the language from column 1 of the first row returned by mydb.getData(1) and starts
	 * GetData with the notification URL. onPostExecute rebuilds the same URL string as its cache
	 * key, so the two must stay identical.
	 */
	private void loadingPopup(){
		obj=new GetData();
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();
        String urls="http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang;
		obj.execute(urls);
	}
	public class GetData extends AsyncTask<String,Void, String> {
		/**
		 * Returns the raw JSON text on success and null on any exception. The parsed fields are
		 * written to the fragment's strings as a side effect.
		 */
		protected String doInBackground(String... params) {
        	 BufferedReader reader = null;
             try {
                 URL url = new URL(params[0]);
                 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                 InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                 reader = new BufferedReader(new InputStreamReader(in));
                 StringBuffer sb = new StringBuffer("");
                 String line = "";
                 // readLine drops line breaks, so the lines are joined without them. JSON parsing
                 // is unaffected by this.
                 while ((line = reader.readLine()) != null) {
                     sb.append(line);	
                 }
                 reader.close();
                 String jsonStr=sb.toString();
				JSONObject jsonobj = new JSONObject(jsonStr);
				JSONArray albumdata = (JSONArray) jsonobj.get("data");
                 // The strings are reset before the loop so that a Retry does not append to an
                 // earlier result.
                 photos="";
                 qphotos="";
                 pid="";
                 duration="";
                 calories="";
                 favcount="";
				for(int j=0;j<albumdata.length()-1;j++){
					JSONObject sobj=(JSONObject) albumdata.get(j);
					// For two items with sources a and b, photos ends up as "axstreambxstream".
					photos=photos+(String)sobj.get("source")+"xstream";
                    qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
					pid=pid+(String)sobj.get("id")+"xstream";
                    duration=duration+(String)sobj.get("duration")+"xstream";
                    calories=calories+(String)sobj.get("calories")+"xstream";
                    favcount=favcount+(String)sobj.get("favcount")+"xstream";
				}
                 // replaceAll treats its first argument as a regex. These four calls rewrite the
                 // size parameters inside the full-size image URLs only, and qphotos is left
                 // untouched.
                 photos=photos.replaceAll("width=266", "width=400");
                 photos=photos.replaceAll("height=182", "height=300");
                 photos=photos.replaceAll("w_266", "w_400");
                 photos=photos.replaceAll("h_182", "h_300");
                 // This return is reached only after parsing succeeded, so a non-null result means
                 // all six strings were filled together.
                 return jsonStr;
             } catch (IOException e) {
             	e.printStackTrace();
         	} catch (Exception e) {
			}finally{
				// Closing a Reader that is already closed has no effect, so this second close
				// after a successful read does no harm.
				if (reader != null){
				    try {
				        reader.close();
				    } catch (Exception e) { }
				}

			}
            // Every exception, including JSON errors, ends here. onPostExecute treats null as
            // offline.
            return null;
         }
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    // Hides the spinner that the Retry button shows.
		    loadprogress1 .setVisibility(View.INVISIBLE);
			if(result==null){
                // offline: fall back to the cached response if one exists
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                // The cache key is the full URL including lang, so cached responses are kept per
                // language.
                int rescount=db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang);
        		if(rescount>0){
        			String response=db.getResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang);
        			try{
						JSONObject jsonobj = new JSONObject(response);
						JSONArray albumdata = (JSONArray) jsonobj.get("data");
        				photos="";
                        qphotos="";
                        pid="";
                        duration="";
                        calories="";
                        favcount="";
        				for(int j=0;j<albumdata.length()-1;j++){
        					JSONObject sobj=(JSONObject) albumdata.get(j);
        					photos=photos+(String)sobj.get("source")+"xstream";
                            qphotos=qphotos+(String)sobj.get("qsource")+"xstream";
        					pid=pid+(String)sobj.get("id")+"xstream";
                            duration=duration+(String)sobj.get("duration")+"xstream";
	                        calories=calories+(String)sobj.get("calories")+"xstream";
	                        favcount=favcount+(String)sobj.get("favcount")+"xstream";
        				}
                        photos=photos.replaceAll("width=266", "width=400");
                        photos=photos.replaceAll("height=182", "height=300");
                        photos=photos.replaceAll("w_266", "w_400");
                        photos=photos.replaceAll("h_182", "h_300");
        			}catch(Exception e){
        			}
        	        // String.split drops trailing empty strings, so "axstreambxstream" still
        	        // yields [a, b] without stripping the separator. No scroll listener is
        	        // attached here, so offline mode shows only the cached first page.
        	        mStrings=photos.split("xstream");
                    mqphotos=qphotos.split("xstream");
                    mpid=pid.split("xstream");
                    mduration=duration.split("xstream");
                    mcalories=calories.split("xstream");
                    mfavcount=favcount.split("xstream");
        	        list= (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
        	        adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
        	        list.setAdapter(adapter);
        		}else{
    	    	    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    	    	    View textEntryView = layoutInflater.inflate(R.layout.custom_offline_alertbox, null);
    	    	     // setCancelable(false) means the dialog closes only through one of its
    	    	     // buttons or links.
    	    	     final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
    	    	    .setTitle("Connection error !")
    	    	        .setCancelable(false)
    	    	        .setView(textEntryView)
    	    	        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
    	    	            @Override
    	    	            public void onClick(DialogInterface ddialog, int i) {
    	    	            	// A new GetData is created because an AsyncTask instance can be
    	    	            	// executed only once.
    	    	            	obj=new GetData();
                                Cursor rs = mydb.getData(1);
                                rs.moveToFirst();
                                String lang = rs.getString(1);
                                rs.close();
                                String urls="http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang;
    	    	            	loadprogress1 .setVisibility(View.VISIBLE);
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
    	    	    // item9 and item10 in the custom layout act as links. Each one pops the back
    	    	    // stack, adds its target fragment under its own tag, and then dismisses the
    	    	    // dialog, logging any exception from dismiss.
    	    	    TextView tfavorites=(TextView) textEntryView.findViewById(R.id.item9);
    	    	    TextView tshoppinglist=(TextView) textEntryView.findViewById(R.id.item10);
    	    	    tfavorites.setOnClickListener(new View.OnClickListener() {
    	    	        @Override
    	    	        public void onClick(View v) {
    	    	        	getActivity().getSupportFragmentManager().popBackStack();
    	    	        	Fragment fragment = new FindPeopleFragment();getActivity().getSupportFragmentManager().beginTransaction() .add(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
    	    	            try {
    	    	                conDialog.dismiss();
    	    	            } catch (Exception e) {
    	                        Log.e(e.getClass().getName(), e.getMessage(), e);
    	    	            }
    	    	        }
    	    	    });
    	    	    tshoppinglist.setOnClickListener(new View.OnClickListener() {
    	    	        @Override
    	    	        public void onClick(View v) {
    	    	        	getActivity().getSupportFragmentManager().popBackStack();
    	    	        	Fragment fragment = new ShoppinglistFragment();getActivity().getSupportFragmentManager().beginTransaction() .add(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
    	    	            try {
    	    	                conDialog.dismiss();
    	    	            } catch (Exception e) {
    	                        Log.e(e.getClass().getName(), e.getMessage(), e);
    	    	            }
    	    	        }
    	    	    });
        		}
        	}else{
                // Online path: the fresh response replaces any cached one for this URL.
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                int rescount=db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang);
        		// Any existing response for this URL is deleted before the new one is stored.
        		if(rescount>0){db.deleteResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang);}
        		db.addoffline(new Contact("http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang,result));
        		// strip the trailing "xstream" separator; with no entries the grid stays empty
        		if(photos.length()!=0){
        		// 7 is the length of "xstream". "axstreambxstream" becomes "axstreamb" and splits
        		// to [a, b]. Stripping matters because GetData2 later appends "xstream" plus the
        		// next page; without it the join would contain "xstreamxstream" and produce an
        		// empty entry in the middle.
        		photos=photos.substring(0, photos.length() - 7);
                qphotos=qphotos.substring(0, qphotos.length() - 7);
        		pid=pid.substring(0, pid.length() - 7);
                duration=duration.substring(0, duration.length() - 7);
                calories=calories.substring(0, calories.length() - 7);
                favcount=favcount.substring(0, favcount.length() - 7);
        		mStrings=photos.split("xstream");
                mqphotos=qphotos.split("xstream");
                mpid=pid.split("xstream");
                mduration=duration.split("xstream");
                mcalories=calories.split("xstream");
                mfavcount=favcount.split("xstream");
	    	    list= (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
        	    adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
        	    list.setAdapter(adapter);
        	    // Paging starts only when the first page has more than five items. A buffer of 5
        	    // makes loadMore fire once the last visible item is within five items of the end.
        	    if(mStrings.length>5){
        	        list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
            			@Override
        	            public void loadMore(int page, int totalItemsCount) {
       	            	  // pageno is advanced before the request. GetData2 rolls it back if the
       	            	  // request fails.
       	            	  pageno++;
       	            	  progressbacklin.setVisibility(View.VISIBLE);
       	            	  loadprogress.setVisibility(View.VISIBLE);
       	            	  obj2=new GetData2();
                         Cursor rs = mydb.getData(1);
                         rs.moveToFirst();
                         String lang = rs.getString(1);
                         rs.close();
                         // The page number is taken from pageno; the page argument passed to
                         // loadMore is not used.
                         String urls="http://recipes.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/notification.php?lang="+lang+"&page="+String.valueOf(pageno);
       	            	  obj2.execute(urls);
            			}
            		});
        	    }
        	    }
        	}
		}
	}
	public class GetData2 extends AsyncTask<String,Void, String> {
		/**
		 * Same download and parsing as GetData, but it writes to the t-fields so the already
		 * displayed first-page strings are not cleared during the load.
		 */
		protected String doInBackground(String... params) {
        	 BufferedReader reader = null;
             try {
                 URL url = new URL(params[0]);
                 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                 InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                 reader = new BufferedReader(new InputStreamReader(in));
                 StringBuffer sb = new StringBuffer("");
                 String line = "";
                 while ((line = reader.readLine()) != null) {
                     sb.append(line);	
                 }
                 reader.close();
                 String jsonStr=sb.toString();
				JSONObject jsonobj = new JSONObject(jsonStr);
				JSONArray albumdata = (JSONArray) jsonobj.get("data");
                 tphotos="";
                 tpid="";
                 tqphotos="";
                 tduration="";
                 tcalories="";
                 tfavcount="";
				for(int j=0;j<albumdata.length()-1;j++){
					JSONObject sobj=(JSONObject) albumdata.get(j);
					tphotos=tphotos+(String)sobj.get("source")+"xstream";
                     tqphotos=tqphotos+(String)sobj.get("qsource")+"xstream";
					tpid=tpid+(String)sobj.get("id")+"xstream";
                     tduration=tduration+(String)sobj.get("duration")+"xstream";
                     tcalories=tcalories+(String)sobj.get("calories")+"xstream";
                     tfavcount=tfavcount+(String)sobj.get("favcount")+"xstream";
				}
                 tphotos=tphotos.replaceAll("width=266", "width=400");
                 tphotos=tphotos.replaceAll("height=182", "height=300");
                 tphotos=tphotos.replaceAll("w_266", "w_400");
                 tphotos=tphotos.replaceAll("h_182", "h_300");
                 return jsonStr;
             } catch (IOException e) {
             	e.printStackTrace();
         	} catch (Exception e) {
			}finally{
				if (reader != null){
				    try {
				        reader.close();
				    } catch (Exception e) { }
				}

			}
            return null;
         }
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadprogress1.setVisibility(View.INVISIBLE);
			if(result!=null){
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				// If a page arrives with no items, nothing is appended and isLoading stays true.
				// The item count never grows after that, so the listener requests no further
				// pages.
				if(tphotos.length()!=0){
					// Strips the trailing separator from the new page, as onPostExecute in GetData
					// does.
					tphotos=tphotos.substring(0, tphotos.length() - 7);
                    tqphotos=tqphotos.substring(0, tqphotos.length() - 7);
					tpid=tpid.substring(0, tpid.length() - 7);
                    tduration=tduration.substring(0, tduration.length() - 7);
                    tcalories=tcalories.substring(0, tcalories.length() - 7);
                    tfavcount=tfavcount.substring(0, tfavcount.length() - 7);
                    // Adding "xstream" here restores the separator between the old last item and
                    // the new first one: "axstreamb" + "xstream" + "c" gives "axstreambxstreamc".
                    photos=photos+"xstream"+tphotos;
                    qphotos=qphotos+"xstream"+tqphotos;
                    pid=pid+"xstream"+tpid;
                    duration=duration+"xstream"+tduration;
                    calories=calories+"xstream"+tcalories;
                    favcount=favcount+"xstream"+tfavcount;
			        mStrings=photos.split("xstream");
                    mqphotos=qphotos.split("xstream");
                    mpid=pid.split("xstream");
                    mduration=duration.split("xstream");
                    mcalories=calories.split("xstream");
                    mfavcount=favcount.split("xstream");
					// The adapter receives the full arrays covering every loaded page, not just
					// the new page.
					adapter.updateList(mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
				}
			}else{
				// the page failed: hide the spinners and let the next scroll ask for it again
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				pageno--;
				// Clearing isLoading lets the next onScroll inside the buffer call loadMore again.
				scrollListener.isLoading=false;
			}
		}
	}
	 @Override
	 public void onDestroy() {
		 try{
			 if(obj!=null){
		                obj.cancel(true);
		            }
		            if(obj2!=null){
		                obj2.cancel(true);
		            }
		    }catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
		    }
		loadprogress.setVisibility(View.INVISIBLE);
        // list and adapter are always assigned together, so a non-null adapter guarantees list is
        // set here.
        if(adapter!=null){list.setAdapter(null);}
		 super.onDestroy();
	 }
     /**
      * Loads the font into the static typeFace field. A failure is only printed and leaves the
      * previous value in place.
      */
     public static void initTypeFace(Context context){
         try {
             typeFace=Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
	/**
	 * Asks for more data when scrolling nears the end of the list. isLoading starts true, so the
	 * first onScroll that sees items only records their count and does not load.
	 */
	public abstract class InfiniteScrollListener implements
    AbsListView.OnScrollListener {
		 
		 // The minimum number of items to have below your current scroll position
		 // before loading more.
		 private int bufferItemCount = 5;
		 
		 // The current offset index of data you have loaded
		 private int currentPage = 0;
		 
		 // The total number of items in the dataset after the last load
		 private int itemCount = 0;
		 
    		 // True if still loading
		 private boolean isLoading = true;
		 
		 public InfiniteScrollListener(int bufferItemCount) {
			 this.bufferItemCount = bufferItemCount;
		 }
		 
		 @Override
		 public void onScroll(AbsListView view, int firstVisibleItem,
		         int visibleItemCount, int totalItemCount) {
		     // A smaller total means the list was reset, so the stored count is brought back down.
		     // With zero items it waits for new data before allowing another load.
		     if (totalItemCount < itemCount) {
		         this.itemCount = totalItemCount;
		         if (totalItemCount == 0) {
		             this.isLoading = true;
		         }
		     }
		     // Growth in the total means the previous load has arrived, so loading is re-enabled
		     // and the page counter moves on.
		     if (isLoading && (totalItemCount > itemCount)) {
		         isLoading = false;
		         itemCount = totalItemCount;
                 currentPage++;
		     }
		     // If the number of items from the bottom is less than the buffer count, we load more data.
		     if (!isLoading && (totalItemCount - visibleItemCount)
		             <= (firstVisibleItem + bufferItemCount)) {
		         loadMore(currentPage + 1, totalItemCount);
		         isLoading = true;
		     }
		 }
		 
		 // Defines the process for actually loading more data based on page
		 public abstract void loadMore(int page, int totalItemsCount);
		 
		 @Override
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 }
		}
}
