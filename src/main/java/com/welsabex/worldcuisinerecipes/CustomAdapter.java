/*
 * Backs a list that mixes header rows and ingredient rows, all stored as strings in mData in
 * insertion order, with the header indexes kept in sectionHeader. getView picks the layout and
 * font by row type and attaches click listeners that open dialogs. Header rows can also open
 * DetailsSearchFragment for their recipe. After a delete through DatabaseHandler, the current
 * fragment is popped and a new ShoppinglistFragment is added, so the list is rebuilt rather than
 * edited in place.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class CustomAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private static Typeface typeFace=null,itypeFace=null;
	private ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Indexes into mData of the header rows. They stay valid because rows are only appended here,
	 * never removed or reordered.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	FragmentActivity gcontext;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	DatabaseHandler db;
	public CustomAdapter(Context context) {
		gcontext = (FragmentActivity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used only by the Delete buttons in the two dialogs.
		db = new DatabaseHandler(context);
		initTypeFace(gcontext);
		iinitTypeFace(gcontext);
	}
	public void addItem(final String item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Records the new row's index right after adding it. For example, after three items, a header
	 * added next is stored as index 3.
	 */
	public void addSectionHeaderItem(final String item) {
		mData.add(item);
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	/**
	 * With two view types, a row is recycled only into a row of the same type, so the holder's
	 * textView always comes from the matching layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public String getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		final ViewHolder holder;
		final int rowType = getItemViewType(position);
        if (v == null) {
            holder = new ViewHolder();
            switch (rowType) {
            case TYPE_ITEM:
            	// Inflated with a null parent, so layout params on the layout's root are not
            	// applied from the list.
            	v = mInflater.inflate(R.layout.ingrediant_innerlist, null);
            	holder.textView = (TextView) v.findViewById(R.id.textView2);
            	holder.textView.setTypeface(itypeFace);
                holder.textView.setTextColor(Color.parseColor("#000000"));
               break;
            case TYPE_SEPARATOR:
            	v = mInflater.inflate(R.layout.shopping_list, null);
            	holder.textView = (TextView) v.findViewById(R.id.textView1);
            	holder.textView.setTypeface(typeFace);
            	holder.textView.setTextColor(Color.parseColor("#000000")); 	
               break;
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Text and listeners are set on every bind so recycled rows show and act on their current position.
        switch (rowType) {
        case TYPE_ITEM:
        	ImageView imgview=(ImageView)v.findViewById(R.id.imageView5);
        	imgview.setOnClickListener(new OnItemClickListener(position));
        	holder.textView.setOnClickListener(new OnItemClickListener(position));
        	holder.textView.setText(mData.get(position));
           break;
        case TYPE_SEPARATOR:
        	holder.textView.setOnClickListener(new OnItemClickListenerhead(position));
        	// header rows hold "title xstream id"
        	final String[] split=mData.get(position).split("xstream");
        	holder.textView.setText(split[0]);
           break;
        }

		return v;
		
	}
	
	public static class ViewHolder {
		public TextView textView;
	}

	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Captures the row position at bind time. Deletion passes that row's text itself to deleteIng,
	 * not an id.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;
		OnItemClickListener(int position){
			mPosition = position;		
		}
		@Override
		public void onClick(View arg0) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(gcontext);
			alert.setTitle("Delete?");
			alert.setMessage("Are you sure you want to delete this ingredient?");
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					db.deleteIng(mData.get(mPosition));
					// Popping the current list and adding a fresh ShoppinglistFragment under the
					// same tag reloads the rows from the database; mData is never updated.
					gcontext.getSupportFragmentManager().popBackStack();
					Fragment fragment = new ShoppinglistFragment();
					gcontext.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "shoppinglist")
							.addToBackStack("shoppinglist").commit();
					}
			});
			alert.show();
		}

	}
	private class OnItemClickListenerhead implements View.OnClickListener {
		private int mPosition;
		OnItemClickListenerhead(int position){
			mPosition = position;		
		}
		@Override
		public void onClick(View arg0) {
			// Header strings must contain the delimiter. For Pastaxstream42, split gives the title
			// Pasta and the id 42; without the delimiter, split[1] throws on click.
			final String[] split=mData.get(mPosition).split("xstream");
			AlertDialog.Builder alert = new AlertDialog.Builder(gcontext);
			alert.setMessage("Choose an action to continue");
			alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});	
			// An id of exactly 1 gets no View Recipe button, only Cancel and Delete. Any other id
			// is passed as ids to DetailsSearchFragment.
			if (!split[1].equals("1")) {
				alert.setPositiveButton("View Recipe", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Fragment fragment = new DetailsSearchFragment();
						Bundle bundle=new Bundle();
						bundle.putString("ids", split[1]);
						fragment.setArguments(bundle);
						FragmentManager fragmentManager = gcontext.getSupportFragmentManager();	
						fragmentManager.beginTransaction().add(R.id.frame_container, fragment,"detailpage").addToBackStack("detailpage").commit();		
						}
				});
			}			
			alert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Delete on a header passes the id, not the title, to deleteIngs.
					db.deleteIngs(split[1]);
					gcontext.getSupportFragmentManager().popBackStack();
					Fragment fragment = new ShoppinglistFragment();
					gcontext.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "shoppinglist")
							.addToBackStack("shoppinglist").commit();		
					}
					
			});
			
			alert.show();		
		}

	}
	/**
	 * Both fonts are static and loaded once per process. A failed load leaves the field null, so
	 * the next adapter retries.
	 */
	public static void initTypeFace(Context c) {
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(c.getAssets(),
						"Roboto-Regular.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void iinitTypeFace(Context c) {
		if (itypeFace == null) {
			try {
				itypeFace = Typeface.createFromAsset(c.getAssets(),
						"Roboto-Light.ttf");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
