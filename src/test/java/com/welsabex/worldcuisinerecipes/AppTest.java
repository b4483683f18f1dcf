package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import stubs.RecipeServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Runs the app under Robolectric against the stand-in recipe server: the app's URLs stay as written and
// the JVM's proxy setting sends them to the server on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every test in this JVM.
     */
    static RecipeServer server;

    @Before
    public void online() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = RecipeServer.start(0);
        }
        // Set before every test because offline() repoints the proxy port. These properties only
        // cover http URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        FirebaseAuth.getInstance().signOut(); // the stand-in's user outlives a test
    }

    // No server answers: the app takes its offline paths
    protected static void offline() throws IOException {
        // The socket is closed on leaving the try. Nothing then listens on that port, and every
        // request through the proxy fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static ActivityController<MainActivity> launch() {
        // setup() creates, starts and resumes the activity. Idling then runs what those steps
        // posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static Fragment shown(MainActivity activity) {
        // Null when no fragment sits in frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    // Signs in on My Account; the test plays Google's account picker by answering the sign-in request
    protected static void signIn(MainActivity activity, String email, String name) {
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        answerSignIn(activity, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name));
    }

    // Taps Sign in on the shown account screen and answers the account picker (null: closed with no answer)
    protected static void answerSignIn(MainActivity activity, Intent answer) {
        shown(activity).getView().findViewById(R.id.sign_in_button).performClick();
        // Peeking leaves the request in the queue.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Answering with the started intent sends the result to the request code the app used.
        shadowOf(activity).receiveResult(request, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AsyncTasks run on real threads; their results reach the main looper when it is idled
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check so results posted by background threads are delivered.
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

    // Waits for the home screen's data; a user first taps OK on the one-time guide
    protected static GridViewWithHeaderAndFooter home(MainActivity activity) {
        GridViewWithHeaderAndFooter grid = shown(activity).getView().findViewById(R.id.list);
        waitFor("the home screen", () -> grid.getAdapter() != null);
        View ok = activity.findViewById(R.id.showcase_button);
        if (ok != null && ok.isShown()) {
            ok.performClick();
            // Runs work posted up to a second ahead so the guide is gone before the caller taps.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return grid;
    }

    protected static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    protected static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    // The first shown TextView under root whose text contains this
    protected static TextView text(View root, String text) {
        // A hidden view and everything under it are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Scrolls the grid until a cell showing this text is on screen, and returns that cell
    protected static View tile(AbsListView grid, String text) {
        // Each round checks the cells on screen, then scrolls one position on, with at most one
        // round per item.
        for (int p = 0; p < grid.getCount(); p++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (text(grid.getChildAt(i), text) != null) {
                    // Returns the whole cell, not the matching TextView.
                    return grid.getChildAt(i);
                }
            }
            grid.setSelection(p);
            idle();
        }
        fail("no cell shows " + text);
        // fail() throws, so this return is never reached.
        return null;
    }

    // Waits for the shown screen's grid to hold at least count cells; the names they show
    protected static List<String> loaded(MainActivity activity, int count) {
        AbsListView grid = grid(activity);
        // "At least", so later pages may already be in. The names cover every cell.
        waitFor(count + " cells", () -> grid.getCount() >= count);
        List<String> names = new ArrayList<>();
        for (int p = 0; p < grid.getCount(); p++) {
            // Every cell must have a textview1, or this throws.
            TextView name = grid.getAdapter().getView(p, null, grid).findViewById(R.id.textview1);
            names.add(name.getText().toString());
        }
        return names;
    }

    protected static AbsListView grid(MainActivity activity) {
        return shown(activity).getView().findViewById(R.id.list);
    }

    // Taps a category on the home screen; the names its grid shows once it has count
    protected static List<String> category(MainActivity activity, String name, int count) {
        tile(home(activity), name).findViewById(R.id.image).performClick();
        idle();
        return loaded(activity, count);
    }

    // Taps a recipe in the shown grid; the details screen once it shows the recipe
    protected static View recipe(MainActivity activity, String name) {
        tile(grid(activity), name).performClick();
        idle();
        assertTrue(shown(activity) instanceof DetailsSearchFragment);
        TextView shownName = shown(activity).getView().findViewById(R.id.detailname);
        waitFor("the recipe", () -> shownName.getText().toString().equals(name));
        return shown(activity).getView();
    }
}
