/*
 * Handles an alarm broadcast by vibrating for one second and then opening MainActivity in a new
 * task, passing on the intent's "note" extra, or an empty string if it is absent. The target class
 * name is built from the packagename string resource. FLAG_ACTIVITY_NEW_TASK is needed because a
 * receiver's context is not an activity.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        String mmessage=intent.getExtras().getString("note","");
        v.vibrate(1000);

        Intent ci = new Intent();
        ci.setClassName(context.getString(R.string.packagename), context.getString(R.string.packagename) + ".MainActivity");
        ci.putExtra("note", mmessage);
        ci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ci);
    }
}
