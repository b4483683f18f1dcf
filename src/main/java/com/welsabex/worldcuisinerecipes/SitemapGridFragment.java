/*
 * Shows a grid of recipes for the category passed in the fragment arguments, and keeps loading
 * further pages as the user scrolls. onActivityCreated sets the toolbar, encodes the category and
 * decides whether to request a banner ad, then loadingPopup starts GetData for the first page.
 * Each task's background step parses the JSON items into strings of values joined by "xstream",
 * held in fields. Its onPostExecute splits those strings into parallel arrays for
 * LazyImageLoadAdapter. A successful first reply is handed to db under its URL, and a failed one
 * falls back to what db returns for that URL or to an offline dialog. InfiniteScrollListener calls
 * loadMore near the end of the grid, which runs GetData2 and appends its page to the same fields.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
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

public class SitemapGridFragment extends Fragment {
	private static Typeface typeFace = null;
	/**
	 * category holds the raw argument until onActivityCreated encodes it. From then on it is used
	 * only inside request URLs.
	 */
	String category,qphotos,tqphotos;
	private FirebaseAnalytics mFirebaseAnalytics;
	View rootView;
	GetData obj=null;
	GetData2 obj2=null;
	/**
	 * photos, qphotos, pid, duration, calories and favcount hold one value per item, joined by
	 * "xstream". The t* fields hold only the page GetData2 just fetched. The six strings must stay
	 * in step, since the adapter reads their split arrays by a shared index.
	 */
	String photos,tphotos,pid,tpid,favcount,tfavcount,calories,tcalories,duration,tduration;
	GridViewWithHeaderAndFooter list;
	LazyImageLoadAdapter adapter;
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
	/**
	 * Page 1 is the request without a page parameter, so the first loadMore raises this to 2
	 * before building its URL.
	 */
	int pageno=1;
	InfiniteScrollListener scrollListener;
	/**
	 * These arrays are the split forms of the joined strings, rebuilt after every load. Index i in
	 * each array belongs to the same recipe.
	 */
	String[] mStrings;
	String[] mcalories;
	String[] mduration;
	String[] mqphotos;
	String[] mpid;
	String[] mfavcount;
	DatabaseHandler db;
	Button btnLoadMore;
	LinearLayout progressbacklin;
	private DBHelper mydb;

	/**
	 * Only inflates the layout. All wiring happens in onActivityCreated, which needs the hosting
	 * MainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container,
				false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must carry "category". A missing value throws at the equals call below.
		category = getArguments().getString("category");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("seasonal_grid", "seasonal_grid");
		mFirebaseAnalytics.logEvent("seasonal_grid", params);
		db = new DatabaseHandler(getActivity());
		progressbacklin =(LinearLayout) rootView.findViewById(R.id.progressbacklin);
		loadprogress =(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
		loadprogress1 =(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
		progressbacklin.setVisibility(View.INVISIBLE);
		loadprogress.setVisibility(View.INVISIBLE);
		// "fd" and "md" get fixed titles. Any other value has its first letter upper-cased, so
		// "dessert" shows as "Dessert".
		if(category.equals("fd"))
		{
			((MainActivity) getActivity()).getSupportActionBar().setTitle("Friendship day recipes");
		}
		else if(category.equals("md"))
		{
			((MainActivity) getActivity()).getSupportActionBar().setTitle("Summer Specials");
		}
		else
		{
			((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0,1).toUpperCase()+ category.substring(1));
		}
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).search.setVisibility(View.GONE);
		  ((MainActivity) getActivity()).result.setSelectionByIdentifier(
                  1, false);
		// Encoding runs after the title is set, so the title keeps the space. For example, "ice
		// cream" is titled "Ice cream" but requested as "ice%20cream".
		category=category.replace(" ", "%20");
		  category=category.replace("-", "%27");
		mydb = new DBHelper(getActivity());
		  initTypeFace(getActivity());
		  final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		  adView.setVisibility(View.GONE);
		  // The value 1 means ads are skipped. A missing preference, a date that fails to parse,
		  // or a date already passed all leave it at 0, so the ad is requested.
		  int adstatus=0;
		  try {
				String expiredate=getActivity().getSharedPreferences("pref", 0)
						.getString("expiredate", "0000-00-00");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date strDate = sdf.parse(expiredate);
				Date currentdate = new Date();
				if (currentdate.before(strDate)) {
					adstatus=1;
				} 
			} catch (Exception e) {
			}
		  if(adstatus!=1)
		  {
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		    // The ad view stays GONE unless a load succeeds.
		    adView.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		        	adView.setVisibility(View.VISIBLE);
		        }
		    });
		  }
		loadingPopup();
	}

	/**
	 * Reads the language from column 1 of the first row mydb returns, builds the first-page URL
	 * and starts GetData. The same URL string is rebuilt in onPostExecute and in Retry. It must
	 * match exactly, because db is queried by that string.
	 */
	private void loadingPopup() {
	       obj = new GetData();
	        Cursor rs = mydb.getData(1);
	        rs.moveToFirst();
	        String lang = rs.getString(1);
	        rs.close();
	        String urls = "http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname);
	        obj.execute(urls);
	    } 
	/**
	 * Loads the first page. doInBackground fills the joined-string fields and returns the raw
	 * JSON, or null on any failure. onPostExecute chooses the online path, the db fallback or the
	 * offline dialog.
	 */
	public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // readLine strips line breaks, so the JSON is joined without newlines, which JSON
                // parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                reader.close();
                String jsondata = sb.toString();
                JSONObject jobj = new JSONObject(jsondata);
                JSONArray albumdata = (JSONArray) jobj.get("data");
                photos = "";
                qphotos ="";
                pid ="";
                duration = "";
                calories = "";
                favcount = "";
                // The bound is length minus one, so the final element of "data" is never read.
                // With 4 entries, j runs 0 to 2 and three items are added.
                for (int j = 0; j < albumdata.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    // Each field is cast to String. A number or null in the JSON throws, the broad
                    // catch swallows it, and the method returns null, which counts as a failed
                    // load.
                    photos += (String) sobj.get("source")+"xstream";
                    qphotos += (String) sobj.get("qsource")+"xstream";
                    pid += (String) sobj.get("id")+"xstream";
                    duration += (String) sobj.get("duration")+"xstream";
                    calories += (String) sobj.get("calories")+"xstream";
                    favcount += (String) sobj.get("favcount")+"xstream";
                }
				// Only the full-size photo URLs are rewritten from the 266 by 182 size markers to
				// 400 by 300. The qsource values are left unchanged.
				photos = photos.replaceAll("width=266",
						"width=400");
				photos = photos.replaceAll("height=182",
						"height=300");
				photos = photos.replaceAll("w_266",
						"w_400");
				photos = photos.replaceAll("h_182",
						"h_300");
                // The raw JSON is returned rather than a flag so onPostExecute can hand it to db.
                return jsondata;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultconn) {
            super.onPostExecute(resultconn);
    		// This spinner is shown only by the Retry button, so it is hidden on every result.
    		loadprogress1.setVisibility(View.INVISIBLE);
            // null means the network load failed in some way. Here the string db returns for the
            // same URL is parsed instead, if its count is above zero.
            if (resultconn == null) {
                	 Cursor rs = mydb.getData(1);
                     rs.moveToFirst();
                     String lang = rs.getString(1);
                     rs.close();
                	int count = db.getResponseCount("http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname));
                    if(count > 0){
                    	String data = db.getResponse("http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname));
                        try {
							JSONObject jobj = new JSONObject(data);
							JSONArray albumdata = (JSONArray) jobj.get("data");
                            photos = "";
                            qphotos ="";
                            pid ="";
                            duration = "";
                            calories = "";
                            favcount = "";
                            // This repeats the parse from doInBackground. A parse error is
                            // swallowed, leaving the fields as far as they were built.
                            for (int j = 0; j < albumdata.length() - 1; j++) {
                                JSONObject sobj = (JSONObject) albumdata.get(j);
                                photos += (String) sobj.get("source")+"xstream";
                                qphotos += (String) sobj.get("qsource")+"xstream";
                                pid += (String) sobj.get("id")+"xstream";
                                duration += (String) sobj.get("duration")+"xstream";
                                calories += (String) sobj.get("calories")+"xstream";
                                favcount += (String) sobj.get("favcount")+"xstream";
                            }
            				photos = photos.replaceAll("width=266",
            						"width=400");
            				photos = photos.replaceAll("height=182",
            						"height=300");
            				photos = photos.replaceAll("w_266",
            						"w_400");
            				photos = photos.replaceAll("h_182",
            						"h_300");
                        }catch(Exception e){}
                        // The trailing separator is not stripped on this path. That is harmless
                        // because split drops trailing empty strings: "a.jpgxstreamb.jpgxstream"
                        // gives ["a.jpg", "b.jpg"].
                        mStrings = photos.split("xstream");
            			mqphotos = qphotos.split("xstream");
            			mpid = pid.split("xstream");
            			mduration = duration.split("xstream");
            			mcalories = calories.split("xstream");
            			mfavcount = favcount.split("xstream");
            			list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
            			adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
            			list.setAdapter(adapter);
                    } else {
                    	// Nothing is stored for this URL. The failure is logged to analytics and a
                    	// dialog offers Retry, Exit, Cancel and two shortcuts from the custom
                    	// view.
                    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
						Bundle params = new Bundle();
						params.putString("connection", "error");
						mFirebaseAnalytics.logEvent("connection_error_seasonal_grid", params);
                    	View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
						TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
						TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Connection error !")
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // An AsyncTask instance can run only once, so Retry
                                        // creates a fresh GetData instead of re-executing obj.
                                        obj = new GetData();
                                        Cursor rs = mydb.getData(1);
                                        rs.moveToFirst();
                                        String lang = rs.getString(1);
                                        rs.close();
                                        String urls = "http://appserver.example/" +getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname);
										loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getActivity().finish();
                                    }
                                }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
						// The shortcuts are plain views inside the dialog, not dialog buttons.
						// Each one dismisses the dialog by hand after switching fragments.
						tfavorites.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The current back-stack entry is popped before the favourites
								// fragment is added with its own back-stack entry.
								getActivity().getSupportFragmentManager().popBackStack();
								Fragment fragment1 = new FindPeopleFragment();
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment1,"favorites").addToBackStack("favorites").commit();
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
								Fragment fragment1 = new ShoppinglistFragment();
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment1,"shoppinglist").addToBackStack("shoppinglist").commit();
								try {
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}
							}
						});
                    }

            } else {
            	// On success, the old entry for this URL is deleted before the new JSON is added,
            	// so db holds one response per URL. Only the first-page URL is passed, because
            	// later pages go through GetData2.
            	Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
            	int count = db.getResponseCount("http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname));
                if(count > 0){
                	 db.deleteResponse("http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname));
                 }
                db.addoffline(new Contact("http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname), resultconn));
            	
                // Every item ends with the 7-character separator, so a length above 7 means at
                // least one item was parsed. An empty reply leaves photos as "" and shows the
                // snack bar.
                if (photos.length() > 7 ) {
                	// drop the trailing "xstream" separator
                	photos=photos.substring(0, photos.length()-7);
        			qphotos=qphotos.substring(0, qphotos.length()-7);
        			pid=pid.substring(0, pid.length()-7);
        			duration=duration.substring(0, duration.length()-7);
        			calories=calories.substring(0, calories.length()-7);
        			favcount=favcount.substring(0, favcount.length()-7);
        			mStrings = photos.split("xstream");
        			mqphotos = qphotos.split("xstream");
        			mpid = pid.split("xstream");
        			mduration = duration.split("xstream");
        			mcalories = calories.split("xstream");
        			mfavcount = favcount.split("xstream");
        			list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
            	    adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
            		list.setAdapter(adapter);
            		// Infinite scroll is attached only when the first page has more than 5 items.
            		if(mStrings.length>5)
            		{
                	// The listener is kept in scrollListener so GetData2 can reset its loading
                	// flag after a failed page.
                	list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
        		        @Override
        		        public void loadMore(int page, int totalItemsCount) {
        		            // pageno is shared with every later loadMore call; a failed request
        		            // takes it back, so that page is asked for again.
        		            pageno = pageno+1;
        		            progressbacklin.setVisibility(View.VISIBLE);
        		    	    loadprogress.setVisibility(View.VISIBLE);
        		    	    obj2 = new GetData2();
				            Cursor rs = mydb.getData(1);
				            rs.moveToFirst();
				            String lang = rs.getString(1);
				            rs.close();
				    	    // Same URL as the first load plus "&page=". The page argument passed
				    	    // to loadMore is ignored in favour of pageno.
				    	    String urls = "http://appserver.example/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/sitemapgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname)+"&page="+String.valueOf(pageno);
				    	    obj2.execute(urls);
        		        }
        		    });
            	  	}
                } else {
                	new SnackBar(getActivity(), "Sorry, No matching recipes found! We will add more recipes soon!").show();
                }
            }
        }

    }
	

	
	/**
	 * Loads one further page into the t* fields using the same parse as GetData. onPostExecute
	 * then appends that page to the main strings and pushes the rebuilt arrays into the existing
	 * adapter.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                reader.close();
                String jsondata = sb.toString();
                JSONObject jobj = new JSONObject(jsondata);
                JSONArray albumdata = (JSONArray) jobj.get("data");
                tphotos = "";
                tpid ="";
                tqphotos ="";
                tduration = "";
                tcalories = "";
                tfavcount = "";
                for (int j = 0; j < albumdata.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    tphotos += (String) sobj.get("source")+"xstream";
                    tqphotos += (String) sobj.get("qsource")+"xstream";
                    tpid += (String) sobj.get("id")+"xstream";
                    tduration += (String) sobj.get("duration")+"xstream";
                    tcalories += (String) sobj.get("calories")+"xstream";
                    tfavcount += (String) sobj.get("favcount")+"xstream";
                }
				tphotos = tphotos.replaceAll("width=266",
						"width=400");
				tphotos = tphotos.replaceAll("height=182",
						"height=300");
				tphotos = tphotos.replaceAll("w_266",
						"w_400");
				tphotos = tphotos.replaceAll("h_182",
						"h_300");
                // Only the null or non-null status of this return value is used, to tell success
                // from failure. Nothing from this page is passed to db.
                return jsondata;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultconn) {
            super.onPostExecute(resultconn);
    		loadprogress1.setVisibility(View.INVISIBLE);
            if (resultconn != null) {
            		progressbacklin.setVisibility(View.INVISIBLE);
	        	    loadprogress.setVisibility(View.INVISIBLE);
                // An empty page appends nothing and leaves the listener in its loading state. The
                // item count never grows, so later scrolling requests no further pages.
                if (tphotos.length() != 0) {
                	// Both sides lose their trailing separator so exactly one "xstream" joins
                	// them. For example, "a.jpg" plus "b.jpgxstream" becomes "a.jpgxstreamb.jpg".
                	tphotos=tphotos.substring(0, tphotos.length()-7);
                	tqphotos=tqphotos.substring(0, tqphotos.length()-7);
                	tpid=tpid.substring(0, tpid.length()-7);
                	tduration=tduration.substring(0, tduration.length()-7);
                	tcalories=tcalories.substring(0, tcalories.length()-7);
                	tfavcount=tfavcount.substring(0, tfavcount.length()-7);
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
        			// The existing adapter receives the full rebuilt arrays, not only the new
        			// page.
        			adapter.updateList(mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
                } 

            } else {
                // The page failed: hide the spinners and let the next scroll ask for it again
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);
                pageno = pageno-1;
                scrollListener.isLoading = false;
            }
        }

    }
	
	/**
	 * Cancelling with interruption stops onPostExecute from running, so a late reply cannot touch
	 * this fragment's views after destruction.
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
		}catch(Exception e)
		{
			 Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress.setVisibility(View.INVISIBLE);
		if(adapter!=null)
		{
			// adapter and list are always assigned together, so a non-null adapter means list is
			// set.
			list.setAdapter(null);
		}
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
  		super.onDestroy();
  	}
	/**
	 * Asks for more data when the user scrolls within bufferItemCount items of the end. It treats
	 * a rise in the list's item count as proof that the previous request finished. The caller must
	 * clear isLoading itself when a request fails without adding items.
	 */
	public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
	    private int bufferItemCount = 5;
	    /**
	     * currentPage counts the item-count increases seen. itemCount is the total seen when the
	     * last load was counted.
	     */
	    private int currentPage = 0;
	    private int itemCount = 0;
	    /**
	     * It starts in the loading state, so the first onScroll with items present takes their
	     * count as the first page loaded.
	     */
	    private boolean isLoading = true;

	    public InfiniteScrollListener(int bufferItemCount) {
	        this.bufferItemCount = bufferItemCount;
	    }

	    /**
	     * page is currentPage plus 1 and totalItemsCount is the list size when triggered. The
	     * subclass in this fragment ignores both.
	     */
	    public abstract void loadMore(int page, int totalItemsCount);

	    @Override 
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

	    @Override 
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // The list shrank, so reset the tracked item count
	        if (totalItemCount < itemCount) {
	            this.itemCount = totalItemCount;  
	            // With zero items the listener goes back to loading, so the next non-empty list is
	            // counted as a fresh first page.
	            if (totalItemCount == 0) {this.isLoading = true;}
	        } 
	        // If it is still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the current page
	        if (isLoading && (totalItemCount > itemCount)) {
	            isLoading = false;
	            itemCount = totalItemCount;
	            currentPage++;
	        }
	        // If it isn't currently loading, we check to see if we have breached the bufferItemCount and need to reload more data
	        if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
	            loadMore(currentPage + 1, totalItemCount);
	            isLoading = true;
	        }
	    }
	}
	/**
	 * Loads the font asset into the static typeFace. A failure is only printed, leaving the
	 * previous value in place.
	 */
	public static void initTypeFace(Context context) {
		
		try {
			typeFace = Typeface.createFromAsset(context.getAssets(),"Nexa_Light.otf");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
