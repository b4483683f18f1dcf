/*
 * Runs the account screen. It signs in with Google, exchanges the Google ID token for a Firebase
 * credential, and copies the signed-in user's email, uid, photo URL and display name into the
 * "pref" SharedPreferences. The recipe-upload and community buttons read displayname from those
 * prefs and refuse to open while it is empty. onActivityCreated wires views, the sign-in client
 * and the auth listener, and onStart attaches the listener. From there signIn leads to
 * onActivityResult, then firebaseAuthWithGoogle, then the Firebase listener, which calls updateUI.
 * The status flag decides whether updateUI restarts MainActivity.
 */
package com.welsabex.worldcuisinerecipes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

@SuppressLint("NewApi")
public class UserProfile extends Fragment implements
GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Kept so onActivityCreated and updateUI can look up views after onCreateView returns.
	 */
	View rootView;
	private static final String TAG = "GoogleActivity";
	/**
	 * Request code passed to startActivityForResult in signIn and matched again in
	 * onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;

	private FirebaseAuth mAuth;
	private FirebaseAuth.AuthStateListener mAuthListener;

	private GoogleApiClient mGoogleApiClient;
	private TextView title_text;
	private TextView termsnprivacy;
	private ImageView google_icon;
	private Button sign_out_button;
	private Button uploadrecipe;
	private Button communitybtn;
	private SignInButton sign_in_button;
	/**
	 * Stays 0 until the user taps sign in or sign out, and updateUI restarts MainActivity only
	 * when it is 1. When the listener first fires on attach, for example on reopening this screen
	 * while signed in, status is still 0, so the screen is drawn without a restart.
	 */
	Integer status=0;
	/**
	 * A new dialog is created for each Firebase exchange and dismissed in its completion callback,
	 * whether the exchange succeeded or failed.
	 */
	ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_userprofile,
				container, false);

		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set title
		((MainActivity) getActivity()).getSupportActionBar().setTitle("My Account");
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The static search view in MainActivity is hidden while this screen is shown.
		MainActivity.search.setVisibility(View.GONE);
		google_icon=(ImageView) rootView.findViewById(R.id.google_icon);
		title_text=(TextView) rootView.findViewById(R.id.title_text);
		termsnprivacy=(TextView)rootView.findViewById(R.id.termsnprivacy);
		termsnprivacy.setText(Html.fromHtml("Read our <a href='http://www.recipes-site.example/terms.php'>Terms of Service</a> and <a href='http://www.recipes-site.example/privacy.php'>Privacy Policy</a>"));
		termsnprivacy.setMovementMethod(LinkMovementMethod.getInstance());
		uploadrecipe=(Button)rootView.findViewById(R.id.uploadrecipe);
		communitybtn=(Button)rootView.findViewById(R.id.communitybtn);

		uploadrecipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing displayname means signed out, because signOut writes "" and
				// updateUI writes the real name. The community button repeats the same check.
				SharedPreferences globalprefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
				String displayname=globalprefs.getString("displayname", "");

				if(displayname.equals("")){
					Toast.makeText(getActivity(), "Please Sign In to use this service!", Toast.LENGTH_LONG).show();
				}
				else{
					// The fragment is added rather than replaced, with tag and back-stack name
					// "privacy", so Back returns to this screen.
					Fragment fragment = new MyRecipesFragment();
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frame_container,fragment,"privacy")
					.addToBackStack("privacy")
					.commit();
				}
			}
		});
		communitybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences globalprefs = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
				String displayname=globalprefs.getString("displayname", "");

				if(displayname.equals("")){
					Toast.makeText(getActivity(), "Please Sign In to use this service!", Toast.LENGTH_LONG).show();
				}
				else{
					Fragment fragment = new ChefCommunityFragment();
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frame_container,fragment,"privacy")
					.addToBackStack("privacy")
					.commit();
				}
			}
		});

		sign_in_button = (SignInButton)rootView. findViewById(R.id.sign_in_button);
		sign_out_button = (Button) rootView.findViewById(R.id.sign_out_button);
		sign_in_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				signIn();
			}
		});

		sign_out_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				signOut();
			}
		});
		// Configure Google Sign In
		final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN)
		.requestIdToken(
				"YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail().build();

		// Built without auto-management, so connect in onStart and disconnect in onDestroy are
		// done by hand.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
		.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

		mAuth = FirebaseAuth.getInstance();

		// Runs when the listener is added and on every later Firebase sign-in or sign-out, passing
		// the current user (or null) to updateUI.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull final FirebaseAuth firebaseAuth) {
				final FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null) {
					// User is signed in
					Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
				} else {
					// User is signed out
					Log.d(TAG, "onAuthStateChanged:signed_out");
				}
				updateUI(user);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// Adding the listener triggers a callback with the current user, which sets the signed-in
		// or signed-out layout on each start.
		mAuth.addAuthStateListener(mAuthListener);

		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The listener is added again in onStart, when the fragment returns from the background.
		if (mAuthListener != null) {
			mAuth.removeAuthStateListener(mAuthListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGoogleApiClient.disconnect();
		// Set the old title
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result returned from launching the Intent from GoogleSignInApi.
		// getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			final GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			// A null result or a failure, such as a cancelled picker, goes to updateUI(null).
			// Because signIn set status to 1, that call also restarts MainActivity.
			if (result != null && result.isSuccess()) {
				// Google Sign In was successful, authenticate with
				// Firebase
				final GoogleSignInAccount account = result.getSignInAccount();
				firebaseAuthWithGoogle(account);
			} else {
				// Google Sign In failed, update UI appropriately
				updateUI(null);
			}
		}
	}

	/**
	 * Success is not handled here: Firebase notifies mAuthListener, which calls updateUI with the
	 * new user. This callback only reports failure and closes the progress dialog.
	 */
	private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
		Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("Loading");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();

		// Only the ID token is used; the access-token argument is null.
		final AuthCredential credential = GoogleAuthProvider.getCredential(
				acct.getIdToken(), null);
		// Passing the activity ties the completion listener to that activity's lifecycle.
		mAuth.signInWithCredential(credential).addOnCompleteListener(
				getActivity(), new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(
							@NonNull final Task<AuthResult> task) {
						Log.d(TAG, "signInWithCredential:onComplete:"
								+ task.isSuccessful());

						// If sign in fails, display a message to the user. If
						// sign in succeeds
						// the auth state listener will be notified and logic to
						// handle the
						// signed in user can be handled in the listener.
						if (!task.isSuccessful()) {
							Log.w(TAG, "signInWithCredential",
									task.getException());
							Toast.makeText(getActivity(),
									"Authentication failed.",
									Toast.LENGTH_SHORT).show();
						}
						mProgressDialog.dismiss();
					}
				});
	}

	/**
	 * status is set before the picker opens, so the updateUI that follows restarts MainActivity.
	 */
	private void signIn() {
		status=1;
		final Intent signInIntent = Auth.GoogleSignInApi
				.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Signs out of both Firebase and the Google session and blanks the stored profile. The empty
	 * displayname makes the gated buttons treat the user as signed out.
	 */
	private void signOut() {
		status=1;
		mAuth.signOut();
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).edit();
		editor.putString("email", "");
		editor.putString("uid", "");
		editor.putString("photourl", "");
		editor.putString("displayname", "");
		// commit writes synchronously, so the blanked values are stored before the method
		// continues.
		editor.commit();
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull final Status status) {
						updateUI(null);
					}
				});
	}

	/**
	 * Switches the screen between the signed-in and signed-out layouts. With status 1, either
	 * branch finishes the activity and starts a new MainActivity.
	 */
	private void updateUI(final FirebaseUser user) {
		if (user != null) {
			google_icon.setVisibility(View.VISIBLE);
			title_text.setVisibility(View.VISIBLE);
			// Falls back to a fixed default image when the account has no photo.
			if(user.getPhotoUrl()!=null){
				final ImageLoaderProfile imageLoader = new ImageLoaderProfile(
						getActivity());
				imageLoader.DisplayImage(user.getPhotoUrl().toString(),
						google_icon,getActivity());
			}
			else{
				final ImageLoaderProfile imageLoader = new ImageLoaderProfile(
						getActivity());
				imageLoader.DisplayImage("http://media-host.example/images/default.jpg",
						google_icon,getActivity());
			}
			
			title_text.setText(user.getDisplayName().toString());
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).edit();
			editor.putString("email", user.getEmail().toString());
			editor.putString("uid", user.getUid().toString());
			// The same fallback is stored, so photourl is not left empty while signed in.
			if(user.getPhotoUrl()!=null){
				editor.putString("photourl", user.getPhotoUrl().toString());
			}
			else{
				editor.putString("photourl", "http://media-host.example/images/default.jpg");
			}
			editor.putString("displayname", user.getDisplayName().toString());
			editor.commit();
			// Hides the sign-in button and shows the sign-out container; the else branch reverses
			// both.
			rootView.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
			rootView.findViewById(R.id.sign_out_and_disconnect)
			.setVisibility(View.VISIBLE);
			
			// Restart the main screen after an explicit sign in
			if(status==1) {
				final Intent restartIntent = new Intent(getActivity(), MainActivity.class);
				// The activity is finished before the new MainActivity starts, so only one copy
				// stays on the task. The welcome toast still uses the finishing activity as its
				// context.
				getActivity().finish();
				startActivity(restartIntent);
				
				Toast.makeText(getActivity(), "Welcome "+user.getDisplayName().toString(), Toast.LENGTH_LONG).show(); 
				
				
				
			}

		} else {
			google_icon.setVisibility(View.INVISIBLE);
			title_text.setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.sign_out_and_disconnect).setVisibility(
					View.GONE);
			
			// After a sign-out or a failed sign-in started by the user, MainActivity is restarted
			// with the blanked prefs.
			if(status==1) {
				final Intent restartIntent = new Intent(getActivity(), MainActivity.class);
				getActivity().finish();
				startActivity(restartIntent);
			}

		}
	}

	@Override
	public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including
		// Sign-In) will not
		// be available.
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
		// Reports the Google Play Services connection failure to the user with a short toast.
		Toast.makeText(getActivity(), "Google Play Services error.",
				Toast.LENGTH_SHORT).show();
	}

}
