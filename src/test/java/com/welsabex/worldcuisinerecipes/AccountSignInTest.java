/*
 * Drives the My Account screen through Google sign-in under Robolectric. Each test opens drawer
 * item 2 on the static MainActivity.result, taps the account buttons and answers the sign-in
 * request through the inherited signIn and answerSignIn helpers. Sign-in and sign-out both finish
 * the running MainActivity and start a fresh one. The tests therefore follow the started intent
 * with restarted and check the new activity against what was left in the "pref" preferences.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// My Account: Google sign-in (stand-in), the profile kept in "pref", sign-out
public class AccountSignInTest extends AppTest {

    /**
     * Signed out, the account screen shows Sign in, and each service button only raises a toast
     * while UserProfile stays on screen.
     */
    @Test
    public void signedOutTheServicesAskToSignIn() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        View account = shown(activity).getView();
        assertEquals(View.VISIBLE, account.findViewById(R.id.sign_in_button).getVisibility());
        for (int button : new int[]{R.id.uploadrecipe, R.id.communitybtn}) {
            // Resetting the toast shadow before each click makes the assertion read this button's
            // toast, not the one from the previous pass.
            ShadowToast.reset();
            account.findViewById(button).performClick();
            assertEquals("Please Sign In to use this service!", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(activity) instanceof UserProfile);
        }
    }

    @Test
    public void signInStoresTheProfileAndSignOutClearsIt() {
        MainActivity activity = launch().get();
        signIn(activity, "cook@mail.example", "Kitchen Cook");
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        assertEquals("cook@mail.example", pref.getString("email", ""));
        assertEquals("Kitchen Cook", pref.getString("displayname", ""));
        // The answer carries no photo, so the stored photourl is the app's default image URL.
        assertEquals("http://media-host.example/images/default.jpg", pref.getString("photourl", ""));
        assertEquals("Welcome Kitchen Cook", ShadowToast.getTextOfLatestToast());
        // Sign-in finishes this activity, so the rest of the test runs in the relaunched one,
        // which reads the profile back from pref.
        MainActivity restarted = restarted(activity);

        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        View account = shown(restarted).getView();
        assertEquals("Kitchen Cook", ((TextView) account.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.sign_out_and_disconnect).getVisibility());
        account.findViewById(R.id.sign_out_button).performClick();
        idle();
        // Reading with the default "x" returns "" only if each key is still stored with an empty
        // value, so sign-out empties the keys rather than removing them.
        assertEquals("", pref.getString("email", "x"));
        assertEquals("", pref.getString("displayname", "x"));
        assertEquals("", pref.getString("photourl", "x"));
        // Here restarted asserts that sign-out also finished the activity and relaunched
        // MainActivity.
        restarted(restarted);
    }

    @Test
    public void cancelledSignInThenSignInAfterTheAppWasInTheBackground() {
        // The account picker closed with no answer
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        answerSignIn(activity, null);
        // A RESULT_CANCELED answer stores nothing, so email reads back as the default.
        assertEquals("", activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("email", ""));

        // A new MainActivity is built from the next intent the first activity started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        MainActivity next = controller.get();
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        // Taking the new activity through pause, stop, restart and resume plays the app going to
        // the background and returning before the sign-in answer arrives.
        controller.pause().stop().restart().resume();
        idle();
        answerSignIn(next, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "cook@mail.example")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Kitchen Cook"));
        View account = shown(next).getView();
        // This time the name is read on the same activity, with the Sign in button hidden, instead
        // of on a relaunched one.
        assertEquals("Kitchen Cook", ((TextView) account.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.sign_in_button).getVisibility());
    }

    // The account screen finished MainActivity and started it again: the new one
    private static MainActivity restarted(MainActivity activity) {
        assertTrue(activity.isFinishing());
        // getNextStartedActivity consumes the intent, so a later call sees the next one.
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup runs the activity up to resumed, and idling lets posted work such as fragment
        // transactions finish before the caller reads the screen.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        return next;
    }
}
