/*
 * Drives the favourites and shopping-list screens through the drawer, the recipe screen's buttons
 * and the dialogs they open, then reads back what the lists show. Screens are switched with
 * MainActivity.result.setSelectionByIdentifier, where 3 opens favourites and 4 the shopping list,
 * and every switch here is followed by idle() before the new screen's views are read.
 * addIngredient drives the + dialog. row and rows build each row fresh from the adapter of
 * grid(activity), so results do not depend on which rows are on screen. The shopping list mixes
 * section headers, read from textView1, with ingredient rows that only have textView2.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Favourites and the shopping list: filled from the recipe screen, kept in the database
public class FavouritesShoppingTest extends AppTest {

    @Test
    public void favouriteAddedOnTheRecipeShowsInFavouritesAndOpensIt() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(3, true);
        idle();
        // Before anything is added, favourites shows tv1 with the empty-state text.
        View empty = shown(activity).getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv1).getVisibility());
        assertEquals("No favourites yet", ((TextView) empty.findViewById(R.id.tv1)).getText().toString());

        MainActivity.result.setSelectionByIdentifier(1, true);
        idle();
        // Opens INDIAN through category, then taps Chicken curry's addfavourite button on its
        // recipe screen; the toast confirms the add.
        category(activity, "INDIAN", 1);
        recipe(activity, "Chicken curry").findViewById(R.id.addfavourite).performClick();
        assertEquals("Chicken curry added to favourites!", ShadowToast.getTextOfLatestToast());

        MainActivity.result.setSelectionByIdentifier(3, true);
        idle();
        View favourites = shown(activity).getView();
        // With one favourite, tv1 is hidden and the grid's adapter holds exactly that recipe.
        assertEquals(View.GONE, favourites.findViewById(R.id.tv1).getVisibility());
        AdapterView<?> grid = (AdapterView<?>) favourites.findViewById(R.id.list);
        assertEquals(1, grid.getAdapter().getCount());
        // getView with a null convertView inflates a fresh cell for position 0. Calling
        // performClick on the cell itself means the cell's own click handler must be what opens
        // the recipe.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Chicken curry", ((TextView) cell.findViewById(R.id.textview1)).getText().toString());
        cell.performClick();
        idle();
        // The tap replaces the screen with DetailsSearchFragment, whose ids argument is the string
        // "25".
        assertTrue(shown(activity) instanceof DetailsSearchFragment);
        assertEquals("25", shown(activity).getArguments().getString("ids"));
    }

    @Test
    public void shoppingListAddsIgnoresEmptyAndDeletesAnIngredient() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(4, true);
        idle();
        // The empty-state tv1 shows while the list has no rows.
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv1).getVisibility());

        // An empty entry adds nothing. rows copes with a missing adapter, so the size is 0 either
        // way.
        addIngredient(activity, "");
        assertEquals(0, rows(activity).size());
        addIngredient(activity, "Flour");
        assertEquals("Flour added to shopping list", ShadowToast.getTextOfLatestToast());
        addIngredient(activity, "Milk");
        // Typed items land under a Personal Shopping List header, in the order they were added.
        assertEquals(list("Personal Shopping List", "Flour", "Milk"), rows(activity));
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.tv1).getVisibility());

        // Row 1 is Flour because row 0 is the header. Tapping its textView2 asks for confirmation,
        // and the positive button deletes it.
        row(activity, 1).findViewById(R.id.textView2).performClick();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(list("Personal Shopping List", "Milk"), rows(activity));
    }

    // Rows scrolled into view reuse rows scrolled out: each shows and deletes its own ingredient
    @Test
    public void scrolledShoppingListShowsAndDeletesEachRowsOwnIngredient() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(4, true);
        idle();
        // expected keeps the header at index 0, so item i sits at index i: for i = 3,
        // String.format gives "Item 03", and expected.get(3) is that string.
        List<String> expected = new ArrayList<>(list("Personal Shopping List"));
        for (int i = 1; i <= 14; i++) {
            expected.add(String.format("Item %02d", i));
            addIngredient(activity, expected.get(i));
        }
        // Fourteen items plus the header scroll, so moving 400 pixels pushes the first visible
        // position past 0 and makes the ListView reuse row views.
        ListView list = shown(activity).getView().findViewById(R.id.list);
        list.scrollListBy(400);
        idle();
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Child i on screen is adapter position first + i, so each reused view must show its new
        // position's text; for example, with first = 5, child 0 must read "Item 05".
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.textView2);
            assertEquals(expected.get(first + i), shown.getText().toString());
        }

        // The last visible child is deleted through its own textView2. This checks that a reused
        // row deletes the item it now shows, not the one it was first built for.
        View last = list.getChildAt(list.getChildCount() - 1);
        String deleted = ((TextView) last.findViewById(R.id.textView2)).getText().toString();
        last.findViewById(R.id.textView2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // remove(Object) drops the deleted text from expected, which rows() must then match
        // exactly.
        expected.remove(deleted);
        assertEquals(expected, rows(activity));
    }

    // Only a recipe's section offers "View Recipe"; its Delete removes the whole section
    @Test
    public void recipeSectionViewsItsRecipeAndDeletesAsOne() {
        MainActivity activity = launch().get();
        // addshopping on Chickpea curry's recipe screen adds its ingredients as a section headed
        // by the recipe's name, ahead of the personal section.
        category(activity, "INDIAN", 2);
        recipe(activity, "Chickpea curry").findViewById(R.id.addshopping).performClick();
        MainActivity.result.setSelectionByIdentifier(4, true);
        idle();
        addIngredient(activity, "Flour");
        // Rows 0 to 5 are the recipe section and row 6 is the Personal Shopping List header, so
        // Flour is row 7.
        assertEquals(list("Chickpea curry", "chickpea 400 g", "onion 1", "tomato 2", "garlic 3 cloves", "chili 1",
                "Personal Shopping List", "Flour"), rows(activity));

        // The personal header's dialog hides its positive button, so it offers no View Recipe; the
        // neutral button dismisses it.
        row(activity, 6).findViewById(R.id.textView1).performClick();
        AlertDialog personal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, personal.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        personal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // Row 0, the recipe header, gets View Recipe as its positive button, which opens
        // DetailsSearchFragment with ids "2".
        row(activity, 0).findViewById(R.id.textView1).performClick();
        AlertDialog recipe = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("View Recipe", recipe.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        recipe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof DetailsSearchFragment);
        assertEquals("2", shown(activity).getArguments().getString("ids"));

        // Back on the list, the recipe header's negative button removes the header and all five
        // ingredient rows at once.
        MainActivity.result.setSelectionByIdentifier(4, true);
        idle();
        row(activity, 0).findViewById(R.id.textView1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(list("Personal Shopping List", "Flour"), rows(activity));
    }

    // The + button, the text typed into its dialog, then "Add"
    private static void addIngredient(MainActivity activity, String text) {
        // In this dialog, Add sits on the negative button, so that is the one clicked after
        // typing.
        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ingrediant)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * A null convertView makes the adapter build the row for this position from its data, whatever
     * is scrolled into view.
     */
    private static View row(MainActivity activity, int position) {
        AdapterView<?> list = grid(activity);
        return list.getAdapter().getView(position, null, list);
    }

    // The texts of the shopping list's rows (section headers show the recipe's name)
    private static List<String> rows(MainActivity activity) {
        // Header rows carry textView1, so it is tried before textView2. A null adapter ends the
        // loop at once and yields an empty list.
        List<String> rows = new ArrayList<>();
        Adapter adapter = grid(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = row(activity, i);
            TextView text = (TextView) (row.findViewById(R.id.textView1) != null
                    ? row.findViewById(R.id.textView1) : row.findViewById(R.id.textView2));
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * Arrays.asList gives a fixed-size list, so the scrolling test wraps it in an ArrayList before
     * adding to it.
     */
    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
