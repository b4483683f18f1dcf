/*
 * Shows a grid of seasonal recipes for the category passed in the fragment's arguments, loaded as
 * JSON from a server page and kept in DatabaseHandler for offline use. onActivityCreated sets the
 * title and ads, then loadingPopup starts GetData. GetData's result either builds the adapter from
 * fresh data and saves it, rebuilds the grid from the saved copy, or shows an offline dialog. When
 * the first page has more than five items, an InfiniteScrollListener starts a GetData2 for each
 * further page, which appends to the shared "xstream"-joined strings and refreshes the adapter.
 * Both tasks write the same fields and pageno, and onDestroy cancels them.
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

public class SeasonalGridFragment extends Fragment {
    View rootView;
    GridViewWithHeaderAndFooter list;
    LazyImageLoadAdapter adapter;
    ProgressBarCircularIndeterminate loadprogress,loadprogress1;
    /**
     * photos, qphotos, pid, duration, calories and favcount hold every loaded item as one string
     * per field, joined by "xstream"; the t-prefixed strings hold one extra page before it is
     * appended; the m-prefixed arrays are the split results handed to the adapter, index-aligned
     * across fields.
     */
    String category,photos,qphotos,pid,duration,calories,favcount,tphotos,tqphotos,tpid,tduration,tcalories,tfavcount;String[] mStrings,mqphotos,mpid,mduration,mcalories,mfavcount;LinearLayout progressbacklin;DatabaseHandler db;
    private DBHelper mydb;
    /**
     * Page number of the last page requested. It grows by one for each loadMore call, goes back
     * by one when that request fails, and is never reset while the fragment lives.
     */
    int pageno = 1;
    /**
     * Kept in a field so GetData2 can clear its isLoading flag when a page request fails.
     */
    InfiniteScrollListener scrollListener;
    Button btnLoadMore;
    /**
     * The running tasks are held so onDestroy can cancel them.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view used later is looked up from rootView, so onActivityCreated relies on this
        // inflation having run.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        return rootView;
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold a non-null "category" string, because the title and URL code
        // below call methods on it directly.
        category = this.getArguments().getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("seasonal_grid", "seasonal_grid");
        mFirebaseAnalytics.logEvent("seasonal_grid",params);
        db = new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);
        // "fd" and "md" get fixed titles; any other category is shown with its first letter
        // upper-cased, e.g. "winter" becomes "Winter", so an empty category would throw on
        // substring(0, 1).
        if(category.equals("fd")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Friendship day recipes");
        }else if(category.equals("md")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Summer Specials");
        }else{
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        }
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);
        MainActivity.result.setSelectionByIdentifier(1,false);
        // Encoding runs after the title is set so the title keeps the raw text; every URL and
        // cache key built later uses the encoded form, with spaces as %20 and hyphens as %27.
        category = category.replace(" ","%20");
        category = category.replace("-","%27");
        mydb = new DBHelper(getActivity());
        initTypeFace(getActivity());
        final AdView adView = (AdView)rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        int adstatus = 0;
        // If the stored "expiredate" is still in the future, adstatus becomes 1 and no ad is
        // requested; a date that fails to parse leaves adstatus at 0, so ads load.
        try {
            SharedPreferences sharedPref2 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String expiredate = sharedPref2.getString("expiredate", "0000-00-00");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);
            if (new Date().before(strDate)) {
                adstatus = 1;
            }else {
                adstatus = 0;
            }
        }catch(Exception e){ adstatus = 0; }
        if(adstatus != 1) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            // The banner stays GONE until an ad actually loads, so a failed ad request leaves no
            // empty space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
        loadingPopup();
    }
    private void loadingPopup(){
        obj = new GetData();
        // The language code is read from column 1 of the row returned by mydb.getData(1); the
        // cursor is closed before the URL is built.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();
        // This exact URL is rebuilt as the cache key in GetData.onPostExecute and in the retry
        // handler, so any change to its form must be made in all of those places or cached
        // responses will no longer be found.
        String urls = "http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname);
        obj.execute(urls);
    }

    /**
     * cancel(true) stops a pending task's onPostExecute from running, so no callback touches these
     * views after destruction; detaching the adapter drops the grid's reference to it.
     */
    public void onDestroy() {
        try {
            if (obj != null) {
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }
        }catch (Exception e)  { Log.e(e.getClass().getName(), e.getMessage(), e); }
        loadprogress.setVisibility(View.INVISIBLE);
        if(adapter != null)
            list.setAdapter(null);

        super.onDestroy();
    }
    private static Typeface typeFace = null;
    /**
     * Loads the font into the shared static field on each call; if the asset can't be read, the
     * trace is printed and the previous value stays.
     */
    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Nexa_Light.otf");
        } catch (Exception e ) { e.printStackTrace(); }
    }
    /**
     * Fetches one further page for the infinite scroll; the download and parse match GetData, but
     * results go into the t-prefixed fields so the already shown items stay intact until
     * onPostExecute merges them.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params)
        {
            BufferedReader bufferedReader = null;
            try
            {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection)uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line ="";
                // readLine drops line endings, so lines are joined with nothing between them
                // before the JSON is parsed.
                while((line = bufferedReader.readLine()) != null)
                {
                    buffer.append(line);
                }
                bufferedReader.close();
                String data = buffer.toString();
                JSONObject jsonobj = new JSONObject(data);
                JSONArray albumdata = (JSONArray) jsonobj.get("data");
                // Reset on every page so values from the previous page are not appended twice.
                tphotos = ""; tpid = "";  tqphotos = ""; tduration = ""; tcalories = "";  tfavcount = "";
                // The loop stops one short of the array length, so the last element of "data" is
                // never added; an array of 11 entries yields 10 items.
                for(int j=0; j < albumdata.length()-1; j++){
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    // Each value is followed by "xstream", giving e.g. "axstreambxstream" for two
                    // items.
                    tphotos = tphotos + (String) sobj.get("source") + "xstream";
                    tqphotos = tqphotos + (String) sobj.get("qsource") + "xstream";
                    tpid = tpid + (String) sobj.get("id") + "xstream";
                    tduration = tduration + (String) sobj.get("duration") + "xstream";
                    tcalories = tcalories + (String) sobj.get("calories") + "xstream";
                    tfavcount = tfavcount + (String) sobj.get("favcount") + "xstream";
                }
                // The size parameters are rewritten only in the photo URLs, not in qsource, so the
                // grid requests 400x300 images instead of 266x182.
                tphotos = tphotos.replaceAll("width=266", "width=400");
                tphotos = tphotos.replaceAll("height=182", "height=300");
                tphotos = tphotos.replaceAll("w_266", "w_400");
                tphotos = tphotos.replaceAll("h_182", "h_300");
                // The raw body is returned as the success signal; a non-null result can still
                // carry zero items.
                return data;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch(Exception f){
            }finally
            {
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (Exception e){
                    }
                }
            }
            // Any exception, including a JSON error or a missing field, ends here with null, which
            // onPostExecute treats as a failed page.
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.INVISIBLE);
            if(result != null) {
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);

                // An empty page appends nothing; pageno is not rolled back, and since the item
                // count doesn't grow, the listener's isLoading stays true and no further page is
                // requested.
                if (tphotos.length() != 0) {
                    // Strips the trailing 7-character "xstream" so the join below doesn't create
                    // an empty entry.
                    tphotos = tphotos.substring(0, tphotos.length() - 7);
                    tqphotos = tqphotos.substring(0, tqphotos.length() - 7);
                    tpid = tpid.substring(0, tpid.length() - 7);
                    tduration = tduration.substring(0, tduration.length() - 7);
                    tcalories = tcalories.substring(0, tcalories.length() - 7);
                    tfavcount = tfavcount.substring(0, tfavcount.length() - 7);
                    // Joins the new page to what is shown, e.g. "axstreamb" + "xstream" + "c"
                    // gives "axstreambxstreamc", which splits into three items.
                    photos = photos + "xstream" + tphotos;
                    qphotos = qphotos + "xstream" + tqphotos;
                    pid = pid + "xstream" + tpid;
                    duration = duration + "xstream" + tduration;
                    calories = calories + "xstream" + tcalories;
                    favcount = favcount + "xstream" + tfavcount;
                    // The arrays are rebuilt from the whole accumulated string, so the adapter
                    // receives all items so far, not just the new page.
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mpid = pid.split("xstream");
                    mduration = duration.split("xstream");
                    mcalories = calories.split("xstream");
                    mfavcount = favcount.split("xstream");
                    adapter.updateList(mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
                }
            } else {
                // The page failed: hide the spinners and let the next scroll ask for it again
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);
                // Undoes the increment made in loadMore, so after page 3 fails pageno returns to 2
                // and the next loadMore asks for page 3 again.
                pageno = pageno - 1;
                // isLoading is private to the inner class but reachable from the enclosing class;
                // scrollListener is set here because GetData2 is only started from loadMore.
                scrollListener.isLoading = false;
            }}
    }


    /**
     * Fetches the first page; the download and parse match GetData2 but fill the base fields, and
     * onPostExecute decides between fresh data, the cached copy and the offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params)
        {
            BufferedReader bufferedReader = null;
            try
            {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection)uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line ="";
                while((line = bufferedReader.readLine()) != null)
                {
                    buffer.append(line);
                }
                bufferedReader.close();
                String data = buffer.toString();
                JSONObject jsonobj = new JSONObject(data);
                JSONArray albumdata = (JSONArray) jsonobj.get("data");
                // Reset so the first page replaces any earlier contents rather than appending to
                // them.
                photos = ""; qphotos = ""; pid = ""; duration = ""; calories = "";  favcount = "";
                for(int j=0; j < albumdata.length()-1; j++){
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
                return data;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch(Exception f){
            }finally
            {
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    }
                    catch (Exception e){
                    }
                }
            }
            return null;
        }
        /**
         * A null result means the download or parse failed, so the saved response for the same URL
         * is tried; a non-null result is saved and shown.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.INVISIBLE);
            if(result==null){
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                // The cache is keyed by the full request URL, so a different language or category
                // finds no entry.
                int count = db.getResponseCount("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category+"&lang="+lang+ "&appname="+getActivity().getString(R.string.appname));
                if (count > 0) {
                    String data = db.getResponse("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category+"&lang="+lang+ "&appname="+getActivity().getString(R.string.appname));
                    try{
                        JSONObject jsonobj = new JSONObject(data);
                        JSONArray albumdata = (JSONArray) jsonobj.get("data");
                        // The saved body is parsed again with the same rules as doInBackground:
                        // last element skipped and photo sizes rewritten.
                        photos = ""; qphotos = ""; pid = ""; duration = ""; calories = "";  favcount = "";
                        for(int j=0; j < albumdata.length()-1; j++){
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
                    }catch(Exception e){
                    }
                    // The trailing "xstream" is not stripped on this path, but String.split drops
                    // trailing empty strings, so "axstreambxstream" still yields ["a", "b"].
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mpid = pid.split("xstream");
                    mduration = duration.split("xstream");
                    mcalories = calories.split("xstream");
                    mfavcount = favcount.split("xstream");
                    // No scroll listener is attached on this path, so the cached grid shows only
                    // the first page.
                    list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
                    adapter = new LazyImageLoadAdapter(getActivity(), mStrings,mqphotos,mpid,mduration,mcalories,mfavcount);
                    list.setAdapter(adapter);
                }else{
                    // With neither network data nor a cached copy, a non-cancelable dialog makes
                    // the user choose retry, exit, back, or one of the two text items.
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    final TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);final TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                    final AlertDialog conDialog  = new AlertDialog.Builder(getActivity())
                            .setTitle("Connection error !")
                            .setCancelable(false)
                            .setView(textEntryView)
                            .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                                // An AsyncTask can run only once, so retry builds a new GetData
                                // and stores it in obj so onDestroy can still cancel it.
                                public void onClick(DialogInterface ddialog, int which) {
                                    obj = new GetData();
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang = rs.getString(1);
                                    rs.close();
                                    String urls = "http://recipeserver.example/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/seasonalgrid.php?category="+category+"&lang="+lang+"&appname="+getActivity().getString(R.string.appname);
                                    loadprogress1.setVisibility(View.VISIBLE);
                                    obj.execute(urls);
                                }
                            })
                            .setNegativeButton("Exit",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Exit finishes the whole activity, not just this fragment.
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            })
                            .create();
                    conDialog.show();
                    // Pops the top back-stack entry, adds the favorites fragment under the tag
                    // "favorites" and dismisses the dialog; a failed dismiss is only logged.
                    tfavorites.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new FindPeopleFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                            try{
                                conDialog.dismiss();
                            } catch (Exception e)  { Log.e(e.getClass().getName(), e.getMessage(), e); }
                        }
                    });
                    // Same as the favorites item, but opens the shopping list fragment under the
                    // tag "shoppinglist".
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new ShoppinglistFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                            try{
                                conDialog.dismiss();
                            } catch (Exception e)  { Log.e(e.getClass().getName(), e.getMessage(), e); }
                        }
                    });}
            } else{
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                int count = db.getResponseCount("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category+"&lang="+lang+ "&appname="+getActivity().getString(R.string.appname));
                // The old entry is deleted before the new one is added, so at most one saved
                // response per URL comes from this code.
                if (count > 0) {db.deleteResponse("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category+"&lang="+lang+ "&appname="+getActivity().getString(R.string.appname));}
                db.addoffline(new Contact("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category+"&lang="+lang+ "&appname="+getActivity().getString(R.string.appname), result));
                // More than 7 characters means at least one item plus its separator, e.g.
                // "uxstream" has 8; a single item with an empty source is exactly "xstream" and
                // counts as no recipes.
                if(photos.length() > 7) {
                    // The trailing separator is removed here so a later GetData2 can join pages
                    // with a single "xstream".
                    photos = photos.substring(0,photos.length() - 7);qphotos = qphotos.substring(0,qphotos.length() - 7);pid = pid.substring(0,pid.length() - 7);duration = duration.substring(0,duration.length() - 7);calories = calories.substring(0,calories.length() - 7);favcount = favcount.substring(0,favcount.length() - 7);
                    mStrings = photos.split("xstream"); mqphotos = qphotos.split("xstream"); mpid = pid.split("xstream"); mduration = duration.split("xstream"); mcalories = calories.split("xstream"); mfavcount = favcount.split("xstream");
                    list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
                    adapter = new LazyImageLoadAdapter(getActivity(), mStrings, mqphotos, mpid, mduration, mcalories, mfavcount);
                    list.setAdapter(adapter);
                    // Paging is attached only when the first page has more than five items, which
                    // is also the listener's buffer size.
                    if (mStrings.length > 5) {
                        list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
                            @Override
                            public void loadMore(int page, int totalItemsCount) {
                                pageno = pageno + 1;
                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);
                                // Each page gets a new GetData2 stored in obj2, so onDestroy
                                // cancels only the most recent one.
                                obj2 = new GetData2();
                                Cursor rs = mydb.getData(1);
                                rs.moveToFirst();
                                String lang = rs.getString(1);
                                rs.close();
                                String urls = "http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno);
                                obj2.execute(urls);
                            }
                        });
                    }
                }else{
                    // Shown when the request succeeded but produced no items.
                    new SnackBar(getActivity(), "Sorry, No matching recipes found! We will add more recipes soon!").show();
                }
            }}}
    /**
     * Tracks the adapter's item count to decide when the user is near the end and loadMore should
     * run; subclasses supply loadMore, and isLoading blocks repeat calls until the count grows.
     */
    public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

        //number of remaining items at which the next page is requested
        private int bufferItemCount = 5;
        //set the current page which we are, default 0
        private int currentPage = 0;
        //set the itemCount, that you can compare if it is different
        private int itemCount = 0;
        //define if the list is loading
        private boolean isLoading = true;
        public InfiniteScrollListener(int bufferItemCount) {
            this.bufferItemCount = bufferItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //keep empty
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A shrinking count means the list was reset; an empty list is marked as loading so
            // nothing is requested until items arrive.
            if (totalItemCount < this.itemCount) {
                this.itemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.isLoading = true;
                }
            }

            //something like a init
            if (isLoading && totalItemCount > itemCount) {
                // The count grew past the last recorded value, so the previous load is taken as
                // finished and the page counter moves on; the first scroll event with items, e.g.
                // 12 items against itemCount 0, ends the initial loading state.
                isLoading = false;
                itemCount = totalItemCount;
                currentPage++;
            }

            //eventually start the next background job
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
                // Triggers when the items below the visible window are no more than the buffer;
                // with 20 items, 6 visible and a buffer of 5, 14 <= first + 5 holds once the first
                // visible item reaches 9.
                loadMore(currentPage + 1, totalItemCount);

                // Set right away so later scroll events don't call loadMore again until the count
                // grows or the caller clears the flag.
                isLoading = true;
            }

        }

        //Load more items to the listView at the end.
        public abstract void loadMore(int page, int totalItemsCount);

    }
}
