// Stand-in for PersistentSearch's SearchBox: a plain search bar built in code. Closed, it shows
// the menu button and the logo text; a tap on the logo opens the text field and the
// suggestion list; enter or a tapped suggestion reports the search and closes it again.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a plain bar whose tapped logo swaps in the text field and shows every suggestion ever
 * added by addSearchable, whatever has been typed, whereas the library's box narrows its
 * suggestions as the user types.
 */
public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();
        void onSearchClosed();
        void onSearchTermChanged(String term);
        void onSearch(String term);
        void onResultClick(SearchResult result);
        void onSearchCleared();
    }

    private final TextView logo;
    private final EditText field;
    private final LinearLayout results;
    private MenuListener menuListener;
    private SearchListener searchListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        Button menu = new Button(context);
        // A text button takes the place of the library's menu icon.
        menu.setText("Menu");
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });

        logo = new TextView(context);
        logo.setTextColor(Color.DKGRAY);
        logo.setTextSize(18);
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });

        field = new EditText(context);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setVisibility(GONE);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                    if (s.length() == 0) {
                        searchListener.onSearchCleared();
                    }
                }
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchListener != null) {
                        searchListener.onSearch(field.getText().toString());
                    }
                    close();
                }
                return true;
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(menu);
        bar.addView(logo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        results.setVisibility(GONE);
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    public void setHint(String hint) {
        field.setHint(hint);
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    // Adds a suggestion row; a tap on it reports the result and closes the search.
    public void addSearchable(final SearchResult result) {
        TextView row = new TextView(getContext());
        row.setText(result.title);
        row.setTextColor(Color.DKGRAY);
        row.setTextSize(16);
        row.setPadding(24, 16, 24, 16);
        row.setCompoundDrawablePadding(16);
        row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onResultClick(result);
                }
                close();
            }
        });
        results.addView(row);
    }

    public void hideCircularly(Activity activity) {
        // Hides the box at once with no circular reveal animation, unlike the library, and ignores
        // the activity it is given.
        setVisibility(GONE);
    }

    private void open() {
        logo.setVisibility(GONE);
        field.setVisibility(VISIBLE);
        results.setVisibility(VISIBLE);
        field.requestFocus();
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
    }

    private void close() {
        field.setVisibility(GONE);
        results.setVisibility(GONE);
        logo.setVisibility(VISIBLE);
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }
}
