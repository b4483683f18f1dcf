/*
 * Covers the referral flow from both sides: the sharer's Remove Ads screen, reached from Settings,
 * and the install-referrer broadcast that reaches the app's receiver on a friend's device.
 * device() writes ANDROID_ID, and installed() switches it to the installer before broadcasting, so
 * the id must be set back before the sharer's screen is opened again. referrals() reads the
 * server's count directly, bypassing the app. The New arrivals tests check the list's order and
 * that, when offline, the error dialog's positive button reloads the list and a later visit shows
 * a kept copy.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Remove ads (InviteFragment), the install referrer (AppReferrer) and New arrivals
public class ReferralTest extends AppTest {

    private static void device(String androidId) {
        // ANDROID_ID is written through the application's content resolver, where Settings.Secure
        // reads it back for the app.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    // Play's INSTALL_REFERRER broadcast on a device that installed the app, to the receiver in the manifest
    private static void installed(String installer, String referrer) {
        // The device id changes before the broadcast so the report carries the installer's id, not
        // the sharer's.
        device(installer);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
    }

    // What the server counts for a referrer (read straight from the stand-in, not through the app)
    private static int referrals(String userid) throws IOException {
        // totrefers is matched as a quoted run of digits, so a body with "totrefers":"2" yields 2.
        // assertTrue(find) turns a missing field into a test failure rather than an exception from
        // group.
        URL url = new URL("http://referrals.example/hbrecipes71/commoncodes/referrerprofile.php?userid=" + userid);
        try (InputStream in = url.openStream()) {
            Matcher m = Pattern.compile("\"totrefers\":\"(\\d+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }

    // Settings, "Share app": InviteFragment, once the server's referral profile is shown
    private static InviteFragment invite(MainActivity activity) {
        // Identifier 7 is Settings. shareapp then shows InviteFragment, whose adprofile stays
        // empty until the profile arrives.
        MainActivity.result.setSelectionByIdentifier(7, true);
        idle();
        shown(activity).getView().findViewById(R.id.shareapp).performClick();
        idle();
        InviteFragment invite = (InviteFragment) shown(activity);
        waitFor("the referral profile", () -> profile(invite).length() > 0);
        return invite;
    }

    private static String profile(InviteFragment invite) {
        // The text keeps its line break, as in "0 Installed\nShare more and remove ads".
        return ((TextView) invite.getView().findViewById(R.id.adprofile)).getText().toString();
    }

    private static List<String> names(GridView list) {
        // Each cell is built fresh with a null convertView and its textview1 read, so every item
        // is listed, whether on screen or not.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textview1)).getText().toString());
        }
        return names;
    }

    @Test
    public void removeAdsCountsTheInstallsFromTheSharedLinkButNeverRemovesAds() {
        // The sharer's id is set before launch so the app starts as that device.
        device("a1b2c3d4e5f60014");
        MainActivity activity = launch().get();
        InviteFragment invite = invite(activity);
        assertEquals("Remove Ads", activity.getSupportActionBar().getTitle().toString());
        assertEquals("0 Installed\nShare more and remove ads", profile(invite));

        // The share button starts a chooser wrapping an ACTION_SEND whose text holds an https
        // store link. Its id parameter must be the package name, and its referrer parameter is
        // what the friends' installs report.
        invite.getView().findViewById(R.id.adsharebutton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Matcher link = Pattern.compile("https://\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        Uri store = Uri.parse(link.group());
        assertEquals("com.welsabex.worldcuisinerecipes", store.getQueryParameter("id"));

        // Two friends install from the link: Play hands each app the link's referrer
        installed("f00000000000a014", store.getQueryParameter("referrer"));
        installed("f00000000000b014", store.getQueryParameter("referrer"));
        // Each handled report shows one toast, so two toasts mean both installs were processed.
        waitFor("both referrals", () -> ShadowToast.shownToastCount() == 2);

        // installed() left the id on the second friend's device, so it is set back to the sharer
        // before Remove Ads is reopened.
        device("a1b2c3d4e5f60014");
        activity.onBackPressed();
        idle();
        invite = invite(activity);
        // The count has gone from 0 to 2, one per install.
        assertEquals("2 Installed\nShare more and remove ads", profile(invite));
        // The ad-free expiry is never granted: the stored date keeps ads requested
        assertEquals("0000-00-00", activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("expiredate", ""));
        assertFalse(profile(invite).contains("Ads removed"));
    }

    @Test
    public void installReferrerIgnoresPlaysOwnAndShortReferrers() throws IOException {
        // The store's own utm_source value and a truncated prefix must produce no report; only the
        // third one does, so exactly one toast appears and google-play has no referrals.
        installed("f00000000000c015", "utm_source=google-play");
        installed("f00000000000d015", "utm_sourc");
        // A reported referrer after them: reports run one by one, so theirs would have come first
        installed("f00000000000e015", "utm_source=c0ffee000000e015");
        waitFor("the toast", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, referrals("google-play"));
    }

    @Test
    public void newArrivalsListsTheNewestRecipesFirst() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(5, true);
        idle();
        assertTrue(shown(activity) instanceof NewArrivals);
        GridView list = (GridView) shown(activity).getView().findViewById(R.id.list);
        // The grid gets an adapter only once the list has loaded, hence the wait.
        waitFor("new arrivals", () -> list.getAdapter() != null);
        // Ten recipes, newest first.
        assertEquals(Arrays.asList("Egg fried rice", "Vegetable noodles", "Kung pao chicken", "Beef burrito",
                "Tortilla soup", "Bean tacos", "Chicken tacos", "Tiramisu", "Pasta primavera", "Margherita pizza"),
                names(list));
    }

    @Test
    public void newArrivalsOfflineOffersRetryThenShowsItsCachedCopy() throws IOException {
        MainActivity activity = launch().get();
        // Home finishes loading online first, so the only request that fails is the New arrivals
        // one.
        GridView home = (GridView) shown(activity).getView().findViewById(R.id.list);
        waitFor("the home screen", () -> home.getAdapter() != null);
        offline();
        MainActivity.result.setSelectionByIdentifier(5, true);
        waitFor("the connection error", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // The error is an AppCompat AlertDialog, so its title is read from appcompat's alertTitle
        // view.
        assertEquals("Connection error !", ((TextView) error.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // Going online before the positive button is pressed lets the repeated request succeed.
        online();
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GridView list = (GridView) shown(activity).getView().findViewById(R.id.list);
        waitFor("new arrivals", () -> list.getAdapter() != null);
        List<String> online = names(list);
        assertEquals(10, online.size());

        // On the second visit offline, the grid must show the same ten names as the online load.
        offline();
        MainActivity.result.setSelectionByIdentifier(5, true);
        idle();
        GridView cached = (GridView) shown(activity).getView().findViewById(R.id.list);
        waitFor("the cached copy", () -> cached.getAdapter() != null);
        assertEquals(online, names(cached));
        // The latest dialog is still the earlier one, so this visit raised no new error dialog.
        assertTrue(ShadowDialog.getLatestDialog() == error);
    }
}
