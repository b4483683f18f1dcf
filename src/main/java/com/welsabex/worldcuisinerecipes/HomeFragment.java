/*
 * Builds the home screen. On creation it logs an analytics event, decides from a stored expiry
 * date whether to request a banner ad, wires a floating menu for voice and image search,
 * configures the search box shared through MainActivity, and then starts GetData to fetch the home
 * feed. GetData downloads one JSON document with data, topdata and personaldata arrays and
 * flattens each array into "xstream"-joined strings held in fields. Its onPostExecute either
 * caches the raw JSON by request URL or, on failure, falls back to that cache or an offline
 * dialog, then splits the strings into parallel arrays that drive the slider, seasonal buttons,
 * recommendation row and category grid. GetData2 fetches search predictions once three characters
 * are typed.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads MainActivity's static search box, drawer and toolbar directly, so those must already exist
 * when onActivityCreated runs.
 */
public class HomeFragment extends Fragment {
    /**
     * Both fonts are static, so each asset is loaded at most once per process and shared by every
     * instance; a field stays null if its load fails.
     */
    private static Typeface typeFace = null;
    private static Typeface itypeFace = null;
    /**
     * Category grid built from the data array; its header view holds the slider, the seasonal
     * buttons and the recommendation row.
     */
    GridViewWithHeaderAndFooter list;
    LazyImage adapter;
    public ImageLoaderCrop imageLoader;
    /**
     * Main section: the source, qsource and lang values of each data entry, joined with "xstream",
     * and the arrays split from them; index i in each array refers to the same entry.
     */
    String[] mStrings;
    String[] mqphotos;
    String[] mheadings;
    String photos;
    String headings;
    String qphotos;
    /**
     * Top section, in the same layout as the main one; the slider uses every entry, and entries 4
     * to 7 also label the four seasonal buttons.
     */
    String[] tmStrings;
    String[] tmqphotos;
    String[] tmheadings;
    String tphotos;
    String theadings;
    String tqphotos;
    /**
     * Personal section: the same three values plus a duration, kept aligned index by index so the
     * recommendation loop can read all four arrays with one index.
     */
    String[] pmStrings;
    String[] pmqphotos;
    String[] pmheadings;
    String[] pmduration;
    String pphotos;
    String pheadings;
    String pqphotos;
    String pduration;
    /**
     * Prediction qsource values from GetData2, joined, then split for the search box.
     */
    String[] searchmqphotos;
    String searchqphotos;
    /**
     * Only the most recent task of each kind is held here; Retry and the search listener replace
     * these references with new tasks.
     */
    GetData obj;
    GetData2 obj2;
    View rootView;
    /**
     * Response cache that stores raw JSON keyed by the full request URL and is read when the
     * network fetch fails.
     */
    DatabaseHandler db;
    /**
     * Settings store; in getData(1), column 1 supplies the lang parameter of every feed request.
     */
    private DBHelper mydb;
    /**
     * Sent as the userid parameter, so it is part of every request URL and therefore part of each
     * cache key.
     */
    String android_id;
    private FirebaseAnalytics mFirebaseAnalytics;
    ProgressBarCircularIndeterminate loadprogress;
    private RecyclerView mRecyclerView;
    private MyPersonalRecyclerAdapter personaladapter;
    /**
     * Reused for every load and cleared before each refill, so a reload does not duplicate items.
     */
    private List<FeedItem> feedItemList = new ArrayList<FeedItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTypeFace(getActivity());
        iinitTypeFace(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // One "home_page" event is logged each time this fragment's activity-created callback
        // runs.
        Bundle params = new Bundle();
        params.putString("home", "home");
        mFirebaseAnalytics.logEvent("home_page", params);
        android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        db=new DatabaseHandler(getActivity());
        loadprogress=(ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

        //-------------------------------------------------------------Ads View Creation-------------------------------------------------------------------------------------
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded fires, so an ad that never loads takes no space.
        adView.setVisibility(View.GONE);
        // adstatus becomes 1 only when a stored expiry date parses and lies after the current
        // time; any parse error is swallowed and leaves it at 0, so the ad is requested.
        int adstatus=0;
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String expiredate = preferences.getString("expiredate", "0000-00-00");
            SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);

            Date currentDate = new Date();
            if (currentDate.before(strDate)) {
                adstatus=1;
            }
        }catch (Exception e)
        {}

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
        //---------------------------------------------------------Floating Button Action Start--------------------------------------------------------------------------------------
        final View bckgroundDimmer=rootView.findViewById(R.id.background_dimmer);
        final FloatingActionsMenu actionmenu = (FloatingActionsMenu)rootView. findViewById(R.id.multiple_actions);
        actionmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                bckgroundDimmer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                bckgroundDimmer.setVisibility(View.GONE);
            }
        });
        bckgroundDimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionmenu.isExpanded()) {
                    actionmenu.collapse();
                }
            }
        });
        FloatingActionButton actionone = (FloatingActionButton)rootView.findViewById(R.id.action_one);
        actionone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something");

                // If no app handles the recognizer intent, the ActivityNotFoundException is
                // swallowed and nothing opens, but the menu still collapses.
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException a) {
                }
                actionmenu.collapse();}
        });
        FloatingActionButton actiontwo = (FloatingActionButton)rootView.findViewById(R.id.action_two);
        actiontwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ImageSearchFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // add rather than replace keeps the home view alive underneath, and the back stack
                // entry lets Back return to it.
                fm.beginTransaction().add(R.id.frame_container, fragment, "imagesearch").addToBackStack("imagesearch").commit();
                actionmenu.collapse();}
        });
        //---------------------------------------------------------Floating Button Action Finish--------------------------------------------------------------------------------------

        //---------------------------------------------------------Searchbox Setup Start--------------------------------------------------------------------------------------
        MainActivity.search.setVisibility(View.VISIBLE);
        MainActivity.search.setLogoText("Search for recipes");
        MainActivity.search.setHint("Search for recipes");
        MainActivity.search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                MainActivity.result.openDrawer();
            }

        });
        // Marks the drawer entry with identifier 1 as the selected one.
        MainActivity.result.setSelectionByIdentifier(1,false);
        MainActivity.search.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchClosed() {
                // A non-empty back stack means another fragment sits over home; only then is the
                // bar hidden with its circular animation, while on home alone it stays.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();

                if(count!=0) {
                    MainActivity.search.hideCircularly(getActivity());
                }
            }

            @Override
            public void onSearchTermChanged(String terms) {
                // Fires one prediction request when the term reaches exactly three characters;
                // typing further sends nothing, and deleting back to three characters sends
                // another request.
                if( terms.length()==3) {
                    obj2=new GetData2();
                    // Uri.encode escapes the typed text so spaces or symbols cannot break the
                    // query string.
                    String url="http://recipes.example/hbrecipes2/searchprediction.php?query="+Uri.encode(terms);
                    obj2.execute(url);
                }
            }

            @Override
            public void onSearch(String searchTerm) {
                // A failure while setting the toolbar title is ignored so the search still opens.
                try {
                    MainActivity.toolbar.setTitle(searchTerm);
                }catch (Exception e)
                {

                }
                Fragment fragment = new SearchResults();
                Bundle bundle=new Bundle();
                bundle.putString("searchquery",searchTerm);
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // commitAllowingStateLoss lets the transaction run even after the activity saved
                // its state, at the risk of it not being restored later.
                fragmentManager.beginTransaction()
                        .add(R.id.frame_container,fragment,"search").addToBackStack("search")
                        .commitAllowingStateLoss();


            }

            @Override
            public void onResultClick(SearchResult result) {
                try {
                    MainActivity.toolbar.setTitle(result.toString());
                }catch (Exception e)
                {

                }
                Fragment fragment = new SearchResults();
                Bundle bundle=new Bundle();
                bundle.putString("searchquery",result.toString());
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Unlike onSearch this uses commit(), which throws IllegalStateException if called
                // after the activity saved its state.
                fragmentManager.beginTransaction()
                        .add(R.id.frame_container,fragment,"search").addToBackStack("search")
                        .commit();
            }

            @Override
            public void onSearchCleared() {

            }

        });
        //---------------------------------------------------------Searchbox Setup Finish--------------------------------------------------------------------------------------
        mydb=new DBHelper(getActivity());
        //---------------------------------------------------------Method Calling For Server Requesting--------------------------------------------------------------------------------------
        loadingPopup();

    }
    //----------------------------------------------------------Method For Requesting The Server For The Data------------------------------------------------------------------------------
    private void loadingPopup() {
        obj=new GetData();
        Cursor rs=mydb.getData(1);
        // Assumes the settings row exists; if the cursor is empty, getString throws and no request
        // starts.
        rs.moveToFirst();

        String lang = rs.getString(1);
        rs.close();
        String url = "http://recipes.example/hbrecipes71/commoncodes/newcategories.php?userid="+android_id+"&appname="+getActivity().getString(R.string.appname)+"&lang="+lang;
        obj.execute(url);
    }
    //----------------------------------------------------------Cancelling The AsyncTask When Navigating Out Of The Fragment And Also Removing The Data From The Memory------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Cancelling the tasks stops their onPostExecute from running. Otherwise they could touch views
        // and getActivity() after the fragment is gone.
        if(obj!=null)
        {
            obj.cancel(true);
        }
        if(obj2!=null)
        {
            obj2.cancel(true);
        }
        // The adapter checks also guard the views: list and mRecyclerView are assigned only in
        // onPostExecute, just before their adapters, so a non-null adapter means its view is set.
        loadprogress.setVisibility(View.INVISIBLE);
        if(adapter!=null) {
            list.setAdapter(null);
        }
        if(personaladapter!=null)
        {
            mRecyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Loads the Roboto font used with the bold style on the header labels. On failure it prints
     * the stack trace and leaves the field null, so a later call tries again; meanwhile
     * setTypeface(null, BOLD) falls back to the default bold font.
     */
    public static void iinitTypeFace(Context context) {

        if (itypeFace == null) {
            try {
                itypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }
    //----------------------------------------------------------Initializing Font For The App, Loading Font From Assets------------------------------------------------------------------------------
    public static void initTypeFace(Context context) {

        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "GreatVibes-Regular.otf");
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Fragment fragment = new SearchResults();
                    Bundle bundle=new Bundle();
                    bundle.putString("searchquery",result.get(0));
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .add(R.id.frame_container,fragment,"search").addToBackStack("search")
                            .commitAllowingStateLoss();

                }
                break;
            }

        }
    }
    //---------------------------------------------------------Pagger Logic For The Endless Sliding--------------------------------------------------------------------------------------
    public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
        private ViewPager mViewPager;
        private int mCurrentPosition;
        private int mScrollState;

        public CircularViewPagerHandler(final ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override public void onPageSelected(int position) {
            // Remembers the last selected page for the wrap check.
            mCurrentPosition = position;
        }

        @Override public void onPageScrollStateChanged(int state) {
            // handleScrollState runs before mScrollState is updated, so isScrollStateSettling
            // inspects the previous state; the wrap happens only when the pager goes idle from a
            // state other than settling.
            handleScrollState(state);
            mScrollState = state;
        }

        private void handleScrollState(final int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setNextItemIfNeeded();
            }
        }

        private void setNextItemIfNeeded() {
            if (!isScrollStateSettling()) {
                handleSetNextItem();
            }
        }

        private boolean isScrollStateSettling() {
            return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
        }

        /**
         * Example with five pages: lastPosition is 4, so resting on 0 jumps to 4 and resting on 4
         * jumps to 0; pages 1 to 3 are left alone. false means the jump has no animation.
         */
        private void handleSetNextItem() {
            final int lastPosition = mViewPager.getAdapter().getCount() - 1;
            if (mCurrentPosition == 0) {
                mViewPager.setCurrentItem(lastPosition, false);
            } else if (mCurrentPosition == lastPosition) {
                mViewPager.setCurrentItem(0, false);
            }
        }
    }
    //----------------------------------------------------------SearchResult Background Thread For Fetching Data------------------------------------------------------------------------------
    public class GetData2 extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {

                URL uri = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));

                // readLine strips line terminators, so the body is rejoined without newlines,
                // which JSON parsing does not need.
                StringBuffer sb = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                String data = sb.toString();
                JSONObject fulldata = new JSONObject(data);
                // A missing "data" key or a non-array value throws, is swallowed below, and yields
                // null, so nothing is added to the search box.
                JSONArray albumdata = (JSONArray) fulldata.get("data");

                // Reset first so predictions from an earlier request are not carried over.
                searchqphotos="";


                for (int j = 0; j < albumdata.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    searchqphotos = searchqphotos + (String) sobj.get("qsource") + "xstream";
                }
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            } finally {
                // Closing a reader that was already closed has no effect, so this second close
                // after a successful read does no harm.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * String.split drops trailing empty strings, so the final "xstream" yields no extra entry;
         * each remaining value becomes a suggestion with the history icon.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                searchmqphotos = searchqphotos.split("xstream");
                for (int x = 0; x < searchmqphotos.length; x++) {
                    SearchResult option = new SearchResult(searchmqphotos[x], getResources().getDrawable(R.drawable.ic_history));
                    MainActivity.search.addSearchable(option);
                }

            }

        }
    }
    //----------------------------------------------------------Background Thread For Fetching Data------------------------------------------------------------------------------
    public class GetData extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {

                URL uri = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));

                StringBuffer sb = new StringBuffer("");
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                String data = sb.toString();
                JSONObject fulldata = new JSONObject(data);

                // All three keys must be present as arrays; a missing key throws and makes the
                // task return null, which sends onPostExecute down the offline path.
                JSONArray albumdata = (JSONArray) fulldata.get("data");
                JSONArray albumtopdata=(JSONArray) fulldata.get("topdata");
                JSONArray albumpersonaldata=(JSONArray) fulldata.get("personaldata");

                // Each array is flattened into "xstream"-joined strings; for example, sources "a"
                // and "b" give "axstreambxstream", which later splits back into ["a", "b"].
                photos="";
                qphotos="";
                headings="";
                for (int j = 0; j < albumdata.length(); j++) {
                    JSONObject sobj =  (JSONObject) albumdata.get(j);
                    photos = photos + (String) sobj.get("source")+"xstream";
                    qphotos = qphotos + (String) sobj.get("qsource")+"xstream";
                    headings = headings + (String) sobj.get("lang")+"xstream";
                }

                tphotos="";
                tqphotos="";
                theadings="";
                for (int j = 0; j < albumtopdata.length(); j++) {
                    JSONObject sobj =  (JSONObject) albumtopdata.get(j);
                    tphotos = tphotos + (String) sobj.get("source")+"xstream";
                    tqphotos = tqphotos + (String) sobj.get("qsource")+"xstream";
                    theadings = theadings + (String) sobj.get("lang")+"xstream";
                }

                pphotos="";
                pqphotos="";
                pheadings="";
                pduration="";
                for (int j = 0; j < albumpersonaldata.length(); j++) {
                    JSONObject sobj =  (JSONObject) albumpersonaldata.get(j);
                    pphotos = pphotos + (String) sobj.get("source")+"xstream";
                    pqphotos = pqphotos + (String) sobj.get("qsource")+"xstream";
                    pheadings = pheadings + (String) sobj.get("lang")+"xstream";
                    // An empty duration is stored as a single space so split keeps its slot. For
                    // durations "10" and "", the result "10xstream xstream" splits to ["10", " "],
                    // while "10xstreamxstream" would split to ["10"], leaving pmduration shorter
                    // than the other personal arrays.
                    if(!((String) sobj.get("duration")).equals("")) {
                        pduration = pduration + (String) sobj.get("duration")+"xstream";
                    }
                    else {
                        pduration = pduration +" xstream";
                    }
                }

                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread and uses getActivity() and getView(), so the fragment must still
         * be attached; onDestroy cancels the task to stop this from running after that.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

         //---------------------------------------------------------Logic For Showing A Showcase View (Guide)---------------------------------------------------------------------------------------
            SharedPreferences prefs1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The guide shows only when the stored value is exactly 1, and it is then raised to 2
            // so it never shows again; with the default of 0 it never shows here.
            int tutorial=prefs1.getInt("tutorial", 0);
            if(tutorial==1) {
                ViewTarget viewTarget = new ViewTarget(R.id.action_search, getActivity());

                final ShowcaseView sv = new ShowcaseView.Builder(getActivity())
                        .withMaterialShowcase()
                        .setStyle(R.style.sv_backgroundColor)
                        .setTarget(viewTarget)
                        .setContentTitle("New and Improved Search")
                        .setContentText("Tap here to search for cuisines, recipes and many more...")
                        .hideOnTouchOutside()
                        .build();


                sv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sv.hide();
                    }
                });
                tutorial++;
                SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                editor1.putInt("tutorial", tutorial);
                // commit() writes synchronously, so the new value is on disk before this method
                // continues.
                editor1.commit();
            }
            if (result == null) {
            //-----------------------------------------------------When Network Error Occured, Displaying Data From Sqlite-------------------------------------------------------------------------------------
                loadprogress.setVisibility(View.INVISIBLE);
                // Same language lookup and URL as loadingPopup, so the cache lookup uses the key
                // the last successful fetch stored under.
                Cursor rs=mydb.getData(1);
                rs.moveToFirst();

                String lang = rs.getString(1);
                rs.close();
                String url = "http://recipes.example/hbrecipes71/commoncodes/newcategories.php?userid="+android_id+"&appname="+getActivity().getString(R.string.appname)+"&lang="+lang;
                // When a cached response exists it takes the place of the network result and goes
                // through the same parsing below.
                int n=db.getResponseCount(url);
                if(n>0)
                {
                    result=db.getResponse(url);
                }
                else
                {
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    // Custom layout with two links, favorites and shopping list, that work without
                    // network access.
                    final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    final TextView tfavorites=(TextView) textEntryView.findViewById(R.id.item9);
                    final TextView tshoppinglist=(TextView) textEntryView.findViewById(R.id.item10);
                    // Not cancelable, so the user must pick a button or a link to leave the
                    // dialog.
                    final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                            .setTitle("Connection error !")
                            .setCancelable(false)
                            .setView(textEntryView)

                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry shows the spinner again and starts a fresh GetData
                                    // with the same URL, replacing obj so onDestroy cancels the
                                    // new task.
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj=new GetData();
                                    Cursor rs=mydb.getData(1);
                                    rs.moveToFirst();

                                    String lang = rs.getString(1);
                                    rs.close();
                                    String url = "http://recipes.example/hbrecipes71/commoncodes/newcategories.php?userid="+android_id+"&appname="+getActivity().getString(R.string.appname)+"&lang="+lang;
                                    obj.execute(url);

                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Exit closes the whole activity.
                                    getActivity().finish();
                                }
                            })
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel behaves like the Back key.
                                    getActivity().onBackPressed();
                                }
                            })
                            .create();
                    conDialog.show();
                    tfavorites.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Fragment fragment = new FindPeopleFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // popBackStack is asynchronous, so the count does not shrink inside
                            // the loop and one pop is queued for each entry, clearing every
                            // overlay before the replace.
                            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                fm.popBackStack();
                            }
                            fm.beginTransaction().replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();

                            try {
                                // These are plain views, not dialog buttons, so the dialog does
                                // not close on its own and must be dismissed here; any failure is
                                // logged.
                                conDialog.dismiss();
                            } catch (Exception e) {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                    tshoppinglist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new ShoppinglistFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                fm.popBackStack();
                            }
                            fm.beginTransaction().replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();

                            try {
                                conDialog.dismiss();
                            } catch (Exception e) {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });

                    // Nothing cached to show; the dialog handles what happens next
                    return;
                }
            }
            else {
                // A successful fetch hides the spinner and refreshes the cache.
                loadprogress.setVisibility(View.INVISIBLE);
            //-----------------------------------------------------When Network Error Not Occured, Storing Data In Sqlite For Later Use---------------------------------------------------------------------------------------
                Cursor rs=mydb.getData(1);
                rs.moveToFirst();

                String lang = rs.getString(1);
                rs.close();
                String url = "http://recipes.example/hbrecipes71/commoncodes/newcategories.php?userid="+android_id+"&appname="+getActivity().getString(R.string.appname)+"&lang="+lang;
                // Deleting first keeps at most one cached row per URL, so the cache always holds
                // the latest response.
                int n=db.getResponseCount(url);
                if(n>0)
                {
                    db.deleteResponse(url);
                }
                db.addoffline(new Contact(url,result));
            }

            // This parse repeats the one in doInBackground, because cached data never passed
            // through that method. If parsing fails, the exception is swallowed and the string
            // fields keep whatever they held when it was thrown.
            try {
            //-----------------------------------------------------If Caching Or Offline Storing The Data, Parsing From Json-------------------------------------------------------------------------------------
                JSONObject fulldata = new JSONObject(result);
                JSONArray albumdata = (JSONArray) fulldata.get("data");
                JSONArray albumtopdata = (JSONArray) fulldata.get("topdata");
                JSONArray albumpersonaldata = (JSONArray) fulldata.get("personaldata");

                photos = "";
                qphotos = "";
                headings = "";
                for (int j = 0; j < albumdata.length(); j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos = photos + (String) sobj.get("source") + "xstream";
                    qphotos = qphotos + (String) sobj.get("qsource") + "xstream";
                    headings = headings + (String) sobj.get("lang") + "xstream";
                }

                tphotos = "";
                tqphotos = "";
                theadings = "";
                for (int j = 0; j < albumtopdata.length(); j++) {
                    JSONObject sobj = (JSONObject) albumtopdata.get(j);
                    tphotos = tphotos + (String) sobj.get("source") + "xstream";
                    tqphotos = tqphotos + (String) sobj.get("qsource") + "xstream";
                    theadings = theadings + (String) sobj.get("lang") + "xstream";
                }

                pphotos = "";
                pqphotos = "";
                pheadings = "";
                pduration = "";
                for (int j = 0; j < albumpersonaldata.length(); j++) {
                    JSONObject sobj = (JSONObject) albumpersonaldata.get(j);
                    pphotos = pphotos + (String) sobj.get("source") + "xstream";
                    pqphotos = pqphotos + (String) sobj.get("qsource") + "xstream";
                    pheadings = pheadings + (String) sobj.get("lang") + "xstream";
                    if (!((String) sobj.get("duration")).equals("")) {
                        pduration = pduration + (String) sobj.get("duration") + "xstream";
                    } else {
                        pduration = pduration + " xstream";
                    }
                }

            } catch (Exception e) {
            }
            mStrings = photos.split("xstream");
            mqphotos = qphotos.split("xstream");
            mheadings = headings.split("xstream");
            // getView() returns the view from onCreateView, where the grid lives.
            list = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.list);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A new header is inflated on each run, with no parent because it is attached to the
            // grid later.
            View header = inflater.inflate(R.layout.screen, null);
            tmStrings = tphotos.split("xstream");
            tmqphotos = tqphotos.split("xstream");
            tmheadings = theadings.split("xstream");

            //--------------------------------------------------------------Top Slider Logic Start Here------------------------------------------------------------------
            ViewPager viewPager = (ViewPager) header
                    .findViewById(R.id.viewPager);
            CircleIndicator indicator = (CircleIndicator) header
                    .findViewById(R.id.indicator_default);
            // The slider receives the top section's headings, qsource values and sources as
            // parallel arrays.
            PagerAdapter pageadapter = new CustomAdapterImageslider(getActivity(), tmheadings, tmqphotos, tmStrings);

            viewPager.setAdapter(pageadapter);
            indicator.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new CircularViewPagerHandler(viewPager));
            //--------------------------------------------------------------Top Slider Logic Finish Here------------------------------------------------------------------

            //--------------------------------------------------------------Seasonal Section Navigation Assigning Logic------------------------------------------------------------------
            final Button topbutton1 = (Button) header.findViewById(R.id.topbutton1);
            final Button topbutton2 = (Button) header.findViewById(R.id.topbutton2);
            final Button topbutton3 = (Button) header.findViewById(R.id.topbutton3);
            final Button topbutton4 = (Button) header.findViewById(R.id.topbutton4);
            topbutton1.setText(tmheadings[4]);
            topbutton2.setText(tmheadings[5]);
            topbutton3.setText(tmheadings[6]);
            topbutton4.setText(tmheadings[7]);
            // Each button opens SeasonalGridFragment with the qsource at the same index as its
            // label as "category", and hides the search box while the grid is shown.
            topbutton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity.search.setVisibility(View.GONE);
                    Fragment fragment = new SeasonalGridFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("category", tmqphotos[4]);
                    fragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.beginTransaction().add(R.id.frame_container, fragment,"gridpage").addToBackStack("gridpage")
                            .commit();
                }
            });
            topbutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.search.setVisibility(View.GONE);
                    Fragment fragment = new SeasonalGridFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("category", tmqphotos[5]);
                    fragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.beginTransaction().add(R.id.frame_container, fragment,"gridpage").addToBackStack("gridpage")
                            .commit();
                }
            });
            topbutton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.search.setVisibility(View.GONE);
                    Fragment fragment = new SeasonalGridFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("category", tmqphotos[6]);
                    fragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.beginTransaction().add(R.id.frame_container, fragment,"gridpage").addToBackStack("gridpage")
                            .commit();
                }
            });
            topbutton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.search.setVisibility(View.GONE);
                    Fragment fragment = new SeasonalGridFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("category", tmqphotos[7]);
                    fragment.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.beginTransaction().add(R.id.frame_container, fragment,"gridpage").addToBackStack("gridpage")
                            .commit();


                }
            });
            //--------------------------------------------------------------Seasonal Section Navigation Assigning Logic Finished------------------------------------------------------------------
            mRecyclerView = (RecyclerView) header.findViewById(R.id.personal_view);
            final TextView textrecom=(TextView)header.findViewById(R.id.textrecom);
            final TextView textmore=(TextView)header.findViewById(R.id.textmore);
            final TextView textallrecipe=(TextView)header.findViewById(R.id.textallrecipe);
            final LinearLayout linrow3=(LinearLayout)header.findViewById(R.id.linrow3);
            final View bottommargin=header.findViewById(R.id.bottommargin);
            final ImageView personalimg=(ImageView)header.findViewById(R.id.personalimg);

            //-------------------------------------------------------------Recommendation More Button Action----------------------------------------------------------------------------
            textmore.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Fragment fragment = new GridRecommendation();
                                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                                fm.beginTransaction().add(R.id.frame_container, fragment,"gridpage").addToBackStack("gridpage")
                                                        .commit();
                                            }
                                        });
            //-------------------------------------------------------------Checking The Recommendation Availability,Setting Header Visible Or Invisible Depending On The Recommendation Data----------------------------------------------------------------------------
            if(!pphotos.equals("xstream")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                textrecom.setVisibility(View.VISIBLE);
                textmore.setVisibility(View.VISIBLE);
                textallrecipe.setVisibility(View.VISIBLE);
                linrow3.setVisibility(View.VISIBLE);
                bottommargin.setVisibility(View.VISIBLE);
                personalimg.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the title with the subtitle on the next line in smaller
                // grey text.
                textrecom.setText(Html.fromHtml(getActivity().getString(R.string.recommended_title)+"<br><font color='#5b5b5b'><small>"+getActivity().getString(R.string.recommended_subtitle)+"</small></font>"));
                textrecom.setTypeface(itypeFace, Typeface.BOLD);
                textmore.setTypeface(itypeFace, Typeface.BOLD);
                textallrecipe.setText(Html.fromHtml(getActivity().getString(R.string.categories_title)+"<br><font color='#5b5b5b'><small>"+getActivity().getString(R.string.categories_subtitle)+"</small></font>"));
                textallrecipe.setTypeface(itypeFace, Typeface.BOLD);
                // The loop below reads all four personal arrays up to pmStrings.length, so they
                // must be equally long, which the duration placeholder above ensures.
                pmStrings = pphotos.split("xstream");
                pmqphotos = pqphotos.split("xstream");
                pmheadings = pheadings.split("xstream");
                pmduration = pduration.split("xstream");
            //-------------------------------------------------------------Providing Data To The FeedItem Object And Adding It To FeedItem LIST----------------------------------------------------------------------------
                feedItemList.clear();
                for (int i = 0; i < pmStrings.length; i++) {
                    FeedItem item = new FeedItem();
                    item.setTitle(pmheadings[i]);
                    item.setThumbnail(pmStrings[i]);
                    item.setId(pmqphotos[i]);
                    item.setDuration(pmduration[i]);
                    //Adding the feed object to list
                    feedItemList.add(item);
                }
            //-------------------------------------------------------------Setting Data To RecyclerView And Showing It In The Header----------------------------------------------------------------------------
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                personaladapter = new MyPersonalRecyclerAdapter(getActivity(), feedItemList);
                mRecyclerView.setAdapter(personaladapter);
            }
            else
            {
             //-------------------------------------------------------------If There Is No Recommendation Data, Hiding It----------------------------------------------------------------------------
                mRecyclerView.setVisibility(View.GONE);
                textrecom.setVisibility(View.GONE);
                textmore.setVisibility(View.GONE);
                textallrecipe.setVisibility(View.GONE);
                linrow3.setVisibility(View.GONE);
                bottommargin.setVisibility(View.GONE);
                personalimg.setVisibility(View.GONE);
            }
            //-------------------------------------------------------------Adding The Slider And The RecyclerView To The GridView Header And Setting The Adapter----------------------------------------------------------------------------
            list.addHeaderView(header);
            // LazyImage receives the main section's three parallel arrays, so entry i shows
            // source, qsource and heading i together.
            adapter = new LazyImage(getActivity(), mStrings, mqphotos, mheadings);
            list.setAdapter(adapter);
        }



    }
}
