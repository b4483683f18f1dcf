/*
 * Supplies a pager with four slides, each showing the image and heading at its position. Tapping a
 * slide's image opens a fragment chosen by position: 0 opens GridNotification, 1 and 2 open
 * SitemapCategoriesFragment with the matching headlink entry as category, and 3 opens NewArrivals.
 * The heading and image arrays need at least four entries and the link array at least three.
 */
package com.welsabex.worldcuisinerecipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.pe.burt.android.lib.androidgradientimageview.AndroidGradientImageView;

public class CustomAdapterImageslider extends PagerAdapter
{
	FragmentActivity activity;
	String[] mimageurl,content,contentlink;
	TextView textView1,textView2;
	private AndroidGradientImageView imageView;
	int i = 1;
	public CustomAdapterImageslider (FragmentActivity context,String[] heading,String[] headlink,String[] imageurl)
	{
		activity = context;
		mimageurl=imageurl;
		content=heading;
		contentlink=headlink;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		// Inflated without attaching, then added to the pager by hand; destroyItem undoes this
		// with removeView.
		View view = activity.getLayoutInflater().inflate(R.layout.slider_image_item, container, false);
		imageView = (AndroidGradientImageView) view.findViewById(R.id.imageView);
		// A new loader is created for every page instance.
		ImageLoaderNoAnim il = new ImageLoaderNoAnim(activity);
		il.DisplayImage(mimageurl[position], imageView,activity);
		textView1=(TextView)view.findViewById(R.id.textView1);
		textView1.setText(content[position]);
		textView2=(TextView)view.findViewById(R.id.textView2);

		((ViewPager) container).addView(view);

		imageView.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				// position is final and captured per page, so each listener keeps its own slide
				// even though the imageView field is reassigned on every call.
				if (position == 0) {
					Fragment fragment = new GridNotification();
					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "notification")
							.addToBackStack("notification").commit();
				} else if (position == 1) {
					Fragment fragment = new SitemapCategoriesFragment();
					Bundle bundle=new Bundle();
					bundle.putString("category",contentlink[1]);
					fragment.setArguments(bundle);
					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "subcategory")
							.addToBackStack("subcategory").commit();
				} else if (position == 2) {
					Fragment fragment = new SitemapCategoriesFragment();
					Bundle bundle=new Bundle();
					bundle.putString("category",contentlink[2]);
					fragment.setArguments(bundle);
					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "subcategory")
							.addToBackStack("subcategory").commit();
				} else if (position == 3) {
					Fragment fragment = new NewArrivals();
					activity.getSupportFragmentManager().beginTransaction()
							.add(R.id.frame_container, fragment, "newarrivals")
							.addToBackStack("newarrivals").commit();
				}
			}

		});

		return view;
	}

	@Override
	public int getCount()
	{
		// Fixed at four regardless of array lengths, matching the four branches in the click
		// handler.
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The page view itself is the key returned from instantiateItem.
		return view == (View) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object); 
	}
}
