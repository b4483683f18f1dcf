/*
 * Shows the language setting as a radio group and keeps it in row 1 of the local database. On
 * start it reads the stored code, checks the matching button, and only then attaches the change
 * listener. Each later pick saves the code paired with that button and shows a Toast. The codes
 * and buttons arrays pair by index.
 */
package com.welsabex.worldcuisinerecipes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Language extends Fragment {

    View rootView;
    private DBHelper mydb;
    // The languages offered, in the order of the layout's radio buttons
    private static final String[] codes = {"en", "fr", "es", "de"};
    /**
     * buttons[i] stands for codes[i], so both arrays must keep the same length and order, or a tap
     * saves the wrong code.
     */
    private static final int[] buttons = {R.id.lang_en, R.id.lang_fr, R.id.lang_es, R.id.lang_de};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Language");
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);

        mydb = new DBHelper(getActivity());
        // Row 1 holds the app settings; column 1 is the language code, such as "fr", which
        // SearchResults also reads for its requests.
        Cursor rs = mydb.getData(1);
        rs.moveToFirst();
        String lang = rs.getString(1);
        rs.close();

        // The current language is checked before the listener is set, so no Toast on opening
        RadioGroup languages = (RadioGroup) rootView.findViewById(R.id.languages);
        // A stored code that matches none of the four leaves every button unchecked.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(lang)) {
                languages.check(buttons[i]);
            }
        }
        languages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < buttons.length; i++) {
                    // Only the entry whose id equals checkedId saves; an id not in buttons does
                    // nothing.
                    if (buttons[i] == checkedId) {
                        mydb.updateLanguage(1, codes[i]);
                        // The Toast uses the button's label from the layout, not the stored code.
                        RadioButton button = (RadioButton) rootView.findViewById(checkedId);
                        Toast.makeText(getActivity(), "Language changed to " + button.getText(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Opened from Settings only, which is shown again
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Settings");
        super.onDestroy();
    }
}
