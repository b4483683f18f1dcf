package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.RecipeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Runs the app under Robolectric against the stand-in recipe server: the app's URLs stay as written and
// the JVM's proxy setting sends them to the server on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static RecipeServer server;

    @Before
    public void online() throws IOException {
        if (server == null) {
            server = RecipeServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        FirebaseAuth.getInstance().signOut(); // the stand-in's user outlives a test
    }

    // No server answers: the app takes its offline paths
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    // Signs in on My Account; the test plays Google's account picker by answering the sign-in request
    protected static void signIn(MainActivity activity, String email, String name) {
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        shown(activity).getView().findViewById(R.id.sign_in_button).performClick();
        Intent account = new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, account);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AsyncTasks run on real threads; their results reach the main looper when it is idled
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
