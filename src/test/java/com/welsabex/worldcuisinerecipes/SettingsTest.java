/*
 * Drives MainActivity's settings, language, rating and social screens under Robolectric and checks
 * what each click leaves behind: toasts, started intents, stored rows, subscribed topics and
 * cached files. Each test launches the activity, reaches a screen by selecting an entry by
 * identifier on MainActivity.result, runs pending work with idle(), and then reads the view of the
 * shown fragment. openSettings and submitRating wrap entries 7 and 8. browserOnly changes the
 * shadow package manager so that later intents resolve only to an added web activity. Assertions
 * read the newest toast and the next started activity, so each check has to follow the click that
 * produces it.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Settings, language, feedback and privacy policy
public class SettingsTest extends AppTest {

    // Cleared (the memory cache outlives a test), a recipe's image is downloaded into the cache; cleared again
    @Test
    public void clearImageCacheDeletesTheCachedImages() {
        MainActivity activity = launch().get();
        openSettings(activity).findViewById(R.id.clearimgcache).performClick();
        MainActivity.result.setSelectionByIdentifier(1, true);
        idle();
        category(activity, "INDIAN", 1);
        ImageView image = recipe(activity, "Chicken curry").findViewById(R.id.detailimage);
        // Polls until the ImageView holds a BitmapDrawable. Listing the cache directory before
        // that point could find it empty and fail the length check.
        waitFor("the recipe's image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The File objects are taken before the second clear and keep their paths, so exists()
        // below checks those same files after the deletion.
        File[] cached = activity.getCacheDir().listFiles();
        assertTrue(cached.length > 0);
        openSettings(activity).findViewById(R.id.clearimgcache).performClick();
        assertEquals("Image Cache cleared successfully!", ShadowToast.getTextOfLatestToast());
        // Every file present after the download must be gone. The file name is the assertion
        // message, so a failure shows which file survived.
        for (File f : cached) {
            assertFalse(f.getName(), f.exists());
        }
    }

    // The state is kept: it is read again when Settings opens
    @Test
    public void notificationsToggleSubscribesAndUnsubscribesTheAppTopic() {
        MainActivity activity = launch().get();
        TextView notification = (TextView) openSettings(activity).findViewById(R.id.notification);
        // Only the suffix is compared, so the label text before ON or OFF can change without
        // breaking the test. OFF is the expected starting state.
        assertTrue(notification.getText().toString().endsWith("OFF"));
        notification.performClick();
        assertTrue(notification.getText().toString().endsWith("ON"));
        // Turning the toggle ON must add the topic to FirebaseMessaging's topic list, and turning
        // it OFF below must remove it.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("worldcuisine"));

        // Reopening Settings gives a new view, so the old TextView reference is replaced before it
        // is read and clicked again.
        notification = (TextView) openSettings(activity).findViewById(R.id.notification);
        assertTrue(notification.getText().toString().endsWith("ON"));
        notification.performClick();
        assertTrue(notification.getText().toString().endsWith("OFF"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("worldcuisine"));
    }

    /**
     * Picks French and checks two things: that the choice is stored, and that a later server
     * request carries lang=fr.
     */
    @Test
    public void chosenLanguageIsStoredAndSentWithTheNextRequest() {
        MainActivity activity = launch().get();
        openSettings(activity).findViewById(R.id.languages).performClick();
        idle();
        RadioGroup languages = (RadioGroup) shown(activity).getView().findViewById(R.id.languages);
        // English is the checked button before any choice is made.
        assertEquals(R.id.lang_en, languages.getCheckedRadioButtonId());
        languages.findViewById(R.id.lang_fr).performClick();
        assertEquals("Language changed to Français", ShadowToast.getTextOfLatestToast());
        // Row 1 of DBHelper is read straight from the database, which proves the code is stored
        // and not only shown in the toast. Column 1 must hold the language code.
        Cursor row = new DBHelper(activity).getData(1);
        row.moveToFirst();
        assertEquals("fr", row.getString(1));

        // Entry 5 makes the app request the new arrivals. A response is stored under this exact
        // URL, including lang=fr, only if the stored language was sent with the request.
        MainActivity.result.setSelectionByIdentifier(5, true);
        DatabaseHandler db = new DatabaseHandler(activity);
        String url = "http://recipeserver.example/hbrecipes2/commoncodes/newarrivals.php?lang=fr&catname=worldcuisine";
        waitFor("the new arrivals in French", () -> db.getResponse(url) != null);
        assertTrue(db.getResponse(url).contains("Poulet au curry"));
    }

    // Without a store app the web page; Share opens the invitation screen
    @Test
    public void moreAppsOpensTheStoreOrItsWebPageAndShareOpensInvite() {
        // Before browserOnly, Robolectric does not check whether any activity resolves an intent,
        // so the market intent is simply recorded as started.
        MainActivity activity = launch().get();
        openSettings(activity).findViewById(R.id.moreapps).performClick();
        assertEquals("market://search?q=pub:Welsabex", shadowOf(activity).getNextStartedActivity().getDataString());

        // After this call the market intent no longer resolves, so the same button falls back to
        // the web page. Settings stays shown, so its view is clicked again without reopening it.
        browserOnly();
        shown(activity).getView().findViewById(R.id.moreapps).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Welsabex", web.getDataString());

        shown(activity).getView().findViewById(R.id.shareapp).performClick();
        idle();
        assertTrue(shown(activity) instanceof InviteFragment);
    }

    /**
     * The PrivacyPolicy screen reuses the id privacy for its text view, the same id as the
     * settings entry that opened it.
     */
    @Test
    public void privacyPolicyShowsItsTextAndOpensTheWebPage() {
        MainActivity activity = launch().get();
        openSettings(activity).findViewById(R.id.privacy).performClick();
        idle();
        assertTrue(shown(activity) instanceof PrivacyPolicy);
        TextView text = (TextView) shown(activity).getView().findViewById(R.id.privacy);
        assertTrue(text.getText().toString().startsWith("Privacy Policy"));
        shown(activity).getView().findViewById(R.id.privacyweb).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://recipes.example/privacy.php", page.getDataString());
    }

    /**
     * 3.5 is the smallest half-star value above 3, and a rating of 3 takes the mail path in the
     * next test, so the two tests together pin the boundary.
     */
    @Test
    public void ratingAboveThreeOpensTheStoreListing() {
        MainActivity activity = launch().get();
        submitRating(activity, 3.5f);
        assertEquals("Please rate the app on Google Play Store also!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.welsabex.worldcuisinerecipes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingOfThreeOpensTheFeedbackMailWithDeviceDetails() {
        MainActivity activity = launch().get();
        submitRating(activity, 3f);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback mail is wrapped in a chooser, so the real SENDTO intent is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("World Cuisine Recipes Feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is also the assertion message, so a failure prints the whole text.
        assertTrue(text, text.contains("Device info:") && text.contains("\nVersion SDK int: 35\n"));
    }

    // A device with a browser but no Facebook or Google+ app
    @Test
    public void facebookAndGooglePlusOpenTheirPagesInTheBrowser() {
        MainActivity activity = launch().get();
        // Entry 8 is the same screen that submitRating uses. Its fb and gp buttons are clicked
        // only after browserOnly, so only web URLs can resolve.
        MainActivity.result.setSelectionByIdentifier(8, true);
        idle();
        browserOnly();
        shown(activity).getView().findViewById(R.id.fb).performClick();
        assertEquals("https://www.facebook.com/samplekitchen", shadowOf(activity).getNextStartedActivity().getDataString());
        shown(activity).getView().findViewById(R.id.gp).performClick();
        assertEquals("https://plus.google.com/+SampleKitchen", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Selects entry 7 and returns the root view of the shown fragment. Each call gives the view
     * that is current after the new selection.
     */
    private static View openSettings(MainActivity activity) {
        MainActivity.result.setSelectionByIdentifier(7, true);
        idle();
        return shown(activity).getView();
    }

    /**
     * Opens entry 8, sets the stars directly on the RatingBar and clicks the submit button.
     * Callers read the outcome from the latest toast or the next started activity.
     */
    private static void submitRating(MainActivity activity, float stars) {
        MainActivity.result.setSelectionByIdentifier(8, true);
        idle();
        ((RatingBar) shown(activity).getView().findViewById(R.id.ratingBar)).setRating(stars);
        shown(activity).getView().findViewById(R.id.button).performClick();
    }

    // From now on only a web browser is installed: other activities are not found
    private static void browserOnly() {
        // With checkActivities on, an intent that no activity resolves fails with
        // ActivityNotFoundException instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        // The filter takes VIEW intents in the DEFAULT category, which startActivity adds to
        // implicit intents, with http or https data. A market: URI matches nothing.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
    }
}
