/*
 * Shows a feedback screen that logs a visit to analytics, sets the host activity's toolbar and
 * wires three controls. The two social icons open a page in the native app when it can be reached,
 * and otherwise in the browser. The submit button routes by star rating: ratings above 3 go to the
 * Play Store listing, and anything else opens an email chooser. The subject and body of that email
 * are built by the static helpers from the app label, the version name and the device build data.
 * onDestroy resets the toolbar title that onActivityCreated set.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Feedback extends Fragment {
	View rootView;
	private Button submit;
	private RatingBar rating;
	/**
	 * Title shown above the list of apps that can send the feedback email.
	 */
	private static final String FEEDBACK_CHOOSER_TITLE = "Tell us what went wrong?";
	private static final String EMAIL_ADDRESS = "support@mail.example";
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in rootView because onActivityCreated finds the icons, rating bar and button
		// through it, so that lookup relies on this having run first.
		rootView = inflater.inflate(R.layout.fragment_feedback,
				container, false);
		return rootView;
	}
	
	

public void onActivityCreated(Bundle savedInstanceState){
	super.onActivityCreated(savedInstanceState);
	// Logs an event named "feedback" each time the fragment's activity is created.
	mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	 Bundle bundle = new Bundle();
     bundle.putString("feedback", "feedback");
     mFirebaseAnalytics.logEvent("feedback", bundle);
	((MainActivity) getActivity()).getSupportActionBar().setTitle("Feedback");
	((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// Sets identifier 8 in MainActivity.result and hides the shared search view, since this screen
	// has no search.
	MainActivity.result.setSelectionByIdentifier(8, false);
	MainActivity.search.setVisibility(View.GONE);
	ImageView iconimg=(ImageView)rootView.findViewById(R.id.iconimg);
    iconimg.setImageResource(R.mipmap.ic_launcher);
    ImageView fb=(ImageView)rootView.findViewById(R.id.fb);
    ImageView gplus=(ImageView)rootView.findViewById(R.id.gp);

 	fb.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// getOpenFacebookIntent has already chosen between the app URI and the web URL.
			Intent intent = getOpenFacebookIntent(getActivity());
			startActivity(intent);
		}
 		 
 	 });
 	 
gplus.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
    	try {
            // get the Google+ app if possible
            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
            // Names one activity of the Google+ app explicitly. If that app is absent,
            // startActivity throws ActivityNotFoundException, and the broad catch below falls back
            // to the web page.
            shareIntent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
            shareIntent.putExtra("customAppUri", "+SampleKitchen");
			startActivity(shareIntent);
		} catch (Exception e) {
			 // just open the Google+ page in a browser
            Intent shareIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://plus.google.com/+SampleKitchen"));
			startActivity(shareIntent);
		}
    }
});
 	rating = (RatingBar) rootView.findViewById(R.id.ratingBar);

	submit= (Button)rootView.findViewById(R.id.button);
	submit.setOnClickListener(new View.OnClickListener() 
	    {

			@Override
			public void onClick(View v) {

				float f = rating.getRating();

				// Only a rating strictly above 3 counts as positive. For example 3.5 or 4 goes to
				// the store, while 3.0 or an untouched bar of 0 opens the email chooser.
				if(f>3){
					
					Toast.makeText(getActivity(),
							"Please rate the app on Google Play Store also!",
							Toast.LENGTH_LONG).show();
					  final Intent intent = new Intent(
		                Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(
		                "market://details?id="
		                        + getActivity().getString(R.string.packagename)));
		        // A false result means no app handles market: links. The same intent is then
		        // retried with the https store URL, and if that also fails the click does nothing
		        // beyond the toast.
		        if(!MyStartActivity(intent)) {
		                //Mobile browser
		                intent.setData(Uri.parse(
		                  "https://play.google.com/store/apps/details?id="
		                          + getActivity().getString(R.string.packagename)));
		                if(!MyStartActivity(intent)) {
		                    //Do nothing
		                }

		            }
					
				}
				else{
					Intent email = new Intent(Intent.ACTION_SENDTO);
			    	
					email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// A bare mailto: URI limits the chooser to email apps, while the recipient
					// comes from EXTRA_EMAIL below.
					email.setData(Uri.parse("mailto:"));

					// EXTRA_EMAIL expects a String array, which is why getFeedbackEmailAddress
					// wraps the single address in one.
					email.putExtra(android.content.Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, getFeedbackEmailSubject(getActivity()));
					email.putExtra(android.content.Intent.EXTRA_TEXT, getFeedbackDeviceInformation(getActivity()));
					
					getActivity().startActivity(Intent.createChooser(email, FEEDBACK_CHOOSER_TITLE));
					
				}
				
				
			}
	    	});
}
/**
 * Returns true only when startActivity did not throw ActivityNotFoundException. Any other
 * exception still propagates to the caller.
 */
