/*
 * Binds community message rows, each with a profile picture, the message rendered from HTML with
 * tappable links, and the poster's name in bold. Tapping a message that contains a red,
 * underlined, bold highlight pulls that highlighted text out and opens a search results page for
 * it. Messages without that markup do nothing on tap. The three parallel arrays are read by the
 * same position, and the row count comes from the names.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LazyImageCommunity extends BaseAdapter implements View.OnClickListener {

    private FragmentActivity activity;
    private String[] data;
    private String[] img;
    private String[] name;
    /**
     * Shared by all instances and loaded once by initTypeFace.
     */
    private static Typeface typeFace = null;
    private LayoutInflater inflater = null;
    public ImageLoaderProfile imageLoader;

    public LazyImageCommunity(FragmentActivity a, String[] d,String[] n,String[] i) {
        activity = a;
        data=d;
        name=n;
        img=i;
        initTypeFace(a);
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoaderProfile(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        // Row count follows the name array, so data and img must hold at least as many entries for
        // every position.
        return name.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        public TextView text1;
        public TextView text2;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewHolder holder;
        // A recycled row brings its ViewHolder in the tag, so the three id lookups happen only on
        // first inflation.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_row_community, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.msgtext);
            holder.text2 = (TextView) vi.findViewById(R.id.nametext);
            vi.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) vi.getTag();
        }

        ImageView image=holder.image;
        TextView text1 = holder.text1;
        TextView text2  = holder.text2;
        // Setting all values in listview
        imageLoader.DisplayImage(img[position], image,activity);
        text1.setText(Html.fromHtml(data[position]));
        text1.setLinksClickable(true);
        // LinkMovementMethod lets anchors inside the message react to taps; the listener set next
        // handles highlighted search terms.
        text1.setMovementMethod(LinkMovementMethod.getInstance());
        text1.setOnClickListener(new OnItemClickListener(position));
        text1.setTypeface(typeFace);
        text1.setTextColor(Color.parseColor("#000000"));
        text2.setText(name[position]);
        // The name uses the same shared font with bold style, telling it apart from the message
        // text.
        text2.setTypeface(typeFace,Typeface.BOLD);
        text2.setTextColor(Color.parseColor("#000000"));


        return vi;
    }

    @Override
    public void onClick(View v) {


    }
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position){

            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            // Only this exact tag sequence, with single quotes and in this order, leads anywhere;
            // any other message ignores the tap.
            boolean chk = data[mPosition].contains("<font color='red'><u><b>");
            if(chk) {
                // Pattern.quote makes the tags match literally, and the lazy group stops at the
                // first closing sequence after each opening one.
                String regex = Pattern.quote("<font color='red'><u><b>")
                        + "(.*?)" + Pattern.quote("</b></u></font>");

                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(data[mPosition]);
                String searchkey = "";
                // With several highlights only the last match is kept: "<font
                // color='red'><u><b>x</b></u></font> and <font color='red'><u><b>y</b></u></font>"
                // gives "y". A highlight containing a line break is not matched, because . skips
                // line terminators, so the key stays empty.
                while (matcher.find()) {
                    searchkey = matcher.group(1);
                }


                //RESULTS
                Fragment fragment = new SearchResults();
                Bundle args = new Bundle();
                args.putString("searchquery",searchkey);
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the transaction run even after the activity's state
                // was saved, though the change can then be lost on restore.
                activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();


            }

        }
    }
    /**
     * Loads the light font once into the static field; on failure the error is printed, the field
     * stays null, and a later call retries.
     */
    public static void initTypeFace(Context context)
    {
        if(typeFace==null)
        {
            try
            {
                typeFace = Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
