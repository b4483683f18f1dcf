/*
 * Handles an install-referral broadcast by sending the referrer value and this device's ANDROID_ID
 * to the server's appreferral script, unless the trimmed referrer contains "google-play". The GET
 * runs in the inner GetData task, which returns the response body or null. When the body is
 * non-null, a toast says the referrer earned a point. The receiver's context is kept in a field so
 * the task can show that toast after onReceive has returned.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppReferrer extends BroadcastReceiver {

    /**
     * Set in onReceive and read later by GetData.onPostExecute on the main thread.
     */
    Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext=context;

        String referrerString = intent.getExtras().getString("referrer");
        // Values shorter than 11 characters are ignored. A value of exactly 11 characters passes
        // this check and leaves an empty referrer, which is still reported.
        if (referrerString == null || referrerString.length() < 11) {
            return;
        }
        // drop the fixed 11-character prefix of the referrer value
        referrerString = referrerString.substring(11, referrerString.length());

        // A referrer containing "google-play" anywhere is not reported at all.
        if(!referrerString.contains("google-play")){

            // Sent as the installer parameter, so the server receives a per-device identifier
            // rather than any account detail.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            GetData obj = new GetData();
            Uri builtUri = Uri.parse("http://recipeserver.example/hbrecipes71/commoncodes/appreferral.php").buildUpon()
                    .appendQueryParameter("installer", android_id)
                    .appendQueryParameter("referrer", referrerString)
                    .build();
            String url = builtUri.toString();
            obj.execute(url);
        }
    }

    /**
     * Same fetch as in the recipe fragment: one GET, body lines joined without newlines, and null
     * on any exception.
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

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                jsonStr = buffer.toString();

            } catch (IOException e) {
                // Network failures return null, so onPostExecute stays silent; the finally block
                // closes the reader once more.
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
            // A failed request is dropped silently. The body is never checked, so any readable
            // response, even an empty one, shows the toast.
            if (jsonStr == null) {
                return;
            } else {
                Toast.makeText(appContext, "Your friend earned referral point", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
