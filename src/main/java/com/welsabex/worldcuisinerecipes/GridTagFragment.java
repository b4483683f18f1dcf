/*
 * Shows a grid of recipes for the category passed in the fragment arguments. It loads the grid
 * page by page from a web service and, when offline, falls back to a stored copy of the first
 * page. onActivityCreated prepares the views, the ad and the encoded category, then loadingPopup
 * starts GetData. Its onPostExecute caches the reply, builds the adapter and, for more than five
 * items, attaches an InfiniteScrollListener whose loadMore starts GetData2 for each later page.
 * Both tasks keep each item field as one string joined by "xstream"; these strings are split into
 * parallel arrays for LazyImageLoadAdapter, and later pages are appended to them.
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
import android.widget.Toast;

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

public class GridTagFragment extends Fragment  {

    /**
     * Static, so it is shared by all instances; set by initTypeFace and left null if the font
     * asset cannot be loaded.
     */
    private static Typeface typeFace = null;
    View rootView;
    /**
     * The running first-page and next-page tasks, kept so onDestroy can cancel them; a new task is
     * created for every request because an AsyncTask can execute only once.
     */
    GetData2 getMoreData=null;
    GetData getData=null;
    /**
     * Item fields of all pages loaded so far, each one string with its values joined by "xstream";
     * after onActivityCreated, category holds the encoded value used in URLs.
     */
    String photos,qphotos,pid,duration,calories,favcount,category;
    /**
     * Only row 1 is read, and its second column is taken as the language code sent with every
     * request.
     */
    private DBHelper mydb ;
    GridViewWithHeaderAndFooter list;
    LazyImageLoadAdapter adapter;
    /**
     * Number of the last page requested; the first request has no page parameter, so the first
     * scroll load sends page=2.
     */
    int pageno=1;
    InfiniteScrollListener scrollListener;
    ProgressBarCircularIndeterminate loadprogress,loadprogress1;
    /**
     * Parallel arrays split from the joined strings; index i in each describes the same recipe,
     * and all six are always passed to the adapter together.
     */
    String[] mStrings,mqphotos,mpid,mduration,mcalories,mfavcount;
    /**
     * Joined fields of the latest later page only, filled by GetData2 before being appended to the
     * fields above.
     */
    String tphotos,tqphotos,tpid,tduration,tcalories,tfavcount;
    LinearLayout progressbacklin;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Offline store of raw replies, keyed by the full request URL.
     */
    DatabaseHandler db;
    Button btnLoadMore;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflated here; the views are looked up in onActivityCreated, which relies on
        // rootView already being set.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments holding "category"; the raw value becomes
        // the toolbar title before it is encoded below.
        category=getArguments().getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("tag_page", "grid_page");
        mFirebaseAnalytics.logEvent("tags_page", params);
        db=new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress =(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 =(ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Both paging spinners start hidden and are shown only while loadMore waits for a later
        // page.
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).result.setSelectionByIdentifier(1, false);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        // The category is encoded for the request URL (a space becomes %20). A '#' is kept by
        // the encoding and then removed, so that it does not start a URL fragment and cut off
        // the "&lang=" part.
        category=Uri.encode(category, "#");
        category = category.replace("#","");
        // An empty category leaves nothing to query, so the top back stack entry is popped and no
        // request or ad is started.
        if(category.equals("")){
            Toast.makeText(getActivity(), "Oops, something went wrong!", Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else {
            mydb = new DBHelper(getActivity());
            initTypeFace(getActivity());
            // Look up the AdView as a resource and load a request.

            final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
            // Kept GONE until onAdLoaded, so an empty ad slot takes no space.
            adView.setVisibility(View.GONE);
            // Stays 0, and an ad is requested, unless the stored expiry date parses and lies after
            // today; any exception while reading or parsing also leaves it 0.
            int adstatus=0;
            try {
                SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
                String expiredate = settings.getString("expiredate", "0000-00-00");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date strDate = sdf.parse(expiredate);
                Date todayDate = new Date();
                if (todayDate.before(strDate)) {
                    adstatus=1;
                }
            }
            catch(Exception ex){
            }
            if(adstatus!=1) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Only reached with a non-empty category, so no request is sent for a fragment that
            // was popped.
            loadingPopup();
        }
    }
    /**
     * Starts the first-page request; the reply is handled on the UI thread in
     * GetData.onPostExecute.
     */
    private void loadingPopup()
    {
        getData=new GetData();
        // Row 1 of DBHelper must exist, since moveToFirst's result is not checked before column 1
        // is read.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();

        String lang = rs.getString(1);
        rs.close();
        // This exact string is also the offline cache key rebuilt in GetData.onPostExecute and in
        // the retry handler, so any change here must be made there too.
        String urls="http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang;
        getData.execute(urls);
    }
    @Override
    public void onDestroy()
    {
        // cancel(true) interrupts a running request, and a cancelled AsyncTask runs no
        // onPostExecute, so no reply later touches this fragment's views.
        try {
            if(getData!=null) {
                getData.cancel(true);
            }
            if(getMoreData!=null) {
                getMoreData.cancel(true);
            }
        }catch(Exception ex)
        {
            Log.e(ex.getClass().getName(),ex.getMessage(), ex);
        }
        loadprogress.setVisibility(View.INVISIBLE);
        // list is assigned just before adapter on every path, so a non-null adapter means list is
        // set too.
        if (adapter!=null) {
            list.setAdapter(null);
        }
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }
    /**
     * Loads the font into the shared static field; a failure is printed and the field keeps its
     * previous value.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context
                    .getAssets(), "Nexa_Light.otf");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fetches the first page in the background and parses it into the shared joined fields. It
     * returns the raw reply text so onPostExecute can cache it, or null on any failure.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            URL uri = null;
            HttpURLConnection urlConnection;
            String data = "";
            try {
                uri = new URL(params[0]);
                urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                // Lines are appended without their line breaks; the JSON parser does not need
                // them.
                StringBuffer sb = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();
                JSONObject jsonResponse;
                jsonResponse = new JSONObject(data);
                // The reply must be an object whose "data" is an array of objects; every value
                // below is cast to String, so a value of another type throws and the whole page
                // counts as failed.
                JSONArray albumdata = (JSONArray) jsonResponse.get("data");
                // Reset only after "data" has been read, so a reply that fails earlier leaves the
                // previous fields as they were.
                photos="";
                qphotos="";
                pid="";
                duration="";
                calories="";
                favcount="";
                // The bound is length - 1, so the last element of "data" is not added. Each value
                // is followed by "xstream"; for example, two items give
                // "a.jpgxstreamb.jpgxstream".
                for(int j=0;j<albumdata.length()-1;j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos=photos+(String) sobj.get("source")+"xstream";
                    qphotos=qphotos+(String) sobj.get("qsource")+"xstream";
                    pid=pid+(String) sobj.get("id")+"xstream";
                    duration=duration+(String) sobj.get("duration")+"xstream";
                    calories=calories+(String) sobj.get("calories")+"xstream";
                    favcount=favcount+(String) sobj.get("favcount")+"xstream";

                }
                // Only the image URLs are rewritten, swapping 266 by 182 sizes for 400 by 300 in
                // both the width=/height= and w_/h_ forms; replaceAll reads its first argument as
                // a regex, and these patterns match literally.
                photos=photos.replaceAll("width=266","width=400");
                photos=photos.replaceAll("height=182","height=300");
                photos=photos.replaceAll("w_266","w_400");
                photos=photos.replaceAll("h_182","h_300");


            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
            // The unparsed text is returned because it is what gets stored in the offline cache.
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.INVISIBLE);
            if (result == null) {
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();

                String lang = rs.getString(1);
                rs.close();
                // The key is rebuilt exactly as in loadingPopup; a count above zero means a reply
                // for this category and language was saved earlier.
                int num= db.getResponseCount("http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang);
                if(num>0){
                    String data=db.getResponse("http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang);

                    try {
                        JSONObject jsonResponse;
                        jsonResponse = new JSONObject(data);
                        JSONArray albumdata = (JSONArray) jsonResponse.get("data");
                        photos = "";
                        qphotos = "";
                        pid = "";
                        duration = "";
                        calories = "";
                        favcount = "";
                        // Same parsing as doInBackground, applied to the stored text; a failure
                        // here is ignored and the fields keep what they held before.
                        for (int j = 0; j < albumdata.length() - 1; j++) {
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
                    }catch (Exception ex){

                    }
                    // The trailing "xstream" is not trimmed on this path; String.split drops
                    // trailing empty strings, so "axstreambxstream" still gives two entries, "a"
                    // and "b".
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mpid = pid.split("xstream");
                    mduration = duration.split("xstream");
                    mcalories = calories.split("xstream");
                    mfavcount = favcount.split("xstream");

                    list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);

                    adapter = new LazyImageLoadAdapter(getActivity(),mStrings,mqphotos,mpid,mduration, mcalories, mfavcount);

                    // No scroll listener is attached for cached data, so later pages are not
                    // requested while showing the offline copy.
                    list.setAdapter(adapter);

                }
                else {
                    // With no stored copy, a dialog offers Retry, Exit and Cancel, plus two links
                    // in its custom view that open favorites or the shopping list.
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                    TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                    final AlertDialog conDialog;
                    // Not cancelable, so the dialog closes only through its buttons or one of the
                    // links.
                    conDialog = new AlertDialog.Builder(getActivity()).setTitle("Connection error !")

                            .setCancelable(false)
                            .setView(textEntryView)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry starts a fresh GetData with the same URL and shows the
                                    // spinner that the top of onPostExecute hides again; the new
                                    // reply comes back through this same method.
                                    getData=new GetData();
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang = rs.getString(1);
                                    rs.close();
                                    String urls = "http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category=" + category+ "&lang=" + lang;
                                    loadprogress1.setVisibility(View.VISIBLE);
                                    getData.execute(urls);

                                }

                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Exit finishes the whole activity, while Cancel below goes
                                    // back as the back key would.
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    getActivity().onBackPressed();
                                }
                            }).create();

                    conDialog.show();

                    tfavorites.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The top back stack entry is popped before the favorites fragment is
                            // added under the tag "favorites"; the dialog is dismissed last, and
                            // any error there is only logged.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new FindPeopleFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                            try {
                                conDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                            }
                        }
                    });
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same steps as the favorites link, but adding the shopping list
                            // fragment under the tag "shoppinglist".
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new ShoppinglistFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                            try {
                                conDialog.dismiss();
                            } catch (Exception ex) {
                                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                            }
                        }
                    });
                }


            } else {
                // Success path: the language is read again to rebuild the cache key.
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();

                String lang = rs.getString(1);
                rs.close();
                int num= db.getResponseCount("http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang);
                // Any older copy is deleted first, so the cache holds one reply per URL.
                if(num>0){
                    db.deleteResponse("http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang);
                }
                db.addoffline(new Contact("http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang, result));

                // The 7 characters removed are the trailing "xstream" separator. With no entries
                // the grid stays empty.
                if(photos.length()!=0) {
                photos=photos.substring(0,photos.length()-7);
                qphotos=qphotos.substring(0,qphotos.length()-7);
                pid=pid.substring(0,pid.length()-7);
                duration=duration.substring(0,duration.length()-7);
                calories=calories.substring(0,calories.length()-7);
                favcount=favcount.substring(0,favcount.length()-7);
                // After trimming, split gives one entry per item; for example, "axstreamb" gives
                // "a" and "b".
                mStrings = photos.split("xstream");
                mqphotos = qphotos.split("xstream");
                mpid = pid.split("xstream");
                mduration=duration.split("xstream");
                mcalories=calories.split("xstream");
                mfavcount=favcount.split("xstream");
                list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);

                adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos, mpid,mduration, mcalories, mfavcount);

                list.setAdapter(adapter);

                    // Paging is enabled only when more than 5 items came back; with 5 or fewer, no
                    // later page is ever requested.
                    if(mStrings.length>5)
                    {
                        // The listener is kept in scrollListener so GetData2 can clear its loading
                        // flag after a failed page. With a buffer of 5, loadMore fires once at
                        // most 5 items remain after the last visible one.
                        list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
                            @Override
                            public void loadMore(int page, int totalItemCount) {
                                // The request uses pageno rather than the page argument; it is
                                // raised before the request and lowered again by GetData2 if the
                                // page fails.
                                pageno=pageno+1;

                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);

                                getMoreData=new GetData2();
                                Cursor rs = mydb.getData(1);
                                rs.moveToFirst();

                                String lang = rs.getString(1);
                                rs.close();
                                String urls="http://recipes-api.example/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/taggrid2.php?category="+category+"&lang="+lang+"&page="+String.valueOf(pageno);
                                getMoreData.execute(urls);
                            }
                        });
                    }
                }

            }
        }
    }
    /**
     * Fetches one later page into tphotos and the other t-prefixed fields, parsed like GetData.
     * Its reply is not stored in the offline cache.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            URL uri = null;
            HttpURLConnection urlConnection;
            String data = "";
            try {
                uri = new URL(params[0]);
                urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();
                JSONObject jsonResponse;
                jsonResponse = new JSONObject(data);
                JSONArray albumdata = (JSONArray) jsonResponse.get("data");
                tphotos="";
                tpid="";
                tqphotos="";
                tduration="";
                tcalories="";
                tfavcount="";
                for(int j=0;j<albumdata.length()-1;j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    tphotos=tphotos+(String) sobj.get("source")+"xstream";
                    tqphotos=tqphotos+(String) sobj.get("qsource")+"xstream";
                    tpid=tpid+(String) sobj.get("id")+"xstream";
                    tduration=tduration+(String) sobj.get("duration")+"xstream";
                    tcalories=tcalories+(String) sobj.get("calories")+"xstream";
                    tfavcount=tfavcount+(String) sobj.get("favcount")+"xstream";

                }
                tphotos=tphotos.replaceAll("width=266","width=400");
                tphotos=tphotos.replaceAll("height=182","height=300");
                tphotos=tphotos.replaceAll("w_266","w_400");
                tphotos=tphotos.replaceAll("h_182","h_300");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.INVISIBLE);
            // When a later page fails, nothing is merged and the listener may ask for it again.
            if (result != null) {
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);

                // An empty page merges nothing, and the listener's loading flag stays set because
                // it clears only when the item count grows, so no further page is requested after
                // it.
                if(tphotos.length()!=0) {
                    tphotos = tphotos.substring(0, tphotos.length() - 7);
                    tqphotos=tqphotos.substring(0, tqphotos.length() - 7);
                    tpid = tpid.substring(0, tpid.length() - 7);
                    tduration=tduration.substring(0, tduration.length() - 7);
                    tcalories=tcalories.substring(0, tcalories.length() - 7);
                    tfavcount=tfavcount.substring(0, tfavcount.length() - 7);
                    // GetData already trimmed the accumulated strings, so joining with one
                    // "xstream" adds no empty entry; for example, "axstreamb" plus "c" gives
                    // "axstreambxstreamc".
                    photos = photos + "xstream" + tphotos;
                    qphotos = qphotos + "xstream" + tqphotos;
                    pid = pid + "xstream" + tpid;
                    duration=duration + "xstream" + tduration;
                    calories=calories + "xstream" + tcalories;
                    favcount=favcount + "xstream" + tfavcount;
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mpid = pid.split("xstream");
                    mduration = duration.split("xstream");
                    mcalories = calories.split("xstream");
                    mfavcount = favcount.split("xstream");

                    // The adapter gets the full arrays of all pages, not just the new one.
                    adapter.updateList(mStrings,mqphotos, mpid,mduration, mcalories, mfavcount);
                }

            } else {
                // The page failed: hide the spinners and let the next scroll ask for it again
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);
                // Undoing the increment from loadMore makes the next request ask for the same page
                // number again.
                pageno=pageno-1;
                // isLoading is private to the nested class, but the enclosing class can reach it;
                // clearing it lets the next onScroll call loadMore.
                scrollListener.isLoading = false;
            }
        }
    }

    /**
     * Calls loadMore when the user scrolls near the end of the list, then waits until the item
     * count grows before it can call it again.
     */
    public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
        //By default make a buffer of 5 items. You can change this value accordingly
        private int bufferItemCount = 5;
        //Keeps track of current page
        private int currentPage = 0;
        //Keeps track of total number of items on previous load
        private int itemCount = 0;
        //Determines whether there is more items to load in adapter
        private boolean isLoading = true;

        public InfiniteScrollListener(int bufferItemCount) {
            this.bufferItemCount = bufferItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //Leave blank for now
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            //If total item count is less (due to changing of data in adapter) than previous item count, reset item count and continue
            if (totalItemCount < itemCount) {
                itemCount = totalItemCount;
                if (totalItemCount == 0) {
                    // An emptied list is treated as loading, so the next nonzero count is taken as
                    // a new page arriving.
                    this.isLoading = true;
                }
            }

            //If it's loading and total item count is more than item count then set loading to false and update item count with current and also increment page count
            if (isLoading && (totalItemCount > itemCount)) {
                isLoading = false;
                itemCount = totalItemCount;
                // currentPage starts at 0, so the first filled list makes it 1 and the first
                // loadMore is passed page 2.
                currentPage++;
            }

            //If it isn't currently loading, we check to see if we have breached
            //the visibleItemCount + bufferItemCount and then call loadMore();
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
                // Example: with 20 items and 6 visible, loadMore fires once the first visible
                // index reaches 9, since 20 - 6 = 14 <= 9 + 5.
                loadMore(currentPage + 1, totalItemCount);
                // Set right after loadMore so further scroll events do not request the same page
                // before its items arrive.
                isLoading = true;
            }
        }

        //Blueprint method to be overridden for implementation of loading more items either from database or via network request
        public abstract void loadMore(int page, int totalItemCount);
    }

}
