/*
 * Exercises My Account's signed-in services against the recipe server that the tests reach through
 * the proxy. Helpers sign in, launch MainActivity again and open My Account, and the tests then
 * drive My recipes, the add/update form and the chef community. Server answers arrive on
 * background tasks, so each step that depends on them polls with waitFor until the shown fragment
 * and its grid reflect the reply. Purely local steps only idle the main looper. Each test signs in
 * with its own email and expects the lists to hold only what that test saved.
 */
package com.welsabex.worldcuisinerecipes;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// My Account's server-backed services for a signed-in user: My recipes, Add / update recipe, Chef community
public class AccountTest extends AppTest {

    // Signs in (UserProfile then restarts the app) and opens My Account in the restarted app
    private static MainActivity account(String email, String name) {
        // signIn leaves its activity finishing, so a fresh launch reads the stored profile, and
        // item 2 then opens My Account on it.
        signIn(launch().get(), email, name);
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(2, true);
        idle();
        return activity;
    }

    private static MainActivity myRecipes(String email, String name) {
        MainActivity activity = account(email, name);
        shown(activity).getView().findViewById(R.id.uploadrecipe).performClick();
        idle();
        // The server's reply has two outcomes: the empty-list text tv1 becomes visible, or the
        // grid gets an adapter. The wait ends on either one.
        waitFor("my recipes", () -> shown(activity) instanceof MyRecipesFragment
                && (shown(activity).getView().findViewById(R.id.tv1).getVisibility() == View.VISIBLE
                || grid(activity).getAdapter() != null));
        return activity;
    }

    // The text of one view in each cell of the grid shown
    private static List<String> cells(MainActivity activity, int id) {
        AbsListView list = grid(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh cell for each position, so the list
            // covers every adapter item, not only the rows laid out on screen.
            View cell = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) cell.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void type(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    // Fills AddRecipeFragment (all fields but the image) and saves; the app then shows My recipes again
    private static void save(MainActivity activity, String name, String ingredients) {
        // The form is whichever fragment is shown, so the caller must already have opened
        // AddRecipeFragment, either new or in update mode.
        Fragment form = shown(activity);
        type(form, R.id.erecipename, name);
        type(form, R.id.eservings, "2");
        type(form, R.id.eduration, "20 min");
        type(form, R.id.eingredients, ingredients);
        type(form, R.id.edirections, "Mix.\nServe.");
        form.getView().findViewById(R.id.create).performClick();
        // The save goes to the server, so this waits until My recipes is back and its grid lists
        // the name. The image field is never typed.
        waitFor("the saved recipe in My recipes", () -> shown(activity) instanceof MyRecipesFragment
                && grid(activity).getAdapter() != null && cells(activity, R.id.textview1).contains(name));
    }

    @Test
    public void addRecipeChecksRequiredFieldsThenSavesItOnTheServer() {
        MainActivity activity = myRecipes("ravi@example.com", "Ravi");
        assertEquals("My Recipes", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv1).getVisibility());

        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        idle();
        Fragment form = shown(activity);
        assertTrue(form instanceof AddRecipeFragment);
        assertEquals("Recipe by Ravi", ((TextView) form.getView().findViewById(R.id.nametext)).getText().toString());
        type(form, R.id.erecipename, "Mango lassi");
        type(form, R.id.eservings, "2");
        type(form, R.id.eingredients, "Mango");
        type(form, R.id.edirections, "Blend.");
        form.getView().findViewById(R.id.create).performClick();  // no duration
        // The required-field check answers with a toast before anything is sent, and the same form
        // instance stays shown.
        assertEquals("Please fill the required fields!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) == form);

        // save refills every field, including the duration that was missing.
        save(activity, "Mango lassi", "Mango\nYogurt");
        assertEquals("Your recipe added successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Mango lassi"), cells(activity, R.id.textview1));
        // With one recipe listed, the empty-list text is hidden.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.tv1).getVisibility());
        // Back leaves My recipes for My Account: the form and the old list are gone from the back stack
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof UserProfile);
    }

