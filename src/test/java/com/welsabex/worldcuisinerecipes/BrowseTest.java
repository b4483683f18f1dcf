/*
 * Browses the recipe catalogue as a user would, against the server reached through the proxy. It
 * covers photo search, the category, seasonal and tag grids, recipe details with favourites and
 * shopping list, and the offline and paging paths. Tests start from launch(), reach grids through
 * home() and tile(), and read them with loaded(), waiting wherever the server answers. Offline
 * cases point the proxy at a closed port with offline() and switch back with online(). What the
 * app shows while offline comes from what earlier steps of the same test cached or saved in the
 * database.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Image search, the category, seasonal and tag grids, recipe details, the offline path and paging
public class BrowseTest extends AppTest {

    /**
     * The Mexican grid in display order, compared both online and when it is served from the cache
     * offline.
     */
    private static final List<String> MEXICAN = Arrays.asList("Chicken tacos", "Bean tacos", "Tortilla soup", "Beef burrito");

    /**
     * The server names the photo's ingredients, and the screen lists them in one comma-separated
     * field. Find recipes then opens the Kitchen store grid for them.
     */
    @Test
    public void imageSearchNamesTheIngredientsAndTheKitchenStoreListsTheirRecipes() throws IOException {
        MainActivity activity = launch().get();
        View screen = searchByPhoto(activity, "tomato_onion.png");
        EditText ingredients = screen.findViewById(R.id.ingredients);
        // Recognition answers asynchronously, so the wait is only for the field to hold any text.
        waitFor("the found ingredients", () -> ingredients.length() > 0);
        assertEquals("onion,tomato", ingredients.getText().toString());

        screen.findViewById(R.id.findrecipes).performClick();
        idle();
        assertTrue(shown(activity) instanceof GridFridgeFragment);
        assertEquals("Kitchen store", title(activity));
        // loaded waits for at least six cells and then reads all of them, so a longer reply would
        // still fail the equality.
        assertEquals(Arrays.asList("Chicken curry", "Chickpea curry", "Dal tadka", "Spaghetti bolognese",
                "Chicken tacos", "Tortilla soup"), loaded(activity, 6));
    }

    @Test
    public void imageSearchWithNothingRecognisedAsksForIngredients() throws IOException {
        MainActivity activity = launch().get();
        View screen = searchByPhoto(activity, "holiday.png");
        TextView status = screen.findViewById(R.id.imagestatus);
        waitFor("the answer", () -> status.getText().toString().equals("No ingredients found, type them below."));
        // With no ingredients, the user stays on ImageSearchFragment and sees a toast.
        screen.findViewById(R.id.findrecipes).performClick();
        assertEquals("Please add some ingredients!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof ImageSearchFragment);
    }

    @Test
    public void categoryOpensItsGrid() {
        MainActivity activity = launch().get();
        assertEquals(MEXICAN, category(activity, "MEXICAN", 4));
        assertTrue(shown(activity) instanceof GridFragment);
        assertEquals("Mexican", title(activity));
    }

    @Test
    public void seasonalButtonOpensTheSeasonsGrid() {
        MainActivity activity = launch().get();
        home(activity);
        // topbutton2 on the home screen opens the seasonal grid, titled with the season.
        activity.findViewById(R.id.topbutton2).performClick();
        idle();
        assertTrue(shown(activity) instanceof SeasonalGridFragment);
        assertEquals("Summer", title(activity));
        assertEquals(Arrays.asList("Garlic naan", "Margherita pizza", "Tiramisu", "Chicken tacos"), loaded(activity, 4));
    }

    @Test
    public void recipeDetailsAddToFavouritesAndShoppingListAndOpenTags() {
        MainActivity activity = launch().get();
        category(activity, "MEXICAN", 4);
        View screen = recipe(activity, "Chicken tacos");
        assertEquals("Duration: 25 min", ((TextView) screen.findViewById(R.id.detailduration)).getText().toString());
        assertEquals("tortilla 8\nchicken 400 g\nonion 1\ntomato 2\nchili 1",
                ((TextView) screen.findViewById(R.id.detailingredients)).getText().toString());

        screen.findViewById(R.id.addfavourite).performClick();
        assertEquals("Chicken tacos added to favourites!", ShadowToast.getTextOfLatestToast());
        // The favourite is stored so that getContact(12) returns Chicken tacos. getAllIngs keyed
        // by the same "12" gives one row per ingredient line: the five lines shown above make five
        // rows, starting with "tortilla 8".
        assertEquals("Chicken tacos", new DatabaseHandler(activity).getContact(12).getName());
        screen.findViewById(R.id.addshopping).performClick();
        assertEquals("Ingredients added to shopping list!", ShadowToast.getTextOfLatestToast());
        List<Contact> shopping = new DatabaseHandler(activity).getAllIngs("12");
        assertEquals(5, shopping.size());
        assertEquals("tortilla 8", shopping.get(0).getIng2());

        // text finds the #spicy view among the tags. Its click opens GridTagFragment titled with
        // the tag without the "#".
        text(screen.findViewById(R.id.detailtags), "#spicy").performClick();
        idle();
        assertTrue(shown(activity) instanceof GridTagFragment);
        assertEquals("spicy", title(activity));
        assertEquals(Arrays.asList("Chicken curry", "Chickpea curry", "Chicken biryani", "Chicken tacos",
                "Tortilla soup", "Kung pao chicken"), loaded(activity, 6));
    }

    @Test
    public void offlineCachedHomeAndGridAreShownElseTheConnectionErrorDialog() throws IOException {
        // A first online visit to Mexican lets the app cache the home screen and that grid for the
        // offline launch that follows.
        category(launch().get(), "MEXICAN", 4);

        offline();
        MainActivity activity = launch().get();
        assertEquals(MEXICAN, category(activity, "MEXICAN", 4));
        back(activity);
        // Chinese was never visited, so nothing is cached for it and offline the tap ends in the
        // connection error dialog.
        tile(home(activity), "CHINESE").findViewById(R.id.image).performClick();
        // The dialog appears only after the request fails, so the test waits for it.
        waitFor("the connection error", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(text(dialog.getWindow().getDecorView(), "Connection error !"));
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Back online, Retry loads the grid
        online();
        // After online() restores the proxy, Retry repeats the request and three Chinese recipes
        // load.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Kung pao chicken", "Vegetable noodles", "Egg fried rice"), loaded(activity, 3));
    }

    @Test
    public void offlineRecipeDetailsShowAFavouriteFromTheDatabaseElseSaySo() throws IOException {
        MainActivity activity = launch().get();
        category(activity, "MEXICAN", 4);
        // Only Chicken tacos is saved as a favourite, so only its details can come from the
        // database once offline.
        recipe(activity, "Chicken tacos").findViewById(R.id.addfavourite).performClick();
        back(activity);

        offline();
        // recipe waits until the details show the name, which offline can only come from the
        // favourite row.
        View screen = recipe(activity, "Chicken tacos");
        assertEquals("tortilla 8\nchicken 400 g\nonion 1\ntomato 2\nchili 1",
                ((TextView) screen.findViewById(R.id.detailingredients)).getText().toString());
        back(activity);
        tile(grid(activity), "Bean tacos").performClick();
        // Bean tacos was never saved, so offline its details only produce a toast.
        waitFor("the answer", () -> "Unable to load details, try again later!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scrollingToTheEndOfAGridAppendsTheNextPageAndAFailedPageIsAskedForAgain() throws Exception {
        MainActivity activity = launch().get();
        // The first page holds six recipes, so loaded(7) waits for paging to fetch the seventh.
        assertEquals(Arrays.asList("Chicken curry", "Chickpea curry", "Vegetable biryani", "Chicken biryani",
                "Garlic naan", "Dal tadka", "Palak paneer"), category(activity, "INDIAN", 7));
        tile(grid(activity), "Palak paneer");
        back(activity);

        // The first page arrives, then the network drops and the next page fails
        tile(home(activity), "INDIAN").findViewById(R.id.image).performClick();
        // Running the pending transaction makes the grid fragment current at once, so its
        // first-page task obj can be awaited before the network drops.
        activity.getSupportFragmentManager().executePendingTransactions();
        GridFragment shown = (GridFragment) shown(activity);
        // obj.get blocks up to 15 seconds for the first page. Only then is the proxy closed, so
        // the next-page task obj2 fails.
        shown.obj.get(15, TimeUnit.SECONDS);
        offline();
        waitFor("the next page", () -> shown.obj2 != null && shown.obj2.getStatus() == AsyncTask.Status.FINISHED);
        // A failed page adds no cells and hides the spinner, leaving six.
        assertEquals(6, grid(activity).getCount());
        assertEquals(View.INVISIBLE, shown.getView().findViewById(R.id.progressBarCircularIndetermininate).getVisibility());

        // Back online, scrolling asks for that page again
        online();
        // Selecting position 5, the last of the six, reaches the end of the grid again and
        // requests the same page. Its seventh cell is Palak paneer.
        grid(activity).setSelection(5);
        idle();
        assertEquals("Palak paneer", loaded(activity, 7).get(6));
    }

    @Test
    public void categoryOrTagWithNoRecipesLeavesItsGridEmpty() {
        MainActivity activity = launch().get();
        home(activity);
        // Both grid kinds are pushed by hand with a category that has no recipes, and each wait
        // ends once the spinner is no longer visible.
        for (Fragment empty : new Fragment[]{new GridFragment(), new GridTagFragment()}) {
            Bundle args = new Bundle();
            args.putString("category", "korean");
            empty.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, empty, "gridpage").addToBackStack("gridpage").commit();
            idle();
            View spinner = empty.getView().findViewById(R.id.progressBarCircularIndetermininatesearch);
            waitFor("the answer", () -> spinner.getVisibility() != View.VISIBLE);
            // No recipes means no adapter is ever set. back pops the pushed fragment before the
            // next kind is tried.
            assertNull(grid(activity).getAdapter());
            back(activity);
        }
    }

    // Opens image search from the home screen's action menu and answers the photo picker with a file of ours
    private static View searchByPhoto(MainActivity activity, String fileName) throws IOException {
        home(activity);
        // action_two in the home screen's action menu opens ImageSearchFragment.
        activity.findViewById(R.id.action_two).performClick();
        idle();
        assertTrue(shown(activity) instanceof ImageSearchFragment);
        View screen = shown(activity).getView();
        screen.findViewById(R.id.pickphoto).performClick();
        // The pick request is read without consuming it, and its action must be
        // ACTION_GET_CONTENT.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Both tests write the same bytes into the app's cache dir, so the file name is what tells
        // their photos apart.
        File photo = new File(activity.getCacheDir(), fileName);
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // receiveResult delivers the file URI as the picker's OK answer. The caller waits for the
        // server's reply itself.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return screen;
    }
}
