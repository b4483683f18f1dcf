/*
 * Lets the signed-in user write a new recipe or edit an existing one, and sends it to the recipe
 * server as query parameters on a GET request. onActivityCreated sets up the form and reads the
 * user's email, display name and photo URL from the "pref" shared preferences. When the fragment
 * was given an "id" argument, it starts GetData2 to fetch that recipe and fill the form. The
 * button then runs GetData against the add script or the update script, depending on whether
 * rqstid is empty. GetData2 hands its results back through the fragment's string fields, and
 * onDestroy cancels whichever task still exists.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AddRecipeFragment extends Fragment {

    ProgressDialog mProgressDialog;
    EditText erecipename,eimageurl,eservings,eduration,eingredients,edirections;
    TextView trecipename,timageurl,tservings,tduration,tingredients,tdirections,nametext;
    ImageView image;
    Button create;
    /**
     * GetData2.doInBackground writes these on the worker thread, and its onPostExecute reads them
     * on the main thread; each holds that field joined across every entry of the server's "data"
     * array.
     */
    String ln,ids,name,imageurl,description,ingradiants,ttduration,servings,calories,nutritionalfacts;
    View rootView;

    GetData saveTask = null;
    GetData2 loadTask = null;
    /**
     * Empty means create mode. When editing it holds the "id" argument, and the click handler uses
     * it to choose between the add and update scripts.
     */
    String rqstid="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the views are looked up later, in onActivityCreated, rather than
        // here.
        rootView = inflater.inflate(R.layout.fragment_addrecipe, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Add Recipe");
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // search is a static field on MainActivity, so it is reached through the class rather than
        // through getActivity().
        MainActivity.search.setVisibility(View.GONE);


        erecipename=(EditText)rootView.findViewById(R.id.erecipename);
        eimageurl=(EditText)rootView.findViewById(R.id.eimageurl);
        eservings=(EditText)rootView.findViewById(R.id.eservings);
        eduration=(EditText)rootView.findViewById(R.id.eduration);
        eingredients=(EditText)rootView.findViewById(R.id.eingredients);
        edirections=(EditText)rootView.findViewById(R.id.edirections);

        trecipename=(TextView)rootView.findViewById(R.id.trecipename);
        timageurl=(TextView)rootView.findViewById(R.id.timageurl);
        tservings=(TextView)rootView.findViewById(R.id.tservings);
        tduration=(TextView)rootView.findViewById(R.id.tduration);
        tingredients=(TextView)rootView.findViewById(R.id.tingredients);
        tdirections=(TextView)rootView.findViewById(R.id.tdirections);

        nametext=(TextView)rootView.findViewById(R.id.nametext);
        image=(ImageView)rootView.findViewById(R.id.image);
        create=(Button)rootView.findViewById(R.id.create);

        // Missing keys default to empty strings, so a user with no stored profile still gets the
        // form, with a blank photo URL and the label "Recipe by ".
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        final String email = prefs.getString("email", "");
        final String displayname = prefs.getString("displayname", "");
        final String photourl = prefs.getString("photourl", "");

        ImageLoaderProfile imageLoaderProfile=new ImageLoaderProfile(getActivity());
        imageLoaderProfile.DisplayImage(photourl,image,getActivity());

        nametext.setText("Recipe by "+displayname);

        // Arguments are expected only when editing; their presence relabels the button, sets
        // rqstid from the "id" string and starts loading that recipe.
        if(getArguments()!=null){
            rqstid = getArguments().getString("id");

            create.setText("Update recipe");
            loadTask = new GetData2();
            // The path segment here comes from a string resource, unlike the fixed path used by
            // the add and update requests below.
            String url = "http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id=" + rqstid;
            loadTask.execute(url);
            // The dialog is created after execute, but onPostExecute runs on the main thread only
            // after onActivityCreated returns, so the dialog exists by the time GetData2 dismisses
            // it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Line breaks become <br> before sending; GetData2 turns <br> back into newlines
                // when an existing recipe is loaded.
                String directions=edirections.getText().toString().replaceAll("\n","<br>");
                String ingredients=eingredients.getText().toString().replaceAll("\n","<br>");

                // Every field except the image URL must be non-empty before anything is sent.
                if(!directions.isEmpty()&&!ingredients.isEmpty()&&!erecipename.getText().toString().isEmpty()
                        &&!eservings.getText().toString().isEmpty()&&!eduration.getText().toString().isEmpty()&&!eingredients.getText().toString().isEmpty()
                        &&!edirections.getText().toString().isEmpty()) {

                    if (rqstid.isEmpty()) {

                        saveTask = new GetData();
                        // appendQueryParameter percent-encodes each value, so the <br> tags,
                        // spaces and ampersands in the text stay inside their own parameter
                        // instead of splitting the query string.
                        Uri builtUri = Uri.parse("http://recipeserver.example/hbrecipes71/commoncodes/addrecipe.php").buildUpon()
                                .appendQueryParameter("email", email)
                                .appendQueryParameter("displayname", displayname)
                                .appendQueryParameter("photourl", photourl)
                                .appendQueryParameter("recipename", erecipename.getText().toString())
                                .appendQueryParameter("imageurl", eimageurl.getText().toString())
                                .appendQueryParameter("servings", eservings.getText().toString())
                                .appendQueryParameter("duration", eduration.getText().toString())
                                .appendQueryParameter("ingredients", ingredients)
                                .appendQueryParameter("directions", directions)
                                .build();

                        String url = builtUri.toString();
                        saveTask.execute(url);
                    } else {
                        saveTask = new GetData();
                        // The update request sends id and email but not displayname or photourl,
                        // which only the add request carries.
                        Uri builtUri = Uri.parse("http://recipeserver.example/hbrecipes71/commoncodes/updaterecipe.php").buildUpon()
                                .appendQueryParameter("email", email)
                                .appendQueryParameter("id", rqstid)
                                .appendQueryParameter("recipename", erecipename.getText().toString())
                                .appendQueryParameter("imageurl", eimageurl.getText().toString())
                                .appendQueryParameter("servings", eservings.getText().toString())
                                .appendQueryParameter("duration", eduration.getText().toString())
                                .appendQueryParameter("ingredients", ingredients)
                                .appendQueryParameter("directions", directions)
                                .build();

                        String url = builtUri.toString();
                        saveTask.execute(url);
                    }
                }else {
                    Toast.makeText(getActivity(), "Please fill the required fields!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts a running request, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no toast or form update follows.
        try {
            if (saveTask != null) {
                saveTask.cancel(true);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Runs one GET on a background thread and returns the whole response body, or null on any
     * exception. The body is never parsed, so any readable response counts as success, including
     * an empty one. An HTTP error status makes getInputStream throw, which also yields null.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            String stringUrl = params[0];
            HttpURLConnection urlConnection = null;
            String jsonStr = null;


            try {
                URL urler = new URL(stringUrl);
                urlConnection = (HttpURLConnection) urler.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                String line;
                StringBuffer buffer = new StringBuffer("");

                // readLine strips line terminators, so the lines are joined with no separator
                // between them.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                jsonStr = buffer.toString();

            } catch (IOException e) {
                // Network and stream failures return null, which onPostExecute reports as an
                // error. The finally block runs as well and closes the reader again; closing an
                // already closed BufferedReader has no effect.
                e.printStackTrace();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {

                }
                return null;

            } catch (Exception e) {
                // Any other exception also yields null, but without a stack trace.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {

                }
                return null;
            } finally {

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {

                }
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // null means the request failed; a non-null body is treated as success without looking
            // at its contents.
            if (jsonStr == null) {
                Toast.makeText(getActivity(), "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                return;
            } else {
                Toast.makeText(getActivity(), "Your recipe added successfully!", Toast.LENGTH_LONG).show();

                // Pops two entries off the back stack, then adds a new MyRecipesFragment under the
                // "gridpage" tag rather than returning to an earlier instance.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                Fragment myfragment = new MyRecipesFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, myfragment, "gridpage").addToBackStack("gridpage").commit();
                return;
            }
        }
    }

    /**
     * Does the same download as GetData, then parses the body as a JSON object whose "data" array
     * holds recipe entries. It stores each field in the fragment's fields for onPostExecute to
     * copy into the form.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            String stringUrl = params[0];
            HttpURLConnection urlConnection = null;
            String jsonStr = null;


            try {
                URL urler = new URL(stringUrl);
                urlConnection = (HttpURLConnection) urler.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                String line;
                StringBuffer buffer = new StringBuffer("");

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                jsonStr = buffer.toString();

                // A parse error, a missing "data" key or a non-string field value throws into the
                // generic catch below, so the whole load returns null.
                JSONObject jobj = new JSONObject(jsonStr);
                JSONArray albumdata = (JSONArray) jobj.get("data");

                ids = "";
                name = "";
                imageurl = "";
                description = "";
                ingradiants = "";
                ttduration = "";
                servings = "";
                calories = "";
                nutritionalfacts = "";
                ln = "";
                // Values from every entry are concatenated. With a single entry each field is just
                // that entry's value; with an empty array each field stays an empty string.
                for (int i = 0; i < albumdata.length(); i++) {
                    JSONObject sobj = (JSONObject) albumdata.get(i);
                    ids = ids + (String) sobj.get("id");
                    name = name + (String) sobj.get("name");
                    imageurl = imageurl + (String) sobj.get("imageurl");
                    description = description + (String) sobj.get("description");
                    ingradiants = ingradiants + (String) sobj.get("ingradiants");
                    ttduration = ttduration + (String) sobj.get("tduration");
                    servings = servings + (String) sobj.get("servings");
                    calories = calories + (String) sobj.get("calories");
                    nutritionalfacts = nutritionalfacts + (String) sobj.get("nutritionalfacts");
                    ln = ln + (String) sobj.get("ln");
                }

                // Turns the <br> tags added on save back into newlines, so the text boxes show
                // multi-line text again.
                ingradiants=ingradiants.replaceAll("<br>","\n");
                description=description.replaceAll("<br>","\n");
                // Rewrites size markers in the image URL; for example "width=266&height=182"
                // becomes "width=615&height=460", and "w_266,h_182" becomes "w_615,h_460". These
                // are regex replacements, but the patterns contain no special characters.
                imageurl = imageurl.replaceAll("width=266", "width=615");
                imageurl = imageurl.replaceAll("height=182", "height=460");
                imageurl = imageurl.replaceAll("w_266", "w_615");
                imageurl = imageurl.replaceAll("h_182", "h_460");


            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {

                }
                return null;

            } catch (Exception e) {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {

                }
                return null;
            } finally {

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {

                }
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Dismissed before the null check, so the dialog closes on failure too.
            mProgressDialog.dismiss();
            if (jsonStr == null) {
                Toast.makeText(getActivity(), "Unable to load details, try again later!", Toast.LENGTH_LONG).show();
                return;
            } else{
                erecipename.setText(name);
                // The placeholder image URL is shown as an empty field, so saving without touching
                // it sends an empty imageurl rather than the placeholder.
                if(imageurl.equals("http://recipeserver.example/hbrecipes/noimage.jpg")){
                    eimageurl.setText("");
                }else {
                    eimageurl.setText(imageurl);
                }
                eservings.setText(servings);
                eduration.setText(ttduration);
                // ingradiants fills the ingredients box and description fills the directions box,
                // matching the parameters that are sent on save.
                eingredients.setText(ingradiants);
                edirections.setText(description);
                return;
            }
        }
    }
}
