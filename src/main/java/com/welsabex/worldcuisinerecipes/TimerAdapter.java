/*
 * Shows saved kitchen timers as list rows built from four parallel string arrays: set time, ring
 * time, note and id. Each row shows the note and formats the two epoch-millisecond times on a
 * 12-hour clock. Tapping a row opens a delete confirmation. Confirming deletes the timer through
 * DatabaseHandler, cancels the broadcast PendingIntent keyed by the timer's id, and rebuilds the
 * timer screen. The inflater and typeface are static, so every instance shares them.
 */
package com.welsabex.worldcuisinerecipes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimerAdapter extends BaseAdapter implements
		View.OnClickListener {
	private FragmentActivity activity;
	/**
	 * The four arrays are indexed by the same position. getCount reads only settimes.length, so
	 * the other three must be at least as long or getView and the click handler go out of bounds.
	 */
	private String settimes[], ringtimes[], notes[], ids[];
	/**
	 * Static, so each new adapter overwrites it with the inflater of its own activity.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Loaded at most once per process by initTypeFace; it stays null if the asset cannot be read.
	 */
	private static Typeface typeFace = null;
	DatabaseHandler db;

	public TimerAdapter(FragmentActivity a, String[] time, String[] ring, String[] note, String[] tid) {
		activity = a;
		settimes = time;
		ringtimes = ring;
		notes = note;
		ids = tid;
		db=new DatabaseHandler(activity);
		initTypeFace(a);
		inflater = (LayoutInflater)activity.
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("static-access")
	public int getCount() { 
		return (settimes.length); 
	}
	/**
	 * Returns the position itself rather than any timer data; callers must index the arrays
	 * themselves.
	 */
	public Object getItem(int position) { 
		return position; 
	}
	public long getItemId(int position) { 
		return position; 
	}

	public static class ViewHolder{
		 public TextView text1;
		 public TextView text2;
		 public TextView text3;
		 public TextView text4;
		 public TextView text5;
		 public ImageView image;
		 public LinearLayout linhold;
	}
	@SuppressWarnings("static-access")
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a fresh inflation builds a ViewHolder. A recycled row already carries one in its
		// tag, which saves repeating the findViewById lookups.
		if(convertView==null){
			vi = inflater.inflate(R.layout.list_timer, null);
			final ViewHolder holder = new ViewHolder();
			holder.image=(ImageView)vi.findViewById(R.id.image);
			holder.text1=(TextView)vi.findViewById(R.id.textview0);
			holder.text2=(TextView)vi.findViewById(R.id.textview2);
			holder.text3=(TextView)vi.findViewById(R.id.textview3);
			holder.text4=(TextView)vi.findViewById(R.id.textview4);
			holder.text5=(TextView)vi.findViewById(R.id.textview5);
			holder.linhold=(LinearLayout)vi.findViewById(R.id.linhold);
			vi.setTag(holder);
		}
		ViewHolder holder=(ViewHolder)vi.getTag();
		ImageView image=holder.image;
		TextView text1=holder.text1;
		TextView text2=holder.text2;
		TextView text3=holder.text3;
		TextView text4=holder.text4;
		TextView text5=holder.text5;
		LinearLayout linhold=holder.linhold;
		
		text1.setText(notes[position]);
		text1.setSelected(true);
		text1.setTypeface(typeFace, Typeface.BOLD);
		text2.setTypeface(typeFace);
		text4.setTypeface(typeFace);
		// hh is the 12-hour field, so the AM/PM marker tells 13:05:00 and 01:05:00 apart.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a");
		Calendar calendar = Calendar.getInstance();
		// The arrays hold epoch milliseconds as decimal strings; a non-numeric entry makes
		// Long.parseLong throw NumberFormatException.
		calendar.setTimeInMillis(Long.parseLong(settimes[position]));
		text3.setText(formatter.format(calendar.getTime()));
		text3.setTypeface(typeFace);
		calendar.setTimeInMillis(Long.parseLong(ringtimes[position]));
		text5.setText(formatter.format(calendar.getTime()));
		text5.setTypeface(typeFace);
		// A new listener is set on every bind, so a recycled row deletes the timer now shown in
		// it, not the one it showed before.
		linhold.setOnClickListener(new OnItemClickListener(position));

		return vi;
	}

	@Override
	public void onClick(View arg0) {

	}
	/**
	 * Captures the row position at bind time, so the dialog reads the note and id for that index.
	 */
	private class OnItemClickListener  implements View.OnClickListener {           
		private int mPosition;
		
		OnItemClickListener(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View arg0) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle("Delete "+notes[mPosition]);
			alert.setMessage("Are you sure you want to delete this timer ?");
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			
			alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					db.deletetimer(ids[mPosition]);
					// Cancel the pending alarm broadcast for this timer
					Intent in = new Intent();
					in.setAction(activity.getString(R.string.alarm_receiver));
					// Cancelling only works if the action and the request code (the id parsed as
					// an int) equal those used when the alarm broadcast was created. A non-numeric
					// id throws NumberFormatException here, after the database delete has already
					// run.
					PendingIntent pi = PendingIntent.getBroadcast(activity,Integer.parseInt(ids[mPosition]),in,PendingIntent.FLAG_ONE_SHOT);
					pi.cancel();
					new SnackBar(activity, "Timer deleted!\n").show();
					// The adapter's arrays are never updated in place. Popping this screen and
					// adding a fresh KitchenTimerFragment reloads the list from the database
					// without the deleted row.
					activity.getSupportFragmentManager().popBackStack();
					Fragment fragment = new KitchenTimerFragment();
					activity.getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_container, fragment,"timer")
					.addToBackStack("timer")
					.commit();
				}
			});
			alert.show();
		}
	}


	/**
	 * Does nothing once typeFace is set; on failure it prints the exception and leaves typeFace
	 * null.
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

}
