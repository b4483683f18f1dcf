/*
 * Launches MainActivity on the home screen and checks what the server's data puts on it, then
 * drives the search box, voice search, slider and recommendations into their follow-on screens.
 * Results arrive asynchronously, so assertions on them go through waitFor, and navigation steps
 * are followed by idle() before the shown fragment is checked. openSearch and search reach the
 * search box through MainActivity.search's child views by index. slide walks the ViewPager to the
 * page that bears a label and is package-visible for reuse. The failing-search test calls
 * offline() before its second search.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Home, search box, voice search, slider and recommendations against the stand-in server
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheServersSliderSeasonsRecommendationsAndCategories() {
        MainActivity activity = launch().get();
        GridViewWithHeaderAndFooter grid = shown(activity).getView().findViewById(R.id.list);
        // The home grid gets an adapter only once its data has loaded, so a non-null adapter marks
        // the screen as ready.
        waitFor("the home screen", () -> grid.getAdapter() != null);

        // First run: the search guide; OK hides it
        ShowcaseView guide = (ShowcaseView) activity.findViewById(R.id.showcase_button).getParent();
        // The guide is found as the parent of its showcase_button, since only the button has an id
        // to look up.
        assertTrue(guide.isShowing());
        activity.findViewById(R.id.showcase_button).performClick();
        // The main looper's clock is advanced one second so the hide, which is not immediate,
        // finishes before isShowing is checked.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(guide.isShowing());

        ViewPager slider = activity.findViewById(R.id.viewPager);
        // There are four slides, and each is found by its label through slide, which fails the
        // test if a label is missing.
        assertEquals(4, slider.getAdapter().getCount());
        for (String label : Arrays.asList("Today's specials", "Indian", "Italian", "New arrivals")) {
            slide(slider, label);
        }
        // The four season buttons show their labels in order, from topbutton1 to topbutton4.
        assertEquals("Spring", ((TextView) activity.findViewById(R.id.topbutton1)).getText().toString());
        assertEquals("Summer", ((TextView) activity.findViewById(R.id.topbutton2)).getText().toString());
        assertEquals("Autumn", ((TextView) activity.findViewById(R.id.topbutton3)).getText().toString());
        assertEquals("Winter", ((TextView) activity.findViewById(R.id.topbutton4)).getText().toString());

        // The most favoured recipes, and "more"
        RecyclerView recommended = activity.findViewById(R.id.personal_view);
        // The recommendation row holds four cards, including Margherita pizza, and the textmore
        // link is visible.
        assertEquals(4, recommended.getAdapter().getItemCount());
        assertNotNull(text(recommended, "Margherita pizza"));
        assertTrue(activity.findViewById(R.id.textmore).isShown());

        // getOriginalAdapter skips the header-and-footer wrapper, so the count covers the four
        // categories alone.
        assertEquals(4, grid.getOriginalAdapter().getCount());
        for (String category : Arrays.asList("INDIAN", "ITALIAN", "MEXICAN", "CHINESE")) {
            tile(grid, category);
        }

        // The guide shows once only
        MainActivity again = launch().get();
        // In a second launch within the same test, no showcase_button exists, so the guide is not
        // shown again.
        home(again);
        assertNull(again.findViewById(R.id.showcase_button));
    }

    @Test
    public void typingThreeLettersAddsPredictionsAndEnterOrASuggestionSearches() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        home(activity);
        // Child 1 of MainActivity.search holds the suggestion views; child 0 is the bar that
        // openSearch uses.
        ViewGroup suggestions = (ViewGroup) MainActivity.search.getChildAt(1);
        EditText field = openSearch();
        // Letters are appended one at a time, so the text changes three times, from "c" to "chi",
        // as when typed.
        for (char letter : "chi".toCharArray()) {
            field.append(String.valueOf(letter));
        }
        // Five suggestion children appear once predictions for "chi" arrive, and Chickpea curry is
        // tapped among them.
        waitFor("the predictions", () -> suggestions.getChildCount() == 5);
        text(suggestions, "Chickpea curry").performClick();
        idle();
        assertTrue(shown(activity) instanceof SearchResults);
        assertEquals("Chickpea curry", title(activity));
        // The results screen takes the chosen suggestion as its title and lists only that recipe.
        assertEquals(Arrays.asList("Chickpea curry"), loaded(activity, 1));

        back(activity);
        // A typed term sent with the search key becomes the title itself; "tacos" matches two
        // recipes.
        search("tacos");
        assertEquals("tacos", title(activity));
        assertEquals(Arrays.asList("Chicken tacos", "Bean tacos"), loaded(activity, 2));

        // Predictions still on their way when the app is closed are dropped
        back(activity);
        // The home fragment is kept before the activity closes so its pending predictions can
        // still be checked afterwards.
        HomeFragment home = (HomeFragment) shown(activity);
        openSearch().setText("piz");
        // "piz" starts a prediction request, then the activity runs pause, stop and destroy in the
        // order Android calls them.
        controller.pause().stop().destroy();
        try {
            // Waits on obj2 for up to 15 seconds. A normal finish or a CancellationException
            // passes, while a timeout or any other failure propagates and fails the test.
            home.obj2.get(15, TimeUnit.SECONDS);
        } catch (CancellationException dropped) {
        }
        // idle() afterwards lets anything still queued run against the destroyed activity, which
        // must not throw.
        idle();
    }

    @Test
    public void searchSaysWhenNothingIsFoundOrTheServerCannotBeReached() throws IOException {
        MainActivity activity = launch().get();
        home(activity);
        search("lasagne");
        // "No results" is reported by a toast once the server answers, so the test waits for its
        // text.
        waitFor("no results", () -> "Sorry no results found!".equals(ShadowToast.getTextOfLatestToast()));
        back(activity);
        // With the server unreachable, the same search path shows "Connection error !" instead.
        offline();
        search("pizza");
        waitFor("the error", () -> "Connection error !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceSearchOpensTheResultsOfTheFirstRecognition() {
        MainActivity activity = launch().get();
        home(activity);
        ((FloatingActionsMenu) activity.findViewById(R.id.multiple_actions)).expand();
        activity.findViewById(R.id.action_one).performClick();
        // peek reads the recognizer request without removing it, and its intent is used later to
        // deliver the result.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());

        // Two recognitions are returned; only the first, "pizza", becomes the search term, as the
        // title shows.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("pizza", "piece of")));
        // receiveResult matches request.intent to its request code and calls onActivityResult with
        // RESULT_OK and the heard list.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, heard);
        idle();
        assertTrue(shown(activity) instanceof SearchResults);
        assertEquals("pizza", title(activity));
        assertEquals(Arrays.asList("Margherita pizza"), loaded(activity, 1));
        back(activity);

        // The sub-categories screen has the same voice search
        slide(activity.findViewById(R.id.viewPager), "Indian").findViewById(R.id.imageView).performClick();
        // The Indian slide's image opens SitemapCategoriesFragment, which has its own action_one
        // button.
        idle();
        assertTrue(shown(activity) instanceof SitemapCategoriesFragment);
        shown(activity).getView().findViewById(R.id.action_one).performClick();
        // A fresh peek picks up the request started from the sub-categories screen.
        request = shadowOf(activity).peekNextStartedActivityForResult();
        heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("tacos")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, heard);
        idle();
        assertTrue(shown(activity) instanceof SearchResults);
        assertEquals(Arrays.asList("Chicken tacos", "Bean tacos"), loaded(activity, 2));
    }

    @Test
    public void sliderOpensSpecialsSubCategoriesAndNewArrivals() {
        MainActivity activity = launch().get();
        home(activity);
        ViewPager slider = activity.findViewById(R.id.viewPager);

        // Each slide opens a different screen type, and back returns to home between them.
        slide(slider, "Today's specials").findViewById(R.id.imageView).performClick();
        idle();
        assertTrue(shown(activity) instanceof GridNotification);
        assertEquals("Specials for you", title(activity));
        assertEquals(Arrays.asList("Chicken curry", "Vegetable biryani", "Margherita pizza", "Chicken tacos",
                "Kung pao chicken"), loaded(activity, 5));
        back(activity);

        slide(slider, "Indian").findViewById(R.id.imageView).performClick();
        idle();
        assertTrue(shown(activity) instanceof SitemapCategoriesFragment);
        assertEquals(Arrays.asList("CURRIES", "RICE DISHES", "BREADS"), loaded(activity, 3));
        // The CURRIES tile's image, not the tile itself, takes the click that opens
        // SitemapGridFragment titled Curry.
        tile(grid(activity), "CURRIES")
                .findViewById(R.id.image).performClick();
        idle();
        assertTrue(shown(activity) instanceof SitemapGridFragment);
        assertEquals("Curry", title(activity));
        assertEquals(Arrays.asList("Chicken curry", "Chickpea curry", "Dal tadka", "Palak paneer"), loaded(activity, 4));
        // The first back returns to the sub-categories screen and the second to home.
        back(activity);
        back(activity);

        slide(slider, "Italian").findViewById(R.id.imageView).performClick();
        idle();
        assertEquals(Arrays.asList("PASTA", "PIZZA", "DESSERTS"), loaded(activity, 3));
        back(activity);

        slide(slider, "New arrivals").findViewById(R.id.imageView).performClick();
        idle();
        assertTrue(shown(activity) instanceof NewArrivals);
        assertEquals("New arrivals", title(activity));
        // New arrivals loads ten recipes, but only the three newest are pinned here.
        assertEquals(Arrays.asList("Egg fried rice", "Vegetable noodles", "Kung pao chicken"), loaded(activity, 10).subList(0, 3));
    }

    @Test
    public void recommendedCardOpensTheRecipeAndMoreOpensTheRecommendationGrid() {
        MainActivity activity = launch().get();
        home(activity);
        // text finds the title view inside the recycler; its parent, the card, is what takes the
        // click that opens the recipe.
        View card = text(activity.findViewById(R.id.personal_view), "Tiramisu");
        ((View) card.getParent()).performClick();
        idle();
        assertTrue(shown(activity) instanceof DetailsSearchFragment);
        // The title changes to the recipe's name only after its details load, hence the wait.
        waitFor("the recipe", () -> "Tiramisu".equals(title(activity)));
        back(activity);

        activity.findViewById(R.id.textmore).performClick();
        idle();
        assertTrue(shown(activity) instanceof GridRecommendation);
        // More opens GridRecommendation, where the first six entries are checked in order.
        assertEquals("Recommended recipes", title(activity));
        assertEquals(Arrays.asList("Margherita pizza", "Chicken biryani", "Tiramisu", "Chicken curry",
                "Spaghetti bolognese", "Kung pao chicken"), loaded(activity, 6).subList(0, 6));
    }

    // Taps the search box's logo, which opens its text field
    private static EditText openSearch() {
        // The bar's children are taken by index, with 1 as the logo that opens the field and 2 as
        // the EditText, so a change to the bar's layout order breaks this helper.
        ViewGroup bar = (ViewGroup) MainActivity.search.getChildAt(0);
        bar.getChildAt(1).performClick();
        return (EditText) bar.getChildAt(2);
    }

    // Types a term and presses the keyboard's search key
    private static void search(String term) {
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener, as the
        // keyboard's search key would.
        EditText field = openSearch();
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    // Swipes the slider until the page on screen shows this label, and returns that page
    static View slide(ViewPager slider, String label) {
        // setCurrentItem with smoothScroll false jumps straight to page p. ViewPager keeps
        // neighbouring pages as children too, so only the child whose left edge equals getScrollX
        // is on screen; for example, with pages w wide and no margin, at item 2 scrollX is 2w.
        for (int p = 0; p < slider.getAdapter().getCount(); p++) {
            slider.setCurrentItem(p, false);
            idle();
            for (int i = 0; i < slider.getChildCount(); i++) {
                View page = slider.getChildAt(i);
                if (page.getLeft() == slider.getScrollX() && text(page, label) != null) {
                    return page;
                }
            }
        }
        // fail throws, so the return is never reached; Java still needs it because fail is an
        // ordinary method.
        fail("no slide shows " + label);
        return null;
    }
}
