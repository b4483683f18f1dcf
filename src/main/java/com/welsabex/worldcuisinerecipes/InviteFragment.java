/*
 * Shows the referral screen for removing ads. On activity creation it logs an analytics event,
 * starts a background GetData task that fetches this device's referral profile by its ANDROID_ID,
 * and wires a share button that sends a store link carrying that same ID as the referrer. GetData
 * parses the JSON reply into the totrefers and expiredate fields on a worker thread. Its
 * onPostExecute then runs on the main thread, saves expiredate into the "pref" preferences and
 * renders a status message. KitchenTimerFragment reads that saved expiredate to decide whether to
 * load its banner ad.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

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

public class InviteFragment extends Fragment{
    /**
     * Kept as a field because onActivityCreated and onPostExecute both look up views in it after
     * onCreateView has returned.
     */
    View rootView;
    /**
     * Static, so one loaded font is shared by every instance; this class reloads it on each
     * onActivityCreated.
     */
    private static Typeface typeFace=null;
    GetData dataTask;
    /**
     * Both fields are written by GetData on its worker thread and read only in onPostExecute,
     * after doInBackground has returned a non-null result.
     */
    String totrefers;
    String expiredate;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Remove Ads");
        MainActivity.search.setVisibility(View.GONE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("app_invite", "app_invite");
        mFirebaseAnalytics.logEvent("app_invite", params);
        initTypeFace(getActivity());
        // The same identifier serves as the profile query parameter and as the referrer in the
        // shared link.
        final String android_id = Settings.Secure.getString(getActivity().
                        getContentResolver(),
                Settings.Secure.ANDROID_ID);
        dataTask = new GetData();
        String urls = "http://referrals.example/hbrecipes71/commoncodes/referrerprofile.php?" +
                "userid=" + android_id;
        // The reply arrives later in onPostExecute, after the rest of this method has already set
        // up the static text and the share button.
        dataTask.execute(new String[]{urls});
        TextView adtext = (TextView) rootView.findViewById(R.id.adtext);
        adtext.setText(Html.fromHtml("<h3><font color='#388e3c'>Remove Ads</font></h3>\n"
                + "Share the app with 5 friends." +
                "<br>Ads will be removed for 1 month" +
                " when they install it using the link you shared.\n"));
        adtext.setTypeface(typeFace);
        ImageView adsharebutton = (ImageView) rootView.findViewById(R.id.adsharebutton);
        adsharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // %3D is an encoded '=', so "utm_source=<id>" travels as the value of the single
                // referrer parameter instead of becoming a separate query parameter.
                String shareBody = "Hey download this awesome recipe app. " +
                        "Here is the link https://play.google.com/store/apps/details?id="+
                        getString(R.string.packagename)+"&referrer=utm_source%3D" + android_id;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }
        });

    }

    public static void initTypeFace(Context context) {
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a late reply
        // does not touch this fragment's views after destruction.
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Returns the raw reply only as a success flag; the values onPostExecute needs are passed
     * through the outer fields.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            String data = null;
            try {

                // Setting up http connection
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line;

                // readLine strips line breaks, so the lines are joined with no separator, which is
                // harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                data = sb.toString();
                // Expects an object whose "data" array holds an object with string values
                // "totrefers" and "expiredate"; a missing key, an empty array or a non-string
                // value throws and is caught below.
                JSONArray dataobj = (JSONArray) new JSONObject(data).
                        get("data");
                JSONObject sobj = (JSONObject) dataobj.get(0);
                totrefers = (String) sobj.get("totrefers");
                expiredate = (String) sobj.get("expiredate");
                return data;

            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e1) {


            } finally {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {

                    }
                }
            }
            // Every failure path (network error, bad JSON, failed cast) ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves the stored preference and the profile text unchanged.
            if (result != null) {
                try {

                    SharedPreferences prefs = getActivity().getSharedPreferences(
                            "pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved before any checks, so KitchenTimerFragment sees the server's value
                    // even when it is 0000-00-00.
                    editor.putString("expiredate", expiredate);
                    editor.commit();
                    TextView adprofile = (TextView) rootView.findViewById(R.id.adprofile);
                    String msg = "";
                    // For example, with totrefers "3" and an expiredate after today, the text
                    // reads "3 Installed", then "Ads removed until" that date, then "Share more to
                    // extend the date".
                    if (!totrefers.equals("")) {
                        msg = "\n<font color='#388e3c'>" + TextUtils.htmlEncode(totrefers) + "</font> Installed";
                    }
                    // 0000-00-00 skips the date logic; in that case the share prompt is added only
                    // when an install count is present.
                    if (!expiredate.equals("0000-00-00")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date strDate = sdf.parse(expiredate);
                        // The parsed date is midnight at the start of that day in the device time
                        // zone, so "removed" is shown only while the current time is before that
                        // day begins.
                        if (new Date().before(strDate)) {
                            msg += "<br><font color='#388e3c'>Ads removed" +
                                    " until " + TextUtils.htmlEncode(expiredate) +
                                    "</font><br>Share more to extend the date.\n";
                        } else {
                            msg += "<br><font color='red'>Expired" +
                                    "</font><br>Share more and remove ads\n";
                        }
                    }else{
                        if (!totrefers.equals("")) {
                            msg+="<br>Share more and remove ads";
                        }
                    }
                    // Html.fromHtml treats the \n characters as whitespace, so visible line breaks
                    // come only from the <br> tags.
                    adprofile.setText(Html.fromHtml(msg));
                    adprofile.setTypeface(typeFace);

                } catch (Exception e) {

                }
            }
        }
    }

}