    @Test
    public void myRecipesListsTheUsersRecipesAndATapUpdatesOne() {
        MainActivity activity = myRecipes("lena@example.com", "Lena");
        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        idle();
        save(activity, "Lemon rice", "Rice\nLemon");
        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        idle();
        save(activity, "Fish pie", "Fish\nPotato");
        // The newest save is listed first: Fish pie, saved second, sits at position 0.
        assertEquals(Arrays.asList("Fish pie", "Lemon rice"), cells(activity, R.id.textview1));

        AbsListView list = grid(activity);
        // Position 1 is therefore Lemon rice, and tapping its cell opens the form in update mode.
        list.getAdapter().getView(1, null, list).performClick();
        idle();
        Fragment form = shown(activity);
        assertTrue(form instanceof AddRecipeFragment);
        assertEquals("Update recipe", ((Button) form.getView().findViewById(R.id.create)).getText().toString());
        // The form shows before its fields are filled from the server, so the wait is on the name
        // field. The empty image URL matches save never typing one.
        waitFor("the recipe from the server", () ->
                ((EditText) form.getView().findViewById(R.id.erecipename)).getText().toString().equals("Lemon rice"));
        assertEquals("Rice\nLemon", ((EditText) form.getView().findViewById(R.id.eingredients)).getText().toString());
        assertEquals("Mix.\nServe.", ((EditText) form.getView().findViewById(R.id.edirections)).getText().toString());
        assertEquals("", ((EditText) form.getView().findViewById(R.id.eimageurl)).getText().toString());

        save(activity, "Lemon coconut rice", "Rice\nLemon\nCoconut");
        // The update replaces the entry rather than adding one: there are still two cells, and the
        // new name keeps position 1.
        assertEquals(Arrays.asList("Fish pie", "Lemon coconut rice"), cells(activity, R.id.textview1));
    }

    @Test
    public void communityShowsTheServersMessagesAndPostsOne() {
        MainActivity activity = account("mei@example.com", "Mei");
        shown(activity).getView().findViewById(R.id.communitybtn).performClick();
        idle();
        Fragment community = shown(activity);
        assertTrue(community instanceof ChefCommunityFragment);
        assertEquals("Community", activity.getSupportActionBar().getTitle().toString());
        // The messages come from the server, so the test waits for the adapter. The first message
        // and its author are part of the server's data.
        waitFor("the messages", () -> grid(activity).getAdapter() != null);
        List<String> messages = cells(activity, R.id.msgtext);
        assertEquals("I made the chicken curry last night, everyone loved it!", messages.get(0));
        assertEquals("Asha", cells(activity, R.id.nametext).get(0));

        community.getView().findViewById(R.id.send).performClick();
        // With the box empty, send only warns and posts nothing.
        assertEquals("Type something!", ShadowToast.getTextOfLatestToast());

        EditText box = (EditText) community.getView().findViewById(R.id.msg);
        box.setText("Try the tiramisu & coffee");
        community.getView().findViewById(R.id.send).performClick();
        // The post is confirmed by the count growing by exactly one, so the new message is the
        // last cell. The typed "&" comes back as "and", and the author is the signed-in name.
        waitFor("the posted message", () -> cells(activity, R.id.msgtext).size() == messages.size() + 1);
        List<String> after = cells(activity, R.id.msgtext);
        assertEquals("Try the tiramisu and coffee", after.get(after.size() - 1));
        List<String> names = cells(activity, R.id.nametext);
        assertEquals("Mei", names.get(names.size() - 1));
        // The box is cleared once the message is sent.
        assertEquals("", box.getText().toString());

        // The recipe name the server highlights in a message opens a search for it
        AbsListView list = grid(activity);
        // Clicking the text view of a freshly built cell still runs the listener the adapter set
        // on it, which replaces the shown fragment with SearchResults.
        list.getAdapter().getView(after.size() - 1, null, list).findViewById(R.id.msgtext).performClick();
        idle();
        assertTrue(shown(activity) instanceof SearchResults);
        assertEquals("tiramisu", shown(activity).getArguments().getString("searchquery"));
    }
}
