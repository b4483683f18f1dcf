/*
 * Builds the settings screen: onCreateView inflates the layout, and onActivityCreated, which
 * relies on rootView already existing, logs an analytics event, adjusts MainActivity's toolbar and
 * wires six rows. The notification row keeps the int under key "notification" in the "pref"
 * preferences in step with a Firebase Messaging topic subscription named after R.string.appname.
 * The other rows clear the image cache, open the store listing, or push Language, InviteFragment
 * or PrivacyPolicy over this screen. onDestroy puts the toolbar title back to
 * R.string.toolbarname.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Settings screen hosted inside MainActivity; onActivityCreated and onDestroy cast getActivity()
 * to MainActivity, so it must not be attached to any other activity.
 */
public class SettingsFragment extends Fragment {
	View rootView;
	TextView clear;
	TextView notification;
	TextView language;
	TextView moreapps;
	TextView shareapp;
	TextView privacy;
	/**
	 * Shared by every instance and loaded once by initTypeFace; it stays null if the asset fails
	 * to load, so a later call tries again.
	 */
	private static Typeface typeFace = null;
	
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater
				.inflate(R.layout.fragment_settings, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTypeFace(getActivity());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("settings", "settings");
		mFirebaseAnalytics.logEvent("settings", params);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Settings");
		((MainActivity) getActivity()).search.setVisibility(View.GONE);
		
		clear = (TextView) rootView.findViewById(R.id.clearimgcache);
		notification = (TextView) rootView.findViewById(R.id.notification);
		language = (TextView) rootView.findViewById(R.id.languages);
		moreapps = (TextView) rootView.findViewById(R.id.moreapps);
		shareapp = (TextView) rootView.findViewById(R.id.shareapp);
		privacy = (TextView) rootView.findViewById(R.id.privacy);

		// Only a stored 1 means on; the default 0 and any other value make the label show OFF.
		Integer notificationcount = getActivity().getSharedPreferences(
				"pref", Context.MODE_PRIVATE).getInt("notification", 0);

		if (notificationcount == 1) {
			notification
					.setText(Html
							.fromHtml("Notifications &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#388e3c'>ON</font>"));
		} else {
			notification
					.setText(Html
							.fromHtml("Notifications &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>OFF</font>"));
		}

		clear.setTypeface(typeFace);
		notification.setTypeface(typeFace);
		// Only these three rows get the custom font; moreapps, shareapp and privacy keep the font
		// from the layout.
		language.setTypeface(typeFace);
		
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A throwaway adapter built with one-element dummy arrays is used only to reach
				// its imageLoader and clear the cache; it is never attached to any list.
				String dum[] = {""};
				LazySearchLoadAdapter adapter = new LazySearchLoadAdapter(getActivity(), dum, dum, dum);
				adapter.imageLoader.clearCache();
				adapter.notifyDataSetChanged();
				new SnackBar(getActivity(), "Image Cache cleared successfully!").show();

			}
		});
		
		notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the preference on each click instead of reusing the value from setup,
				// so repeated taps alternate: a stored 1 unsubscribes and writes 0, anything else
				// subscribes and writes 1.
				Integer notificationcount = getActivity()
						.getSharedPreferences("pref", Context.MODE_PRIVATE)
						.getInt("notification", 0);

				if (notificationcount == 1) {
					FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.appname));
					// commit writes synchronously, so the stored value already matches the new
					// label when the click handler returns.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
					editor.putInt("notification", 0);
					editor.commit();
					notification
							.setText(Html
									.fromHtml("Notifications &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>OFF</font>"));
				} else {
					FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.appname));
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
					editor.putInt("notification", 1);
					editor.commit();
					notification
							.setText(Html
									.fromHtml("Notifications &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#388e3c'>ON</font>"));
				}

			}
		});

		language.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					Fragment f = new Language();
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();

					// add rather than replace keeps this fragment alive underneath the new one,
					// and addToBackStack lets Back remove the Language screen and reveal settings
					// again.
					fragmentManager.beginTransaction()
							.add(R.id.frame_container, f, "language")
							.addToBackStack("language").commit();

			}
		});

		moreapps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tries the store app's publisher search first; if no installed app handles the
				// market scheme, the same intent is retried with the web URL for the same
				// publisher id.
				intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.console)));
				boolean b = MyStartActivity(intent);
				if (b == false) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+ getString(R.string.console)));
					b = MyStartActivity(intent);
					if (b == false) {

					}
				}
			}
		});
		
		shareapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment f = new InviteFragment();
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();

				// Same add-and-back-stack pattern as the language row, under its own tag, so Back
				// returns to settings.
				fragmentManager.beginTransaction()
						.add(R.id.frame_container, f, "removeads")
						.addToBackStack("removeads").commit();

			}

		});
		
		
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment f = new PrivacyPolicy();
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();

				fragmentManager.beginTransaction()
						.add(R.id.frame_container, f, "privacy")
						.addToBackStack("privacy").commit();

			}

		});

	}
	
	/**
	 * Creates the font from assets only until one call succeeds; exceptions are printed and
	 * swallowed, leaving typeFace null.
	 */
	public static void initTypeFace(Context context) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(context.getAssets(),
						"Roboto-Regular.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false only when no activity can handle the intent; any other exception from
	 * startActivity still propagates to the caller.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * Restores the default toolbar title that onActivityCreated replaced with "Settings"; the host
	 * must still be a MainActivity at this point.
	 */
	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}
}
