/*
 * Binds a list of FeedItem objects to cards built from item_personal. A holder is created once per
 * card view and rebound as positions change. Images load through ImageLoaderCrop with the
 * activity. Titles and durations use a font loaded once and shared by every instance. A tap hides
 * the shared search box and pushes a details screen onto the back stack of MainActivity's
 * frame_container.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * HomeFragment's horizontal "recommended" row: each card shows the recipe image, title and
 * duration, and a tap opens DetailsSearchFragment for the recipe id.
 */
public class MyPersonalRecyclerAdapter extends RecyclerView.Adapter<MyPersonalRecyclerAdapter.CustomViewHolder> {

    /**
     * The caller's list object is kept, so changes to it appear only after the caller notifies
     * this adapter.
     */
    private List<FeedItem> feedItemList;
    /**
     * This must be a FragmentActivity, because the click handler casts it to get the fragment
     * manager.
     */
    private Activity mContext;
    private ImageLoaderCrop imageLoader;
    /**
     * Static, so the font asset is read at most once per process. If loading fails it stays null,
     * and setTypeface then uses the default font.
     */
    private static Typeface typeFace = null;

    public MyPersonalRecyclerAdapter(Activity context, List<FeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        imageLoader = new ImageLoaderCrop(context.getApplicationContext());
        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_personal, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        // Final so the click listener captures this position's item. The listener is set again on
        // every bind, so a recycled card opens the recipe it now shows.
        final FeedItem feedItem = feedItemList.get(i);

        imageLoader.DisplayImage(feedItem.getThumbnail(), holder.image, mContext);
        holder.text1.setText(feedItem.getTitle());
        holder.text1.setTypeface(typeFace, Typeface.BOLD);
        holder.text2.setText(feedItem.getDuration());
        holder.text2.setTypeface(typeFace);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen covers home, so the search box is hidden; emptying the back
                // stack brings it back through MainActivity's listener.
                MainActivity.search.setVisibility(View.GONE);
                Fragment fragment = new DetailsSearchFragment();
                Bundle args = new Bundle();
                args.putString("ids", feedItem.getId());
                fragment.setArguments(args);
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                // Added on top with a "details" back stack entry, so Back returns to the row.
                fm.beginTransaction().add(R.id.frame_container, fragment, "details").addToBackStack("details").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView text1;
        protected TextView text2;

        public CustomViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.image);
            this.text1 = (TextView) view.findViewById(R.id.textview1);
            this.text2 = (TextView) view.findViewById(R.id.textview2);
        }
    }
}