private boolean MyStartActivity(Intent aIntent) {
	boolean result=false;
    try
    {
        startActivity(aIntent);
        result=true;
    }
    catch(ActivityNotFoundException e)
    {
    }
    return result;
}


	/**
	 * Puts back the default toolbar title so the next screen does not keep "Feedback".
	 */
	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
		super.onDestroy();

	}
	
	private static String[] getFeedbackEmailAddress() {

		String[] emailAddress = new String[1];

		emailAddress[0] = EMAIL_ADDRESS;

		return emailAddress;

	}
	private static String getFeedbackEmailSubject(Context context) {

		// For example, a label of "Recipes" and a versionName of "2.1" give "Recipes Feedback
		// v2.1".
		return getApplicationName(context) + " Feedback v" + getAppVersion(context);

	}
	private static String getApplicationName(Context context) {

		// labelRes is the resource id of the application label, so getString resolves it in the
		// current locale.
		int stringId = context.getApplicationInfo().labelRes;

		return context.getString(stringId);

	}
	private static String getAppVersion(Context context) {


		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			// Placeholder used when the package manager cannot find this app's own package info.
			return "vX.XX";

		}

		return packageInfo.versionName;

	}

	private static String getFeedbackDeviceInformation(Context context) {

		// Brackets the device block between underline separators so the user can see where to
		// write below it.
		return "_________________\n\n" + "Device info:\n\n" + getHandsetInformation(context) + "\n" + "Please leave this data in the email to help with app issues and write below here. " + "\n_________________\n\n";

	}
	private static String getHandsetInformation(Context context) {

		// Each field after the first begins with a newline, giving one "Name: value" line per
		// field in the email body.
		String _bootloader = "Bootloader: " + Build.BOOTLOADER;
		String _brand = "\nBrand: " + Build.BRAND;
		String _device = "\nDevice: " + Build.DEVICE;
		String _manufacturer = "\nManufacturer: " + Build.MANUFACTURER;
		String _model = "\nModel: " + Build.MODEL;
		String _screenDensity = "\nScreen Density: " + getDeviceDensity(context);
		String _SDKVersion = "\nVersion SDK int: " + Build.VERSION.SDK_INT;
		String _version = "\nVersion codename: " + Build.VERSION.CODENAME;
		String _incremental = "\nVersion incremental: " + Build.VERSION.INCREMENTAL;

		String deviceInformation = _bootloader + _brand + _device + _manufacturer + _model + _screenDensity + _SDKVersion + _version + _incremental + "\n";

		return deviceInformation;

	}
	private static float getDeviceDensity(Context context) {


		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		// Scale factor relative to a 160 dpi baseline, for example 2.0 on a 320 dpi screen.
		float density = displayMetrics.density;

		return density;

	}
	public static Intent getOpenFacebookIntent(Context context) {

		// getPackageInfo throws NameNotFoundException when the app is not installed. That
		// exception, or any other, sends control to the web URL.
		try {
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/000000000000000")); //Trys to make intent with FB's URI
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/samplekitchen")); //catches and opens a url to the desired page
		}

	}
}
