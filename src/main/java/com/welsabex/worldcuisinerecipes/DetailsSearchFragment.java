/*
 * Shows one recipe's details, fetched in the user's language, with buttons to save it as a
 * favourite or to put its ingredients on the shopping list. The recipe id comes from the "ids"
 * argument and the language code from row 1 of DBHelper; together they form the recipedetail.php
 * URL that GetData loads off the UI thread into the fragment's string fields. When the download or
 * parsing fails, onPostExecute falls back to the favourite stored under that id in
 * DatabaseHandler, if there is one. showRecipe then fills the views, enables the two buttons and
 * turns the comma-separated tags into links that open GridTagFragment.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The string fields are written by GetData and read by showRecipe and the button handlers, so the
 * buttons stay disabled until showRecipe has run.
 */
public class DetailsSearchFragment extends Fragment {

    ProgressDialog mProgressDialog;
    TextView tname, tduration, tservings, tcalories, tingredients, tdirections, tnutfacts;
    ImageView image;
    Button addfavourite, addshopping;
    LinearLayout taglayout;
    /**
     * Apart from ids, these are written on GetData's background thread and read on the UI thread
     * only after onPostExecute.
     */
    String ids, name, imageurl, description, ingradiants, ttduration, servings, calories, nutritionalfacts, tags;
    View rootView;
    DatabaseHandler db;
    private DBHelper mydb;

    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    GetData loadTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // search is a static view of MainActivity; this screen hides it.
        MainActivity.search.setVisibility(View.GONE);

        // The favourite button and the offline fallback both parse this with Integer.parseInt.
        ids = getArguments().getString("ids");
        db = new DatabaseHandler(getActivity());
        mydb = new DBHelper(getActivity());

        tname = (TextView) rootView.findViewById(R.id.detailname);
        image = (ImageView) rootView.findViewById(R.id.detailimage);
        tduration = (TextView) rootView.findViewById(R.id.detailduration);
        tservings = (TextView) rootView.findViewById(R.id.detailservings);
        tcalories = (TextView) rootView.findViewById(R.id.detailcalories);
        tingredients = (TextView) rootView.findViewById(R.id.detailingredients);
        tdirections = (TextView) rootView.findViewById(R.id.detaildirections);
        tnutfacts = (TextView) rootView.findViewById(R.id.detailnutfacts);
        taglayout = (LinearLayout) rootView.findViewById(R.id.detailtags);
        addfavourite = (Button) rootView.findViewById(R.id.addfavourite);
        addshopping = (Button) rootView.findViewById(R.id.addshopping);
        // Usable once a recipe is shown
        addfavourite.setEnabled(false);
        addshopping.setEnabled(false);

        addfavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Contact argument order puts the description in the directions slot;
                // addContact replaces any earlier favourite with the same id.
                db.addContact(new Contact(Integer.parseInt(ids), name, imageurl, ttduration, ingradiants, description, servings, calories, nutritionalfacts));
                Toast.makeText(getActivity(), name + " added to favourites!", Toast.LENGTH_LONG).show();
            }
        });

        addshopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One row per ingredient line, under this recipe's id; a second tap replaces them
                db.deleteIngs(ids);
                // Ingredients are split on the newlines made from "<br>" in GetData; for "2
                // eggs\n\n1 cup milk " the rows are "2 eggs" and "1 cup milk", and the blank line
                // is skipped.
                for (String ingredient : ingradiants.split("\n")) {
                    if (!ingredient.trim().equals("")) {
                        db.addIng(new Contact(ids, name, ingredient.trim()));
                    }
                }
                Toast.makeText(getActivity(), "Ingredients added to shopping list!", Toast.LENGTH_LONG).show();
            }
        });

        // DBHelper.onCreate inserts row 1, so moveToFirst finds it; column 1 holds the language
        // code.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();

        loadTask = new GetData();
        // The recipe id and the language code are both sent as query parameters.
        String url = "http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/recipedetail.php?id=" + ids + "&lang=" + lang;
        loadTask.execute(url);
        // The dialog is created after execute but still in time, because onPostExecute runs on the
        // UI thread only after this method has returned.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    @Override
    public void onDestroy() {
        try {
            if (loadTask != null) {
                // cancel(true) interrupts the worker thread, and a cancelled AsyncTask runs
                // onCancelled instead of onPostExecute, so showRecipe never runs after this.
                loadTask.cancel(true);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    // Puts the loaded recipe on the screen
    private void showRecipe() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(name);
        // Apart from the toolbar title, everything shown here comes from the string fields set by
        // GetData or by the offline fallback.
        tname.setText(name);
        // Each new loader still shares ImageLoaderCrop's static memory cache and thread pool.
        ImageLoaderCrop imageLoader = new ImageLoaderCrop(getActivity());
        imageLoader.DisplayImage(imageurl, image, getActivity());
        tduration.setText("Duration: " + ttduration);
        tservings.setText("Servings: " + servings);
        tcalories.setText("Calories: " + calories);
        tingredients.setText(ingradiants);
        tdirections.setText(description);
        tnutfacts.setText(nutritionalfacts);
        addfavourite.setEnabled(true);
        addshopping.setEnabled(true);

        // Each tag opens the recipes carrying it
        taglayout.removeAllViews();
        // Tags are comma-separated; "Vegan, ,Quick" gives the links "#Vegan" and "#Quick".
        for (final String tag : tags.split(",")) {
            if (tag.trim().equals("")) {
                continue;
            }
            TextView ttag = new TextView(getActivity());
            ttag.setText("#" + tag.trim());
            // An opaque ARGB colour, so the tags look like links.
            ttag.setTextColor(0xFF1565C0);
            ttag.setTextSize(16);
            ttag.setPadding(0, 8, 0, 8);
            ttag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new GridTagFragment();
                    Bundle bundle = new Bundle();
                    // The tag text is passed as the "category" argument of the grid screen.
                    bundle.putString("category", tag.trim());
                    fragment.setArguments(bundle);
                    // The grid is added on top of this screen with a back-stack entry, so Back
                    // returns here.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                }
            });
            taglayout.addView(ttag);
        }
    }

    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            String jsonStr = null;

            try {
                URL urler = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) urler.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                String line;
                // Lines are joined without newlines; the server marks line breaks in the text with
                // "<br>", which is converted below.
                StringBuffer buffer = new StringBuffer("");

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                jsonStr = buffer.toString();

                JSONObject jobj = new JSONObject(jsonStr);
                // A "data" key that is missing or not an array throws, and that ends up in the
                // generic catch and returns null.
                JSONArray albumdata = (JSONArray) jobj.get("data");
                // Unknown recipe: treated like no answer
                if (albumdata.length() == 0) {
                    return null;
                }

                // Reset before concatenating, so a second run does not append to old values; with
                // two array entries named "A" and "B", name becomes "AB".
                name = "";
                imageurl = "";
                description = "";
                ingradiants = "";
                ttduration = "";
                servings = "";
                calories = "";
                nutritionalfacts = "";
                tags = "";
                for (int i = 0; i < albumdata.length(); i++) {
                    JSONObject sobj = (JSONObject) albumdata.get(i);
                    name = name + (String) sobj.get("name");
                    imageurl = imageurl + (String) sobj.get("imageurl");
                    description = description + (String) sobj.get("description");
                    ingradiants = ingradiants + (String) sobj.get("ingradiants");
                    ttduration = ttduration + (String) sobj.get("tduration");
                    servings = servings + (String) sobj.get("servings");
                    calories = calories + (String) sobj.get("calories");
                    nutritionalfacts = nutritionalfacts + (String) sobj.get("nutritionalfacts");
                    tags = tags + (String) sobj.get("tags");
                }

                // replaceAll takes a regular expression, but "<br>" has no special characters, so
                // it matches literally.
                ingradiants = ingradiants.replaceAll("<br>", "\n");
                description = description.replaceAll("<br>", "\n");
                nutritionalfacts = nutritionalfacts.replaceAll("<br>", "\n");
                // Rewrites the image size parameters for the large header image:
                // "...width=266&height=182" becomes "...width=615&height=460", and likewise
                // "w_266"/"h_182" become "w_615"/"h_460".
                imageurl = imageurl.replaceAll("width=266", "width=615");
                imageurl = imageurl.replaceAll("height=182", "height=460");
                imageurl = imageurl.replaceAll("w_266", "w_615");
                imageurl = imageurl.replaceAll("h_182", "h_460");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                // A JSON error, a missing key or a value that is not a string lands here, so the
                // offline fallback runs.
                return null;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {

                }
            }

            // The raw JSON serves only as a non-null success flag; the fields already hold the
            // parsed values.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Dismissed before either branch, so the dialog closes on success and on failure
            // alike.
            mProgressDialog.dismiss();
            if (jsonStr != null) {
                showRecipe();
                return;
            }
            // No answer: a favourite is shown from the database
            Contact contact = null;
            try {
                // An ids value that is not a number throws here; the exception is logged and
                // contact stays null.
                contact = db.getContact(Integer.parseInt(ids));
            } catch (Exception e) {
                Log.e(e.getClass().getName(), "" + e.getMessage(), e);
            }
            if (contact == null) {
                Toast.makeText(getActivity(), "Unable to load details, try again later!", Toast.LENGTH_LONG).show();
                return;
            }
            name = contact.getName();
            imageurl = contact.getImageurl();
            ttduration = contact.getDuration();
            ingradiants = contact.getIngrediants();
            description = contact.getDirections();
            servings = contact.getServings();
            calories = contact.getCalory();
            nutritionalfacts = contact.getNutfacts();
            // The favourites table stores no tags, so a recipe shown from the database gets no tag
            // links.
            tags = "";
            showRecipe();
        }
    }
}
