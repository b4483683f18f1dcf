/*
 * Shows a scrolling grid of recipes for the category passed in the fragment arguments, fetched as
 * JSON pages from a content host. onActivityCreated logs an analytics event, starts app indexing,
 * decides whether to show a banner ad and calls loadingPopup, which starts GetData for the first
 * page. GetData flattens each entry's fields into six "xstream"-joined strings held in shared
 * fields, caches the raw response in the local database and builds the adapter; on failure it
 * falls back to the cached response or shows a connection dialog. When the first page has more
 * than five entries, an InfiniteScrollListener starts GetData2 for later pages, which appends to
 * the same strings and refreshes the adapter. Each task fills the shared strings in doInBackground
 * and reads them in its own onPostExecute.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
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

public class GridFragment extends Fragment {

	View rootView;
	LazyImageLoadAdapter adapter;
	/**
	 * Parallel arrays split from the joined strings; index i in every array describes the same
	 * recipe.
	 */
	String  mStrings[];
	String  mqphotos[];
	String  mpid[];
	String  mduration[];
	String  mcalories[];
	String  mfavcount[];
	/**
	 * Read raw from the arguments for the title and indexing, then escaped in place before it is
	 * used in request URLs and cache keys.
	 */
	String category;

	GridViewWithHeaderAndFooter list;
	GetData obj = null;
	GetData2 obj2 = null;
	/**
	 * Number of the last page requested; the first request carries no page parameter, so the first
	 * loadMore asks for page 2.
	 */
	int pageno = 1;
	InfiniteScrollListener scrollListener;
	
	
	// Values are joined with the "xstream" separator; the trailing one is stripped before splitting
	String photos,qphotos,pid,duration,calories,favcount;
	/**
	 * Hold only the page just fetched by GetData2 until onPostExecute appends it to the full
	 * strings above.
	 */
	String tphotos,tqphotos,tpid,tduration,tcalories,tfavcount;
	
	ProgressBarCircularIndeterminate loadprogress,loadprogress1;
	private DBHelper mydb;
	LinearLayout progressbacklin;

	private FirebaseAnalytics mFirebaseAnalytics;
	DatabaseHandler db;

	Button btnLoadMore;
	/**
	 * Static, so every instance shares the font that initTypeFace last loaded.
	 */
	private static Typeface typeFace = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.fragment_search, container, false);

		return rootView;
	}

	private GoogleApiClient mClient;
	private Uri mUrl;
	private String mTitle;
	private String mDescription;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The argument must be present and non-empty, since the action bar title upper-cases its
		// first character with substring(0,1); for example "indian" is shown as "Indian".
		category = getArguments().getString("category");
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle bundle = new Bundle();
	    
	    bundle.putString("grid_page","grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);
        
        mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
        
		// Title, description and URL must be set before getAction is first called, because the
		// indexed Thing is built from them.
		mUrl=Uri.parse("http://www.recipe-site.example/recipes/"+category);
		mTitle=category;
		mDescription=category;

		// Connected and started here, then ended and disconnected in onStop with an action built
		// from the same fields.
		mClient.connect();
		AppIndex.AppIndexApi.start(mClient, getAction());


		db = new DatabaseHandler(getActivity());

		 progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);

		 loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);

		 loadprogress1 = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

		progressbacklin.setVisibility(View.INVISIBLE);

		loadprogress.setVisibility(View.INVISIBLE);

		 ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0,1).toUpperCase()+category.substring(1));
		 ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		 ((MainActivity)getActivity()).result.setSelectionByIdentifier(1, false);
		 ((MainActivity)getActivity()).search.setVisibility(View.GONE);
		 // Runs after the title is set, so only URLs see the escaped form; for example "sea-food
		 // dishes" becomes "sea%27food%20dishes".
		 category = category.replace(" ","%20");
		 category = category.replace("-","%27");

		mydb = new DBHelper(getActivity());
		 
		 initTypeFace(getActivity());
		 
		final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
		adView.setVisibility(View.GONE);
		// Stays 0, and an ad is requested, unless the stored "expiredate" parses and lies after
		// the current time; any parse error also leaves it 0.
		int adstatus = 0;
		try {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			String expiredate = sharedPreferences.getString("expiredate", "0000-00-00");
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			Date strDate = sdf.parse(expiredate);
			Date cDate = new Date();

			if (cDate.before(strDate)) {
				adstatus = 1;
			}
		}catch(Exception e){}

		if(adstatus != 1){
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// The ad view stays GONE until an ad actually loads.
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
	 * Reads the language from column 1 of the first row returned by getData(1), so that row must
	 * exist; the URL built here, without a page parameter, is the same string GetData later uses
	 * as its cache key.
	 */
	private void loadingPopup(){
		obj = new GetData();
		Cursor rs = mydb.getData(1);
		rs.moveToFirst();
		String lang = rs.getString(1);
		rs.close();

		String urls = "http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang;

		obj.execute(urls);
	}
	
	@Override
	public void onStop() {
		if (mClient != null) {
			AppIndex.AppIndexApi.end(mClient, getAction());
			mClient.disconnect();
		}
		super.onStop();

	}


	/**
	 * Cancelling both tasks means AsyncTask skips their onPostExecute, so no view is touched after
	 * the fragment is gone.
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
		}catch(Exception e){
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		loadprogress.setVisibility(View.INVISIBLE);
		if(adapter != null)
			list.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Fetches one later page for infinite scrolling and appends it to the grid already built by
	 * GetData.
	 */
	public class GetData2 extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String dataJsonResp = null;
			BufferedReader reader = null;
			try {
				URL url = new URL(params[0]);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer("");

				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);

				}
				reader.close();
				dataJsonResp = buffer.toString();

				JSONObject jsonobj = new JSONObject(dataJsonResp);
				JSONArray albumdata = (JSONArray) jsonobj.get("data");

				// Cleared for each page so entries from an earlier page are never appended twice.
				tphotos = "";		tpid = "";		tqphotos = "";		tduration = "";		tcalories = "";		tfavcount = "";
				// Stops one short of the array length, so the last element of "data" is never
				// read; an 11-element array yields 10 entries.
				for(int j=0;j<(albumdata.length()-1);j++)
				{
					JSONObject sobj = (JSONObject) albumdata.get(j);
					// The cast throws if a field is not a string, and the generic catch then turns
					// the whole page into a failure.
					tphotos = tphotos + (String) sobj.get("source")+"xstream";
					tqphotos = tqphotos + (String) sobj.get("qsource")+"xstream";
					tpid = tpid + (String) sobj.get("id")+"xstream";
					tduration = tduration + (String) sobj.get("duration")+"xstream";
					tcalories = tcalories + (String) sobj.get("calories")+"xstream";
					tfavcount = tfavcount + (String) sobj.get("favcount")+"xstream";
				}

				// Rewrites size markers in the main image URLs so larger images are requested,
				// 266x182 becoming 400x300; the q-sources are left as sent.
				tphotos = tphotos.replaceAll("width=266","width=400");
				tphotos = tphotos.replaceAll("height=182","height=300");
				tphotos = tphotos.replaceAll("w_266","w_400");
				tphotos = tphotos.replaceAll("h_182","h_300");

			}catch(IOException e) {
				e.printStackTrace();
				dataJsonResp = null;
			} catch (Exception e) {
				dataJsonResp = null;
			}finally{
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
			// Non-null only when the whole parse finished; onPostExecute treats null as a failed
			// page.
			return dataJsonResp;
		}
		@Override
		protected void onPostExecute(String dataJsonStr) {

			super.onPostExecute(dataJsonStr);
			loadprogress1.setVisibility(View.INVISIBLE);
			if(dataJsonStr != null){

				progressbacklin.setVisibility(View.INVISIBLE);

				loadprogress.setVisibility(View.INVISIBLE);
				// If the page had no entries nothing is appended, the list does not grow, the
				// listener's isLoading stays true, and no further page is requested.
				if(tphotos.length() != 0) {
					tphotos = tphotos.substring(0, tphotos.length() - 7);
					tqphotos = tqphotos.substring(0, tqphotos.length() - 7);
					tpid = tpid.substring(0, tpid.length() - 7);
					tduration = tduration.substring(0, tduration.length() - 7);
					tcalories = tcalories.substring(0, tcalories.length() - 7);
					tfavcount = tfavcount.substring(0, tfavcount.length() - 7);

					// The full strings had their trailing separator cut earlier, so one separator
					// is added back: "a xstream b" plus "c" gives "a xstream b xstream c", which
					// splits into three entries.
					photos = photos + "xstream" + tphotos;
					qphotos = qphotos + "xstream" + tqphotos;
					pid = pid + "xstream" + tpid;
					duration = duration + "xstream" + tduration;
					calories = calories + "xstream" + tcalories;
					favcount = favcount + "xstream" + tfavcount;

					mStrings = photos.split("xstream");
					mqphotos = qphotos.split("xstream");
					mpid = pid.split("xstream");
					mduration = duration.split("xstream");
					mcalories = calories.split("xstream");
					mfavcount = favcount.split("xstream");
					// The adapter was created by GetData before any scroll listener existed, so it
					// is set whenever this runs.
					adapter.updateList(mStrings, mqphotos, mpid, mduration, mcalories, mfavcount);
				}
			} else {
				// The page failed: hide the spinners and let the next scroll ask for it again
				progressbacklin.setVisibility(View.INVISIBLE);
				loadprogress.setVisibility(View.INVISIBLE);
				pageno--;
				scrollListener.isLoading = false;
			}
		}

	}

	
	
	/**
	 * Loads the first page; on success it replaces the cached copy and builds the grid with
	 * paging, on failure it shows the cached copy or a connection dialog.
	 */
	public class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String dataJsonResp = null;
			BufferedReader reader = null;
			
			try {
				URL url = new URL(params[0]);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer("");

				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);

				}
				reader.close();
				dataJsonResp = buffer.toString();
				
					JSONObject jsonobj = new JSONObject(dataJsonResp);
					JSONArray albumdata = (JSONArray) jsonobj.get("data");

					// Reset before parsing so a retried request starts from empty strings.
					photos = "";

					qphotos = "";

					pid = "";						
										
					duration = "";
										
					calories = "";
					
					favcount = "";
					
					for(int j=0;j<(albumdata.length()-1);j++)
					{
						
						JSONObject sobj = (JSONObject) albumdata.get(j);
						photos = photos + (String) sobj.get("source")+"xstream";
						qphotos = qphotos + (String) sobj.get("qsource")+"xstream";
						pid = pid + (String) sobj.get("id")+"xstream";
						duration = duration + (String) sobj.get("duration")+"xstream";
						calories = calories + (String) sobj.get("calories")+"xstream";
						favcount = favcount + (String) sobj.get("favcount")+"xstream";
					}

					photos = photos.replaceAll("width=266","width=400");
					photos = photos.replaceAll("height=182","height=300");
					photos = photos.replaceAll("w_266","w_400");
					photos = photos.replaceAll("h_182","h_300");

				}catch(IOException e) {
				e.printStackTrace();
				dataJsonResp = null;
			} catch (Exception e) {
				dataJsonResp = null;
			}finally{
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {

					}
				}
		}
		return dataJsonResp;
	}

		@Override
		protected void onPostExecute(String dataJsonStr) {
			
			super.onPostExecute(dataJsonStr);
			loadprogress1.setVisibility(View.INVISIBLE);
				// Null means the request or the parse failed.
				if(dataJsonStr == null){

					
					Cursor rs = mydb.getData(1);
					rs.moveToFirst();
					String lang = rs.getString(1);
					rs.close();

					// The cache is keyed by the full URL including language, so each category and
					// language pair has its own entry.
					int count = db.getResponseCount("http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);

					if(count > 0){	
						String response = db.getResponse("http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
						// If the cached JSON fails part way, the strings keep whatever was
						// appended before the error and are still shown.
						try{
					
							JSONObject jsonobj = new JSONObject(response);
							JSONArray albumdata = (JSONArray) jsonobj.get("data");

							photos = "";

							qphotos = "";

							pid = "";						

							duration = "";

							calories = "";

							favcount = "";

							for(int j=0;j<(albumdata.length()-1);j++)
							{
							
								JSONObject sobj = (JSONObject) albumdata.get(j);
								photos = photos + (String) sobj.get("source")+"xstream";
								qphotos = qphotos + (String) sobj.get("qsource")+"xstream";
								pid = pid + (String) sobj.get("id")+"xstream";
								duration = duration + (String) sobj.get("duration")+"xstream";
								calories = calories + (String) sobj.get("calories")+"xstream";
								favcount = favcount + (String) sobj.get("favcount")+"xstream";
							}
					
							photos = photos.replaceAll("width=266","width=400");
							photos = photos.replaceAll("height=182","height=300");
							photos = photos.replaceAll("w_266","w_400");
							photos = photos.replaceAll("h_182","h_300");

						}catch(Exception e){

						}

						// The trailing separator is not cut on this path, but split drops trailing
						// empty strings, so "a xstream b xstream" still yields two entries; an
						// empty string yields one empty element.
						mStrings = photos.split("xstream");
						mqphotos = qphotos.split("xstream");
						mpid = pid.split("xstream");
						mduration = duration.split("xstream");
						mcalories = calories.split("xstream");
						mfavcount = favcount.split("xstream");

						// No scroll listener is attached on this path, so the cached grid shows
						// only the first page.
						list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
						adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);

						list.setAdapter(adapter);
					}else{

						LayoutInflater li = LayoutInflater.from(getActivity());
						View promptsView = li.inflate(R.layout.custom_offline_alertbox, null);

						TextView tfavorites = (TextView) promptsView.findViewById(R.id.item9);
						TextView tshoppinglist = (TextView) promptsView.findViewById(R.id.item10);

						
						// Not cancellable, so the user must pick one of the three buttons or one
						// of the two shortcut items.
						final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
								.setTitle("Connection error !")
								.setCancelable(false)
								.setView(promptsView)
								.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface ddialog, int which) {

										// A new task is created because an AsyncTask instance can
										// be executed only once.
										obj = new GetData();
										
										Cursor rs = mydb.getData(1);
										rs.moveToFirst();
										String lang = rs.getString(1);
										rs.close();

										String url = "http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang;
			
										loadprogress1.setVisibility(View.VISIBLE);
										obj.execute(url);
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

						// Pops this fragment, opens the favorites screen in its place and closes
						// the dialog.
						tfavorites.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {

								getActivity().getSupportFragmentManager().popBackStack();
								Fragment fragment = new FindPeopleFragment();
								getActivity().getSupportFragmentManager().beginTransaction()
										.add(R.id.frame_container, fragment, "favorites")
										.addToBackStack("favorites")
										.commit();
								try {
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}

							}
						});

						// Same as the favorites shortcut, but opens the shopping list screen.
						tshoppinglist.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {

								getActivity().getSupportFragmentManager().popBackStack();
								Fragment fragment = new ShoppinglistFragment();
								getActivity().getSupportFragmentManager().beginTransaction()
										.add(R.id.frame_container, fragment, "shoppinglist")
										.addToBackStack("shoppinglist")
										.commit();
								try {
									conDialog.dismiss();
								} catch (Exception e) {
									Log.e(e.getClass().getName(), e.getMessage(), e);
								}

							}
						});
					
						
					}
				}else{

					
					// Deleting before adding keeps a single cached response per URL.
					Cursor rs = mydb.getData(1);
					rs.moveToFirst();
					String lang = rs.getString(1);
					rs.close();

					int count = db.getResponseCount("http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);


					if(count > 0){	
						db.deleteResponse("http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang);
					}

					db.addoffline(new Contact("http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang, dataJsonStr));

					// Cuts the trailing "xstream" (7 characters). A response with no usable entries
					// leaves the strings empty, and the grid stays empty.
					if (photos.length() != 0) {
					photos = photos.substring(0,photos.length()-7);
					qphotos = qphotos.substring(0,qphotos.length()-7);
					pid = pid.substring(0,pid.length()-7);
					duration = duration.substring(0,duration.length()-7);
					calories = calories.substring(0,calories.length()-7);
					favcount = favcount.substring(0,favcount.length()-7);

				mStrings = photos.split("xstream");
				mqphotos = qphotos.split("xstream");
				mpid = pid.split("xstream");
				mduration = duration.split("xstream");
				mcalories = calories.split("xstream");
				mfavcount = favcount.split("xstream");

				list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
				adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);

				list.setAdapter(adapter);
			
				// Paging is only enabled when the first page has more than five entries; the
				// listener asks for more when the last five items come near.
				if(mStrings.length > 5){
				list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
					@Override
					public void loadMore(int page, int totalItemsCount) {
						
						// Incremented before the request so the first call asks for page 2;
						// GetData2 decrements it again on failure.
						pageno++;
						progressbacklin.setVisibility(View.VISIBLE);

						loadprogress.setVisibility(View.VISIBLE);

						obj2 = new GetData2();

						Cursor rs = mydb.getData(1);
						rs.moveToFirst();
						String lang = rs.getString(1);
						rs.close();

						String urls="http://content-host.example/"+getActivity().getString(R.string.hbrecipes2)+"/"+getActivity().getString(R.string.gridfile)+"?category="+category+"&lang="+lang+"&page="+String.valueOf(pageno);

						obj2.execute(urls);


					}
				});
				}
				}
				
				}

		}

	}
		
		
		
	/**
	 * Calls loadMore when the user scrolls within bufferItemCount items of the end, and blocks
	 * further calls until the list has grown.
	 */
	public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

		private int bufferItemCount = 5;
		private int currentPage = 0;
		private int itemCount = 0;
		/**
		 * Starts true so the first onScroll with items records their count and clears the flag
		 * without loading.
		 */
		private boolean isLoading = true;

		public InfiniteScrollListener(int bufferItemCount) {
			this.bufferItemCount = bufferItemCount;
		}

		public abstract void loadMore(int page, int totalItemsCount);

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A shrinking list resets the baseline; a count of zero waits for new data before
			// allowing loads.
			if (totalItemCount < itemCount) {
				this.itemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.isLoading = true;
				}
			}
			// Growth beyond the recorded count means the pending load arrived, so loading may be
			// triggered again.
			if (isLoading && (totalItemCount > itemCount)) {
				isLoading = false;
				itemCount = totalItemCount;
				currentPage++;
			}

			// With 20 items, 6 visible and first visible 9, 14 is not more than 9 + 5, so loadMore
			// runs; the page number passed here is ignored by the grid's loadMore, which uses
			// pageno.
			if (!isLoading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
				loadMore(currentPage + 1, totalItemCount);
				isLoading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Builds a completed view action for the current title, description and URL; start and end are
	 * both given an action built this way.
	 */
	public Action getAction() {

		Thing object = new Thing.Builder().setName(mTitle).setDescription(mDescription).setUrl(mUrl).build();
		return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();

	}


	/**
	 * Loads the font from assets into the shared static field; on failure the stack trace is
	 * printed and the previous font is kept.
	 */
	public static void initTypeFace(Context context) {
		try {
			typeFace = Typeface.createFromAsset(context.getAssets(),"Nexa_Light.otf");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
