/*
 * Checks the kitchen timer screen, entry 6, under Robolectric: the add dialog refusing a timer
 * without a note, the row stored by DatabaseHandler, the RTC_WAKEUP alarm and its broadcast
 * intent, deletion, and what a fired alarm does. Dialog input goes through pick, which types into
 * a number picker's text field and then moves focus away so the picker takes the value. addTimer
 * creates a one-minute timer and returns the alarm that ShadowAlarmManager reports next, which the
 * deletion and firing tests reuse. row builds the list's first row straight from its adapter.
 */
package com.welsabex.worldcuisinerecipes;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Kitchen timer: stored in the database, rung by an alarm that AlarmReceiver turns into the note
public class TimerTest extends AppTest {

    @Test
    public void timerNeedsANoteThenIsStoredAndItsAlarmSet() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(6, true);
        idle();
        // Hours picked in a dialog that is then cancelled are not kept
        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hours value 2 only proves that cancelling discards it. If it were kept, the gap
        // checked below would grow by 7,200,000 ms and fail.
        pick(cancelled, R.id.np1, "2");
        cancelled.cancel();

        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.b1).performClick();
        // Without a note, the save is refused with a toast and no alarm is scheduled.
        assertEquals("Please add a note for timer!\n", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());

        // np1 is left untouched, so 1 minute and 30 seconds give the expected gap: 60000 + 30000 =
        // 90000 ms between the set time and the ring time.
        pick(dialog, R.id.np2, "1");
        pick(dialog, R.id.np3, "30");
        ((EditText) dialog.findViewById(R.id.e1)).setText("Pasta");
        dialog.findViewById(R.id.b1).performClick();
        idle();
        List<Contact> timers = new DatabaseHandler(activity).selecttimers();
        assertEquals(1, timers.size());
        assertEquals("Pasta", timers.get(0).getNOTE4());
        // Both times are stored as strings of milliseconds, so they are parsed before the
        // subtraction.
        long ring = Long.parseLong(timers.get(0).getRINGTIME4());
        assertEquals(90000, ring - Long.parseLong(timers.get(0).getSETTIME4()));
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(ring, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The saved intent of the PendingIntent is the broadcast that fires when the alarm rings.
        // Its action must equal the alarm_receiver string, and it carries the note under the extra
        // "note".
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(activity.getString(R.string.alarm_receiver), broadcast.getAction());
        assertEquals("Pasta", broadcast.getStringExtra("note"));
        assertEquals("Pasta", ((TextView) row(activity).findViewById(R.id.textview0)).getText().toString());
    }

    @Test
    public void deletingATimerCancelsItsAlarm() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(6, true);
        idle();
        ScheduledAlarm alarm = addTimer(activity, "Rice");
        // Clicking the row opens a confirmation dialog, and only its positive button deletes the
        // timer.
        row(activity).findViewById(R.id.linhold).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Timer deleted!\n", ShadowToast.getTextOfLatestToast());
        // The PendingIntent returned by addTimer must now be cancelled, so deleting removes the
        // alarm as well as the row.
        assertTrue(shadowOf(alarm.operation).isCanceled());
        assertTrue(new DatabaseHandler(activity).selecttimers().isEmpty());
        // With no timers left, the tv1 view is made visible.
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv1).getVisibility());
    }

    @Test
    public void firedAlarmVibratesAndMainActivityShowsTheNote() {
        MainActivity activity = launch().get();
        MainActivity.result.setSelectionByIdentifier(6, true);
        idle();
        // fireAlarm delivers the scheduled PendingIntent at once, without waiting for the trigger
        // time, and idle lets the receiver run.
        alarms().fireAlarm(addTimer(activity, "Take the cake out"));
        idle();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The start of MainActivity is recorded on the application's shadow, not the activity's,
        // so it is read from there.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A second MainActivity is built from the started intent to check that it shows the note.
        // The note is read from the dialog's android.R.id.message view.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        idle();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals("Take the cake out", ((TextView) note.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Shadow of the application's AlarmManager, through which the tests peek at or fire the next
     * scheduled alarm.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    // A one-minute timer with that note; its alarm
    private static ScheduledAlarm addTimer(MainActivity activity, String note) {
        shown(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(dialog, R.id.np2, "1");
        ((EditText) dialog.findViewById(R.id.e1)).setText(note);
        dialog.findViewById(R.id.b1).performClick();
        idle();
        // When this is the only timer added, the next alarm the shadow reports is this timer's
        // alarm.
        return alarms().peekNextScheduledAlarm();
    }

    // Types a value into a number picker's own text field and moves on, as a user does
    private static void pick(AlertDialog dialog, int id, String value) {
        ViewGroup picker = (ViewGroup) dialog.findViewById(id);
        // The picker's first child is taken as its text field.
        EditText input = (EditText) picker.getChildAt(0);
        input.requestFocus();
        input.setText(value);
        // Moving focus to the note field makes the picker take the typed text. Without this step
        // the picker could keep its previous value.
        dialog.findViewById(R.id.e1).requestFocus();
    }

    private static View row(MainActivity activity) {
        AdapterView<?> list = (AdapterView<?>) shown(activity).getView().findViewById(R.id.list);
        // Asks the adapter to build row 0 directly, so no layout pass is needed to reach the first
        // timer.
        return list.getAdapter().getView(0, null, list);
    }
}
