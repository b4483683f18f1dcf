/*
 * Shows a grid of images with headings for one recipe category, loaded from a remote
 * categories.php JSON endpoint by a background task, and keeps the last successful response in a
 * local database so the grid can still be shown offline. onActivityCreated reads the category
 * argument, decides from a stored expiry date whether to load a banner ad, and wires a floating
 * action menu for voice search and image search. It then calls loadingPopup, which starts GetData.
 * GetData downloads and parses the JSON into three delimited strings held in fields of the
 * fragment. Its onPostExecute then does one of three things: it caches the response and fills the
 * grid, falls back to the cached copy, or shows a connection error dialog. The request URL is
 * rebuilt in several places from the language stored in DBHelper row 1 and the category, and these
 * copies must stay identical for the cache lookups to match.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SitemapCategoriesFragment extends Fragment
{

    /**
     * Delimited accumulators written by GetData.doInBackground on the worker thread and split into
     * arrays later in onPostExecute on the UI thread.
     */
    String photos;
    String qphotos;
    String headings;
    /**
     * Parallel arrays handed to the adapter, where index i of each describes the same grid item as
     * long as every JSON item had all three fields.
     */
    String[] mStrings;
    String[] mqphotos;
    String[] mheadings;
    View rootView;
    GridView list;
    /**
     * The task currently running; onDestroy cancels it, and the Retry button replaces it with a
     * fresh instance.
     */
    GetData obj;
    String category;
    LazySitegridImage adapter;
    ProgressBarCircularIndeterminate loadprogress;
    private DBHelper mydb;
    private FirebaseAnalytics mFirebaseAnalytics;

    DatabaseHandler db;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_subhome, container, false);
        return rootView;

    }
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The "category" argument must be supplied, because a missing one makes replace throw a
        // NullPointerException.
        category=getArguments().getString("category");
        // Only spaces are percent-encoded, so "Main Course" becomes "Main%20Course", while any
        // other special characters go into the URL unchanged.
        category=category.replace(" ","%20");


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("subcategories", "subcategories");
        mFirebaseAnalytics.logEvent("subcategories", params);
        db=new DatabaseHandler(getActivity());
        loadprogress = (ProgressBarCircularIndeterminate)rootView.findViewById(R.id.progressBarCircularIndetermininatehome);
        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded makes it visible, so a failed ad load leaves no
        // empty space.
        adView.setVisibility(View.GONE);
        int adstatus=0;
        // adstatus becomes 1 only when the stored expiredate parses and lies in the future, and
        // that suppresses the ad; a missing or unparseable date is swallowed and leaves adstatus
        // at 0, so the ad loads.
        try
        {
            SharedPreferences sf = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String expiredate = sf.getString("expiredate", "0000-00-00");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date strDate = sdf.parse(expiredate);
            if (new Date().before(strDate))
            {
                adstatus = 1;
            }
        }
        catch (Exception e)
        {
        }
        if(adstatus!=1)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener()
            {
                public void onAdLoaded()
                {
                    // Code to be executed when an ad finishes loading.
                    adView.setVisibility(View.VISIBLE);
                }

            });
        }

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Recipes");
        MainActivity.result.setSelectionByIdentifier(1, false);
        mydb = new DBHelper(getActivity());
        // The dimmer is shown while the menu is expanded, and tapping it collapses the menu, which
        // in turn hides the dimmer through the listener.
        final View bckgroundDimmer = rootView.findViewById(R.id.background_dimmer);
        final FloatingActionsMenu actionmenu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);
        actionmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
        {
            @Override
            public void onMenuExpanded()
            {
                bckgroundDimmer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed()
            {
                bckgroundDimmer.setVisibility(View.GONE);
            }
        });
        bckgroundDimmer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (actionmenu.isExpanded()) {
                    actionmenu.collapse();
                }
            }
        });
        final FloatingActionButton actionone = (FloatingActionButton) rootView.findViewById(R.id.action_one);
        actionone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts free-form speech recognition in the device locale, and request code 100
                // must match the check in onActivityResult.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something");
                // If no recognizer activity is installed, the exception is swallowed and nothing
                // opens, but the menu still collapses.
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException a) {

                }
                actionmenu.collapse();
            }
        });
        FloatingActionButton actiontwo = (FloatingActionButton) rootView.findViewById(R.id.action_two);
        actiontwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new ImageSearchFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Uses add rather than replace, so this fragment stays underneath and Back returns
                // to it.
                fragmentManager.beginTransaction()
                        .add(R.id.frame_container, fragment, "imagesearch")
                        .addToBackStack("imagesearch")
                        .commit();
                actionmenu.collapse();
            }
        });

        loadingPopup();
    }
    /**
     * Reads the language from column 1 of the row that DBHelper returns for id 1, which assumes
     * that row exists, builds the categories URL and starts a new GetData with it.
     */
    private void loadingPopup()
    {
        obj=new GetData();
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();
        String urls="http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category;
        // An AsyncTask instance can execute only once, which is why a new GetData is created
        // before every request.
        obj.execute(new String[]{urls});

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the voice search; its first, highest ranked result is searched for.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null)
        {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Fragment fragment = new SearchResults();
            Bundle bundle = new Bundle();
            // Assumes the recognizer returned at least one result.
            bundle.putString("searchquery", result.get(0));
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved when the result arrives.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, fragment, "search").addToBackStack("search")
                    .commitAllowingStateLoss();
        }
    }
    public void onDestroy()
    {

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the grid and dialog
        // code never runs against a destroyed fragment.
        obj.cancel(true);

        loadprogress.setVisibility(View.INVISIBLE);
        if (adapter != null) {
            list.setAdapter(null);

        }
        super.onDestroy();
    }

    /**
     * Takes the URL as params[0] and returns the raw response body on success, or null on any
     * network or parse failure; null is what sends onPostExecute to the cached copy.
     */
    public class GetData extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground (String...params)
        {

            BufferedReader reader = null;

            try
            {
                URL uri = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuffer buffer = new StringBuffer("");
                String line = "";

                // readLine drops line breaks, so the body is joined without separators, which does
                // not affect JSON parsing.
                while ((line = reader.readLine()) != null) {

                    buffer.append(line);


                }

                reader.close();


                String fdata = buffer.toString();

                // Each item must carry string fields source, qsource and lang, otherwise a cast or
                // lookup throws, the task returns null and the offline path runs. For example, two
                // items whose sources are a.jpg and b.jpg give photos "a.jpgxstreamb.jpgxstream".
                JSONObject fulldata = new JSONObject(fdata);
                JSONArray albumdata = (JSONArray) fulldata.get("data");
                photos = "";
                qphotos = "";
                headings = "";
                for (int j = 0; j < albumdata.length(); j++) {

                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos = photos + ((String) sobj.get("source")) + "xstream";
                    qphotos = qphotos + ((String) sobj.get("qsource")) + "xstream";
                    headings = headings + ((String) sobj.get("lang")) + "xstream";

                }



                // Returns the unparsed text so that onPostExecute can store it verbatim in the
                // offline cache.
                return fdata;

            } catch (IOException e)

            {
                // I/O failures are printed and JSON failures are silently ignored, but both fall
                // through to return null.
                e.printStackTrace();
            }
            catch (Exception e)
            {

            }
            finally
            {
                // Closing again after the close in the try block is harmless, and this also
                // releases the reader when an exception skipped that close.
                if (reader != null)
                {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute (String result)
        {
            super.onPostExecute(result);


            // A null result means neither the download nor the parse succeeded, so the code tries
            // the cached response for the same URL before giving up.
            if (result == null)
            {
                loadprogress.setVisibility(View.INVISIBLE);
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang=rs.getString(1);
                rs.close();
                // The cache is keyed by the full request URL string, so the language and the
                // encoded category must match those used when the response was saved.
                int count=db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category);
                if(count>0)
                {
                    String data = db.getResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category);
                    // A parse error in the cached JSON is swallowed, so the arrays are built from
                    // whatever items were appended before the failure.
                    try
                    {
                        JSONObject fulldata = new JSONObject(data);
                        JSONArray albumdata = (JSONArray) fulldata.get("data");
                        photos = "";
                        qphotos = "";
                        headings = "";
                        for (int j = 0; j < albumdata.length(); j++) {

                            JSONObject sobj = (JSONObject) albumdata.get(j);
                            photos = photos + ((String) sobj.get("source")) + "xstream";
                            qphotos = qphotos + ((String) sobj.get("qsource")) + "xstream";
                            headings = headings + ((String) sobj.get("lang")) + "xstream";


                        }
                    }catch(Exception e){}
                    // split drops the trailing empty piece left by the final delimiter, so
                    // "a.jpgxstreamb.jpgxstream" yields ["a.jpg", "b.jpg"].
                    mStrings = photos.split("xstream");
                    mqphotos = qphotos.split("xstream");
                    mheadings = headings.split("xstream");


                    list = (GridView)rootView.findViewById(R.id.list);
                    adapter = new LazySitegridImage(getActivity(),mStrings,mqphotos,mheadings);
                    list.setAdapter(adapter);

                }
                else {

                    // The connection error is logged to analytics only when there is neither a
                    // network response nor a cached one.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("connection", "error");
                    mFirebaseAnalytics.logEvent("connection_error_subcategories", params);

                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                    TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                    TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                    // The dialog cannot be cancelled, so the user must leave it through Retry,
                    // Exit, Cancel or one of the two text links in the custom layout.
                    final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle("Connection error !").setCancelable(false).setView(textEntryView)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface ddialog, int whichButton) {
                                    // Retry rebuilds the same URL, shows the progress indicator
                                    // again and runs a fresh task, because the finished one cannot
                                    // be executed a second time.
                                    obj = new GetData();
                                    Cursor rs = mydb.getData(1);
                                    rs.moveToFirst();
                                    String lang = rs.getString(1);
                                    rs.close();
                                    String urls = "http://recipes.example/" + getActivity().getString(R.string.hbrecipes) + "/commoncodes/categories.php?lang=" + lang + "&appname=" + category;
                                    loadprogress.setVisibility(View.VISIBLE);
                                    obj.execute(new String[]{urls});
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface di, int whichButton)
                                {
                                    // Exit finishes the whole activity, while Cancel below only
                                    // performs a Back navigation.
                                    getActivity().finish();
                                }
                            }).setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface di, int whichButton)
                                {
                                    getActivity().onBackPressed();
                                }
                            }).create();
                    conDialog.show();

                    tfavorites.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            // Pops the top back-stack entry before adding the favorites fragment,
                            // then dismisses the dialog, logging rather than propagating any
                            // failure to dismiss.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new FindPeopleFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_container, fragment, "favorites")
                                    .addToBackStack("favorites")
                                    .commit();
                            try
                            {
                                conDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });

                    tshoppinglist.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            // Same flow as the favorites link, but it opens the shopping list.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Fragment fragment = new ShoppinglistFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frame_container, fragment, "shoppinglist")
                                    .addToBackStack("shoppinglist")
                                    .commit();
                            try
                            {
                                conDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                Log.e(e.getClass().getName(), e.getMessage(), e);
                            }
                        }
                    });
                }
            }
            else
            {
                // On success, any cached rows for this URL are deleted before the new response is
                // stored, so a later offline load gets the latest data.
                loadprogress.setVisibility(View.INVISIBLE);
                Cursor rs = mydb.getData(1);
                rs.moveToFirst();
                String lang = rs.getString(1);
                rs.close();
                int count = db.getResponseCount("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category);
                if (count > 0)
                {
                    db.deleteResponse("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category);
                }
                db.addoffline(new Contact("http://recipes.example/"+getActivity().getString(R.string.hbrecipes)+"/commoncodes/categories.php?lang="+lang+"&appname="+category, result));


                // photos, qphotos and headings were already filled by doInBackground during this
                // run, so only the splitting and adapter setup remain.
                mStrings = photos.split("xstream");
                mqphotos = qphotos.split("xstream");
                mheadings = headings.split("xstream");

                list = (GridView)rootView.findViewById(R.id.list);
                adapter = new LazySitegridImage(getActivity(),mStrings,mqphotos,mheadings);
                list.setAdapter(adapter);
            }
        }
    }
}
