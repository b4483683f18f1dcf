/*
 * Finds ingredients in a photo so the user can search recipes by them. Picking an image starts a
 * system chooser; onActivityResult reads the chosen image's bytes, name and MIME type into fields
 * and starts GetData. GetData posts them as a multipart upload to imagesearch.php and collects the
 * returned ingredient names into a comma-separated string. onPostExecute puts that string in the
 * text box for editing, and the find button turns the edited text into a cleaned comma list that
 * it passes to GridFridgeFragment as "category".
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageSearchFragment extends Fragment {

    /**
     * Request code that lets onActivityResult recognise the image picker's answer.
     */
    private static final int PICK_IMAGE = 200;
    View rootView;
    TextView status;
    EditText eingredients;
    ProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can cancel an upload that is still running.
     */
    GetData obj = null;
    /**
     * Set on the UI thread before GetData starts and read by doInBackground; names is written by
     * GetData and read in onPostExecute.
     */
    byte[] imagebytes;
    String imagename, imagetype, names;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_imagesearch, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Image search");
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);

        status = (TextView) rootView.findViewById(R.id.imagestatus);
        eingredients = (EditText) rootView.findViewById(R.id.ingredients);
        Button pickphoto = (Button) rootView.findViewById(R.id.pickphoto);
        Button findrecipes = (Button) rootView.findViewById(R.id.findrecipes);

        pickphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        findrecipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited names, joined by "," as fridgeprocess.php splits them
                String category = "";
                // Drops empty entries and trims the rest; " tomato, ,egg " becomes "tomato,egg".
                for (String ingredient : eingredients.getText().toString().split(",")) {
                    if (!ingredient.trim().equals("")) {
                        category = category + (category.equals("") ? "" : ",") + ingredient.trim();
                    }
                }
                if (category.equals("")) {
                    Toast.makeText(getActivity(), "Please add some ingredients!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Added on top with a back-stack entry, so Back returns to this screen with the
                // text still there.
                Fragment fragment = new GridFridgeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and an empty answer are all ignored.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The photo's bytes and its file name
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            // The whole image is read into memory, because GetData writes it in one piece into the
            // request body.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            imagebytes = bytes.toByteArray();
        } catch (Exception e) {
            Log.e(e.getClass().getName(), "" + e.getMessage(), e);
            Toast.makeText(getActivity(), "Unable to read the photo!", Toast.LENGTH_LONG).show();
            return;
        }
        imagename = null;
        // The display name comes from the provider; when the cursor is null or has no row, the
        // last segment of the URI is used instead.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagename = cursor.getString(0);
            }
            cursor.close();
        }
        if (imagename == null) {
            imagename = uri.getLastPathSegment();
        }
        imagetype = getActivity().getContentResolver().getType(uri);
        if (imagetype == null) {
            // Used as the part's Content-Type when the provider reports no type.
            imagetype = "application/octet-stream";
        }

        // Shows the file name while the upload runs; onPostExecute replaces it with the result
        // message.
        status.setText(imagename);
        obj = new GetData();
        // The upload starts as soon as an image is chosen, with no separate button.
        obj.execute("http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/imagesearch.php");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    @Override
    public void onDestroy() {
        try {
            if (obj != null) {
                obj.cancel(true);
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

    // Sends the photo as multipart/form-data (part "image") and reads the ingredient names found in it
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                // A time-based boundary string that marks the start and end of the single part.
                String boundary = "xstream" + System.currentTimeMillis();
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                OutputStream out = urlConnection.getOutputStream();
                // Quotes are removed so the name cannot end the filename="..." value early;
                // my"photo.jpg is sent as myphoto.jpg.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"image\"; filename=\"" + imagename.replace("\"", "") + "\"\r\n"
                        + "Content-Type: " + imagetype + "\r\n\r\n").getBytes("UTF-8"));
                out.write(imagebytes);
                // The closing delimiter is the boundary followed by "--".
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                // The body must be complete before getInputStream sends the request and waits for
                // the answer.
                out.close();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer buffer = new StringBuffer("");
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String data = buffer.toString();

                JSONObject json = new JSONObject(data);
                JSONArray albumdata = (JSONArray) json.get("data");
                names = "";
                // Joins the names without a trailing comma: [{"name":"tomato"},{"name":"egg"}]
                // gives "tomato,egg", and an empty array gives "".
                for (int j = 0; j < albumdata.length(); j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    names = names + (j == 0 ? "" : ",") + (String) sobj.get("name");
                }
                // The raw text only signals success; names already holds the parsed result.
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
            // Any I/O or JSON failure reaches this line, and onPostExecute shows the error toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getActivity(), "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                return;
            }
            // names is read only when result is not null, and it is set before the success return,
            // so it is never a leftover from an earlier failed run.
            if (names.equals("")) {
                status.setText("No ingredients found, type them below.");
            } else {
                status.setText("Ingredients found, edit them if needed:");
            }
            // Overwrites whatever the user had typed; an empty result clears the box.
            eingredients.setText(names);
        }
    }
}
