/*
 * Runs a community message board. On start it fetches the message list, and the Send button posts
 * the typed text as query parameters of a GET request. Both requests run through the inner GetData
 * task, which parses the JSON reply's data array into three delimiter-joined strings held in
 * fields. Its onPostExecute splits those strings back into parallel arrays for LazyImageCommunity.
 * Only the latest task is kept in obj, and a new post or onDestroy cancels it.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChefCommunityFragment extends Fragment{
	View rootView;
	LazyImageCommunity adapter;
	/**
	 * Written in doInBackground and read in onPostExecute. Each one joins one value per message,
	 * with the literal xstream after each value.
	 */
	String name,msg,photourl;
	TextView tv1,tv2;
	String[] mmsg,mname,mphotourl;
	private static Typeface typeFace=null;
	EditText sendmsg;
	Button post;
	GetData obj=null;
	GridViewWithHeaderAndFooter list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_community, container,
				false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Community");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.search.setVisibility(View.GONE);
		initTypeFace(getActivity());
		tv1=(TextView)rootView.findViewById(R.id.tv1);
		tv2=(TextView)rootView.findViewById(R.id.tv2);
		tv1.setTypeface(typeFace, Typeface.BOLD);
		tv2.setTypeface(typeFace);
		sendmsg=(EditText)rootView.findViewById(R.id.msg);
		post=(Button)rootView.findViewById(R.id.send);
		post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msgtext=sendmsg.getText().toString();
				if(msgtext.equals(""))
				{
					Toast.makeText(getActivity(), "Type something!",Toast.LENGTH_SHORT).show();	
				}
				else
				{
					// A cancelled task does not reach onPostExecute, so only this post's reply
					// rebuilds the list.
					if(obj!=null)
					{
						obj.cancel(true);
					}
					// The text is rewritten before sending. For example, a&b@c becomes aandbatc, a
					// double quote becomes a single quote, and each newline becomes <br>.
					msgtext = msgtext.replaceAll("&", "and");
					msgtext = msgtext.replaceAll("\"", "'");
					msgtext = msgtext.replaceAll("@", "at");
					msgtext = msgtext.replaceAll("\n", "<br>");
					SharedPreferences prefs1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);	
					String email = prefs1.getString("email", "");
					String name =prefs1.getString("displayname", "");
					String photourl=prefs1.getString("photourl", "");
					
					obj = new GetData();
					String urls = Uri.parse(
							"http://recipes.example/app/commoncodes/communitypost.php")
							.buildUpon()
							.appendQueryParameter("name", name)
							.appendQueryParameter("photourl", photourl)
							.appendQueryParameter("email", email)
							.appendQueryParameter("appname", getActivity().getString(R.string.appname))
							.appendQueryParameter("msg", msgtext)
							.build().toString();
					obj.execute(new String[] { urls });
				}
				
			}
		});
		obj = new GetData();
		String urls = "http://recipes.example/app/commoncodes/community.php";
		obj.execute(new String[] { urls });
		
	}
public class GetData extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			BufferedReader reader = null;

			try {
				// get response to our query
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in));
				// read response and build strings
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				String response = buffer.toString();
				JSONObject json = new JSONObject(response);
				JSONArray albumdata = (JSONArray) json.get("data");
				msg = ""; 
				name = "";
				photourl = "";
				// Walks data backwards from its second-to-last entry, so the last entry is left
				// out and rows come out in reverse order. For data [a, b, c], msg becomes b's msg,
				// xstream, a's msg, xstream.
				for (int j = albumdata.length()-2; j >=0 ; j--) {
					JSONObject sobj = (JSONObject) albumdata.get(j);
					msg += (String) sobj.get("msg") + "xstream";
					photourl += (String) sobj.get("source")	+ "xstream";
					name += (String) sobj.get("qsource")
							+ "xstream";
					}	
				// The raw reply only signals success to onPostExecute; the parsed rows travel
				// through the fields.
				return response;            			
			}catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){				
			} finally {
				if (reader != null) {
					try {
						reader.close();					
					} catch (Exception e) {
					}
				}
			}
			// Any failure reaches this null: a network error, invalid JSON, a missing data key or
			// a non-string field.
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s == null) {
				Toast.makeText(getActivity(),"Something went wrong!", Toast.LENGTH_LONG).show();
			} else {
				// String.split drops the empty piece after the final delimiter, so each array has
				// one element per row. A value that itself contains xstream would put the three
				// arrays out of step.
				mmsg = msg.split("xstream");
				mphotourl = photourl.split("xstream");
				mname = name.split("xstream");
				list=(GridViewWithHeaderAndFooter)rootView.findViewById(R.id.list);
				adapter = new LazyImageCommunity(getActivity(), mmsg, mname, mphotourl);
				list.setAdapter(adapter);	
				list.setSelection(list.getCount() - 1);
				sendmsg.setText("");
				// The two hint labels stay visible until the first successful load.
				tv1.setVisibility(View.INVISIBLE);
				tv2.setVisibility(View.INVISIBLE);

			}
		}
	}
	/**
	 * Loads the font once per process into the static field. If loading fails, the field stays
	 * null and the next call retries.
	 */
	public static void initTypeFace(Context c) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(c.getAssets(),
						"Roboto-Light.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	  public void onDestroy() {
	    try {
	      if (obj != null) {
	        obj.cancel(true);	      }
	    } catch (Exception e) {
	      Log.e(e.getClass().getName(), e.getMessage(), e);
	    }
	    // list is assigned in onPostExecute together with adapter, so a non-null adapter means
	    // list is set.
	    if(adapter!=null)
	    	list.setAdapter(null);
	    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
	    super.onDestroy();
	  }	

}
