/*
 * Lists the kitchen timers stored in the database and lets the user add one that rings after a
 * chosen delay. onActivityCreated logs an analytics event and shows a banner ad unless the
 * expiredate saved by InviteFragment lies in the future. It then loads every timer row, joins each
 * column into a delimited string and splits it back into parallel arrays for TimerAdapter. The
 * floating button opens a dialog whose three pickers write into the hours, minutes and seconds
 * fields. The dialog's button inserts a timer row, reopens this fragment and schedules a one-shot
 * broadcast alarm keyed by the new row's id.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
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

public class KitchenTimerFragment extends Fragment {
	View rootView;
	GridView list;
	TimerAdapter adapter;
	private static Typeface typeFace=null;
	/**
	 * Obtained once in onActivityCreated and used later by the dialog button to schedule each new
	 * timer's alarm.
	 */
	AlarmManager am;
	DatabaseHandler db;
	/**
	 * Shared between the three picker listeners and the dialog button, and reset to zero each time
	 * the dialog opens.
	 */
	int hours,minutes,seconds;
	TextView tv1,tv2;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_timer, container, false);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		Bundle params = new Bundle();
		params.putString("kitchen_timer", "kitchen_timer");
		mFirebaseAnalytics.logEvent("kitchen_timer", params);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Kitchen timer");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		MainActivity.search.setVisibility(View.GONE);
		final AdView adView;
		adView=(AdView)rootView.findViewById(R.id.adTimer);
		// The banner stays gone until onAdLoaded fires, so no empty space shows while an ad loads
		// or if none loads.
		adView.setVisibility(View.GONE);
		// 1 means ads are suppressed; any exception while reading or parsing the preference leaves
		// it at 0, so the ad is requested.
		int adstatus=0;
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"pref", Context.MODE_PRIVATE);
			String expiredate;
			expiredate = prefs.getString("expiredate", "0000-00-00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date strDate = sdf.parse(expiredate);
			// The stored date parses to midnight at the start of that day, so ads return from that
			// day onward.
			if (new Date().before(strDate)) {
				adstatus=1;
			}
		}catch(Exception e){
		}
		if(adstatus!=1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
		initTypeFace(getActivity());
		db = new DatabaseHandler(getActivity());
		am=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		tv1=(TextView)rootView.findViewById(R.id.tv1);
		tv2=(TextView)rootView.findViewById(R.id.tv2);
		tv1.setTypeface(typeFace, Typeface.BOLD);
		tv2.setTypeface(typeFace);
		list = (GridView) rootView.findViewById(R.id.list);
		String id="";
		String settime = "";
		String ringtime = "";
		String note = "";
		List<Contact> re = db.selecttimers();
		for (Contact cn : re) {
			// Each column is joined with "xstream" after every value, e.g. ids 3 and 7 give
			// "3xstream7xstream".
			id+= cn.getID4()+"xstream";
			settime += cn.getSETTIME4()+"xstream";
			ringtime += cn.getRINGTIME4()+"xstream";
			note += cn.getNOTE4()+"xstream";

		}

		// String.split drops trailing empty strings, so "3xstream7xstream" yields ["3","7"]; index
		// i of all four arrays describes the same timer.
		String[] ids = id.split("xstream");
		String[] settimes = settime.split("xstream");
		String[] ringtimes = ringtime.split("xstream");
		String[] notes = note.split("xstream");
		// An empty id string means no rows, so the two empty-state texts are shown instead of a
		// list.
		if(!id.equals("")) {
			adapter=new TimerAdapter(getActivity(),settimes,ringtimes,notes,ids);
			list.setAdapter(adapter);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
		}else{
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
		}
		FloatingActionButton buttonfloat=(FloatingActionButton)rootView.findViewById(R.id.buttonFloat);
		buttonfloat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View dialog = factory.inflate(R.layout.reminderpopup, null);
				final EditText e1=(EditText)dialog.findViewById(R.id.e1);
				Button b1=(Button)dialog.findViewById(R.id.b1);
				final AlertDialog alertdialog;
				alertdialog = new AlertDialog.Builder(getActivity()).setView(dialog).create();
				// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
				// background is visible.
				alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				NumberPicker np1,np2,np3;
				// the pickers start at zero, and so does the time they set
				hours=0;minutes=0;seconds=0;
				np1=(NumberPicker)dialog.findViewById(R.id.np1);
				np2=(NumberPicker)dialog.findViewById(R.id.np2);
				np3=(NumberPicker)dialog.findViewById(R.id.np3);
				np1.setMinValue(0);
				np1.setMaxValue(24);
				np2.setMinValue(0);
				np2.setMaxValue(60);
				np3.setMinValue(0);
				np3.setMaxValue(60);
				np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						hours=newVal;
					}
				});
				np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						minutes=newVal;
					}
				});
				np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						seconds=newVal;
					}
				});
				b1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// An empty note shows a snackbar and leaves the dialog open; nothing is
						// saved or scheduled.
						if(e1.getText().toString().equals("")) {
							new SnackBar(getActivity(), "Please add a note for timer!\n").show();
						}else{
							long settime=System.currentTimeMillis();
							// The delay is converted to seconds, e.g. 1 h 30 min 15 s gives 3600 +
							// 1800 + 15 = 5415, so the ring time is 5,415,000 ms after now.
							long inputtime=(hours*3600)+(minutes*60)+seconds;
							long ringtime=settime+(inputtime*1000);
							// The returned id is later parsed with Integer.parseInt as the
							// PendingIntent request code, so it must be a numeric string.
							String insertid=db.addkitchentimer(
									Long.toString(settime),
									Long.toString(ringtime), e1.getText().toString());
							// Replaces this fragment with a fresh instance so that its
							// onActivityCreated re-reads the table and lists the new timer.
							getActivity().getSupportFragmentManager().popBackStack();
							Fragment fragment = new KitchenTimerFragment();
							getActivity().getSupportFragmentManager().beginTransaction()
									.add(R.id.frame_container, fragment, "timer")
									.addToBackStack("timer")
									.commit();
							Intent in = new Intent();
							in.setAction(getActivity().getString(R.string.alarm_receiver));
							in.putExtra("note",e1.getText().toString());
							// Using the row id as the request code gives each timer its own
							// PendingIntent, so a new alarm does not replace an earlier one with
							// the same action; FLAG_ONE_SHOT lets it be sent only once.
							PendingIntent pi=PendingIntent.getBroadcast(getActivity().getApplicationContext(), Integer.parseInt(insertid),
									in, PendingIntent.FLAG_ONE_SHOT);
							// setAndAllowWhileIdle exists only from API 23 and lets the alarm fire
							// during Doze; older versions use plain set.
							if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
								am.set(AlarmManager.RTC_WAKEUP, ringtime, pi);
							}else{
								am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ringtime, pi);
							}
							alertdialog.dismiss();
						}
					}
				});
				alertdialog.show();

			}
		});

	}

	public static void initTypeFace(Context context) {
		// Because the field is static, the font asset is loaded once and reused by later
		// instances.
		if (typeFace==null)
			try {

				typeFace=Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	@Override
	public void onDestroy() {
		// The adapter is set only when timers existed, so the list is detached only in that case.
		if(adapter!=null) {
			list.setAdapter(null);
		}
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();
	}


}
