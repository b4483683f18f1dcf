// Stand-in for MaterialDesign's SnackBar: shows its message to the user as a Toast.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.widget.Toast;

public class SnackBar {

    private final Activity activity;
    private final String text;

    public SnackBar(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
