/*
 * Searches the server for the "searchquery" argument and shows the results in a grid, one page at
 * a time. GetData loads page 1 and creates the adapter; with more than five results a scroll
 * listener asks GetData2 for further pages. readPage runs in the background and fills the shared
 * fields tphotos, tqphotos and tpid, which onPostExecute then reads on the UI thread. Pages build
 * up as strings joined by "xstream", split each time into the parallel image, name and id arrays
 * passed to the adapter.
 */
package com.welsabex.worldcuisinerecipes;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.widgets.SnackBar;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResults extends Fragment {

    /**
     * Parallel arrays: the same index gives the image URL, name and recipe id of one result.
     */
    String[] mStrings;
    String[] mqphotos;
    String[] mpid;
    /**
     * All pages loaded so far, joined by "xstream" with no separator at the end.
     */
    String photos;
    String qphotos;
    String pid;
    /**
     * The last page read, with a trailing "xstream" after each entry; empty when the page had no
     * entries.
     */
    String tphotos;
    String tqphotos;
    String tpid;
    String searchquery;
    GetData obj;
    GetData2 obj2;
    GridViewWithHeaderAndFooter list;
    LazySearchLoadAdapter adapter;
    View rootView;
    LinearLayout progressbacklin;
    ProgressBarCircularIndeterminate loadprogress, loadprogress1;
    /**
     * The last page requested; it is rolled back when that request fails.
     */
    int pageno = 1;
    InfiniteScrollListener scrollListener;
    private DBHelper mydb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchquery = getArguments().getString("searchquery");

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(searchquery);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);
        mydb = new DBHelper(getActivity());

        //progressbar
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);

        obj = new GetData();
        // The first page, which also decides whether paging is enabled.
        obj.execute(searchUrl(1));
    }

    // The search request for one page, in the current language
    private String searchUrl(int page) {
        // The language is read on every request, so a page fetched after a language change uses
        // the new code.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();
        String query = "";
        try {
            // Encoding turns "pad thai" into "pad+thai"; if encoding fails, query stays empty.
            query = URLEncoder.encode(searchquery, "UTF-8");
        } catch (Exception e) {}
        return "http://recipeserver.example/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/search.php?query=" + query + "&lang=" + lang + "&page=" + Integer.toString(page);
    }

    // Reads one page of results into tphotos, tqphotos and tpid; null when there is no answer
    private String readPage(String url) {
        BufferedReader reader = null;
        try {
            URL uri = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer("");
            String line = "";
            // readLine drops line breaks, so the lines are joined without them before parsing.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            String data = buffer.toString();
            JSONObject json = new JSONObject(data);
            // A missing "data" array or any other parsing failure lands in the catch below, and
            // the method returns null.
            JSONArray albumdata = (JSONArray) json.get("data");

            // Reset first, so a page whose data array is empty leaves all three empty, which the
            // callers read as no results.
            tphotos = "";
            tqphotos = "";
            tpid = "";
            for (int j = 0; j < albumdata.length(); j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);
                // Each entry ends with the separator; for example, two results give
                // "axstreambxstream".
                tphotos = tphotos + (String) sobj.get("source") + "xstream";
                tqphotos = tqphotos + (String) sobj.get("qsource") + "xstream";
                tpid = tpid + (String) sobj.get("id") + "xstream";
            }
            // Rewrites image sizes from 266x182 to 400x300, in both the query form and the w_/h_
            // form.
            tphotos = tphotos.replaceAll("width=266", "width=400");
            tphotos = tphotos.replaceAll("height=182", "height=300");
            tphotos = tphotos.replaceAll("w_266", "w_400");
            tphotos = tphotos.replaceAll("h_182", "h_300");
            // The raw JSON only signals success; callers read the t-fields instead.
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception error) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // Reached on any read or parse failure, which the callers treat as a connection error.
        return null;
    }

    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return readPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadprogress1.setVisibility(View.INVISIBLE);
            // A null result means the request or its parsing failed.
            if (result == null) {
                new SnackBar(getActivity(), "Connection error !").show();
                return;
            }
            if (tphotos.length() == 0) {
                new SnackBar(getActivity(), "Sorry no results found!").show();
                return;
            }
            // Strips the final seven-character "xstream", so "axstreambxstream" becomes
            // "axstreamb" and splits into ["a", "b"].
            photos = tphotos.substring(0, tphotos.length() - 7);
            qphotos = tqphotos.substring(0, tqphotos.length() - 7);
            pid = tpid.substring(0, tpid.length() - 7);
            mStrings = photos.split("xstream");
            mqphotos = qphotos.split("xstream");
            mpid = pid.split("xstream");
            list = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.list);
            adapter = new LazySearchLoadAdapter(getActivity(), mStrings, mqphotos, mpid);
            list.setAdapter(adapter);
            // With five or fewer results no scroll listener is set, so no later page is ever
            // requested.
            if (mStrings.length > 5) {
                //load the next page when the end of the grid is reached
                list.setOnScrollListener(scrollListener = new InfiniteScrollListener(5) {
                    @Override
                    public void loadMore(int page, int totalItemsCount) {
                        // pageno moves up before the request, so each load asks for the next page.
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        obj2 = new GetData2();
                        obj2.execute(searchUrl(pageno));
                    }
                });
            }
        }
    }

    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return readPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressbacklin.setVisibility(View.INVISIBLE);
            loadprogress.setVisibility(View.INVISIBLE);
            // A missing page is asked for again at the next scroll; an empty one leaves the grid as it is
            if (result == null) {
                // Undoes the increment and clears isLoading, so the next scroll asks for the same
                // page again.
                pageno--;
                scrollListener.isLoading = false;
            } else if (tphotos.length() != 0) {
                // The separator goes in between, because photos has none at its end.
                photos = photos + "xstream" + tphotos.substring(0, tphotos.length() - 7);
                qphotos = qphotos + "xstream" + tqphotos.substring(0, tqphotos.length() - 7);
                pid = pid + "xstream" + tpid.substring(0, tpid.length() - 7);
                mStrings = photos.split("xstream");
                mqphotos = qphotos.split("xstream");
                mpid = pid.split("xstream");
                // The grid grows, so onScroll sees a larger totalItemCount and clears isLoading
                // for the next page. After an empty page isLoading stays set, and no further page
                // is requested.
                adapter.updateList(mStrings, mqphotos, mpid);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // cancel(true) stops onPostExecute from running on a fragment whose views are going
            // away.
            if (obj != null) obj.cancel(true);
            if (obj2 != null) obj2.cancel(true);
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        loadprogress1.setVisibility(View.INVISIBLE);
        // Detaching the adapter lets the grid drop its cells and image views.
        if (adapter != null) list.setAdapter(null);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    public abstract class InfiniteScrollListener implements OnScrollListener {

        /**
         * How close to the end of the grid, in items, the next load starts.
         */
        private int bufferItemCount = 5;
        private int currentPage = 0;
        private int itemCount = 0;
        /**
         * Starts true, so the first scroll with items only records the count instead of loading.
         */
        private boolean isLoading = true;

        public InfiniteScrollListener(int bufferItemCount) {
            this.bufferItemCount = bufferItemCount;
        }

        public abstract void loadMore(int page, int totalItemsCount);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A smaller count means the grid was reset, so the count is taken again; an empty grid
            // waits for items before loading.
            if (totalItemCount < itemCount) {
                this.itemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.isLoading = true;
                }
            }
            // The grid has grown since the last request, so that load is treated as finished.
            if (isLoading && (totalItemCount > itemCount)) {
                isLoading = false;
                itemCount = totalItemCount;
                currentPage++;
            }
            // Loads when the items hidden below are within the buffer. For example, with 20 items,
            // 8 visible and the first visible at 7: 20 - 8 = 12 and 7 + 5 = 12, so it loads.
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
                loadMore(currentPage + 1, totalItemCount);
                isLoading = true;
            }
        }
    }
}
