/*
 * Checks MainActivity's drawer and its offline start. Each drawer identifier is selected in turn,
 * and the fragment in frame_container and the action bar title are compared with the table. With
 * the server unreachable before launch, the connection-error dialog appears, and its item9
 * shortcut opens the favourites screen.
 */
package com.welsabex.worldcuisinerecipes;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // Each row holds an identifier, a fragment class and a title; Home comes last, so
        // returning to it from another screen is checked too.
        Object[][] items = {
                {2, UserProfile.class, "My Account"},
                {3, FindPeopleFragment.class, "Favourites"},
                {4, ShoppinglistFragment.class, "Shopping list"},
                {5, NewArrivals.class, "New arrivals"},
                {6, KitchenTimerFragment.class, "Kitchen timer"},
                {7, SettingsFragment.class, "Settings"},
                {8, Feedback.class, "Feedback"},
                {1, HomeFragment.class, "World Cuisine Recipes"}};
        MainActivity activity = launch().get();
        for (Object[] item : items) {
            MainActivity.result.setSelectionByIdentifier((Integer) item[0], true);
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertEquals(item[1], shown.getClass());
            assertEquals(item[2], activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void offlineWithNoCopyHomeShowsTheConnectionErrorDialogAndItsShortcuts() throws IOException {
        offline();
        MainActivity activity = launch().get();
        // The dialog follows the failed load, so the test waits for any dialog before reading its
        // decor view.
        waitFor("the connection error", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(dialog, "Connection error !") != null);
        dialog.findViewById(R.id.item9).performClick();
        idle();
        assertTrue(shown(activity) instanceof FindPeopleFragment);
    }
}
