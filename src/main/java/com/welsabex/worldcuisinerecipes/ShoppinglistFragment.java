/*
 * Shows a shopping list grouped by recipe from DatabaseHandler, with a banner ad that is skipped
 * while a stored ad-free expiry date lies in the future. onActivityCreated logs an analytics
 * event, sets up MainActivity's toolbar and drawer selection, decides on the ad, then wires a
 * floating button whose dialog stores a new ingredient and reloads the list. loadshoppinglist
 * rebuilds the whole adapter from the database on every call and shows the tv1/tv2 hint only when
 * there are no recipes. onDestroy detaches the adapter and restores the toolbar title.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShoppinglistFragment extends Fragment {
	View rootView;
	private CustomAdapter mAdapter;
	DatabaseHandler db;
	ListView shopinglist;
	/**
	 * Separate from SettingsFragment's cache, so this screen loads the light font; it is filled
	 * once and then reused by every instance.
	 */
	private static Typeface typeFace = null;
	TextView tv1;
	TextView tv2;
	
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_shoppinglist, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("shoppinglist", "shoppinglist");
		mFirebaseAnalytics.logEvent("shoppinglist", params);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				"Shopping list");
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).result.setSelectionByIdentifier(4,
				false);
		((MainActivity) getActivity()).search.setVisibility(View.GONE);

		final AdView adView = (AdView) rootView
				.findViewById(R.id.adshoping);
		// Kept hidden until onAdLoaded fires, so a failed or skipped load leaves no empty banner
		// space.
		adView.setVisibility(View.GONE);

		int adstatus = 0;
		try {

			String expiredate = "";

			expiredate = getActivity()
					.getSharedPreferences("pref", Context.MODE_PRIVATE)
					.getString("expiredate", "0000-00-00");

			// Only an expiry date that parses and lies after the current time sets adstatus to 1;
			// any parse failure is swallowed and leaves 0, so the ad loads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = sdf.parse(expiredate);

			if (new Date().before(strDate)) {

				adstatus = 1;
			}

		} catch (Exception e) {

		}

		if (adstatus != 1) {// 1 means the ad-free period has not expired yet

			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		}

		// The handler must exist before loadshoppinglist runs at the end of this method and before
		// any dialog click writes to it.
		db = new DatabaseHandler(getActivity());
		initTypeFace(getActivity());

		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		tv1.setTypeface(typeFace, Typeface.BOLD);
		tv2.setTypeface(typeFace);

		FloatingActionButton buttonfloat = (FloatingActionButton) rootView
				.findViewById(R.id.buttonFloat);

		buttonfloat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				View textEntryView = LayoutInflater.from(getActivity())
						.inflate(R.layout.dialogbox_ingredient, null);
				final EditText ingrediant = (EditText) textEntryView
						.findViewById(R.id.ingrediant);
				new AlertDialog.Builder(getActivity())
						.setTitle("Add Ingredient").setView(textEntryView)
						.setNegativeButton("Add", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String ing = ingrediant.getText()
												.toString();

										// Blank text is ignored; the dialog still closes, since
										// its single button, set as the negative one, dismisses it
										// either way.
										if (!ing.equals("")) {

											// Every manually added ingredient is stored with the
											// same fixed values "1" and "Personal Shopping List"
											// alongside the typed text.
											db.addIng(new Contact("1",
													"Personal Shopping List",
													ing));

											new SnackBar(getActivity(),
													ing + " added to shopping list")
													.show();
											// Reloads at once so the new ingredient appears
											// without leaving the screen.
											loadshoppinglist();
										}
									}
								}).show();
			}
		});

		loadshoppinglist();
	}

	/**
	 * Creates a fresh CustomAdapter on every call, adding one header per recipe followed by that
	 * recipe's ingredients; for example name "Paella" with ID "3" gives the header
	 * "Paellaxstream3".
	 */
	public void loadshoppinglist() {
		List<Contact> contacts = db.getAllrecipes();
		String recipename = "";
		shopinglist = (ListView) rootView.findViewById(R.id.list);
		mAdapter = new CustomAdapter(getActivity());
		for (Contact cn : contacts) {
			// recipename only collects names to test for emptiness: with no recipes, or only empty
			// names, it stays "" and the hint texts are shown.
			recipename = recipename + cn.getName2();
			mAdapter.addSectionHeaderItem(cn.getName2() + "xstream"
					+ cn.getID2());
			List<Contact> contacts2 = db.getAllIngs(cn.getID2());

			for (Contact cn2 : contacts2) {

				mAdapter.addItem(cn2.getIng2());

			}
		}
		shopinglist.setAdapter(mAdapter);
		if (recipename.equals("")) {
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		} else {
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}

	}

	/**
	 * Same lazy, load-until-success pattern as SettingsFragment's, but with the light font asset
	 * and this class's own static field.
	 */
	public static void initTypeFace(Context context) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(context.getAssets(),
						"Roboto-Light.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		// mAdapter is set only in loadshoppinglist, which also assigns shopinglist first, so the
		// list view exists whenever this check passes.
		if (mAdapter != null) {
			shopinglist.setAdapter(null);
		}
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}
}
