/*
 * Hosts every screen in frame_container. HomeFragment goes in on a fresh start without a back
 * stack entry. Each drawer item opens one screen on the back stack above home. When the stack
 * empties, the up arrow, search box and home drawer selection are restored. The static toolbar,
 * search box and drawer let fragments and adapters set titles, hide the search box and change the
 * selection. onCreate also writes first-run preferences and shows a kitchen timer note when the
 * launching intent carries one.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.quinny898.library.persistentsearch.SearchBox;

public class MainActivity extends AppCompatActivity {

    /**
     * These are static so other classes reach them without an activity reference; they are set in
     * onCreate and are only valid after it has run.
     */
    public static Toolbar toolbar;
    public static SearchBox search;
    public static Drawer result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        search = (SearchBox) findViewById(R.id.searchbox);

        //First run: interstitial throttle minute and the one-time guide of HomeFragment
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The contains checks keep values already saved, so only the first run writes the
        // defaults; commit writes them synchronously.
        if (!pref.contains("advar")) {
            editor.putString("advar", "0");
        }
        if (!pref.contains("tutorial")) {
            editor.putInt("tutorial", 1);
        }
        editor.commit();

        //Drawer items by identifier; the fragments select theirs with setSelectionByIdentifier
        result = new DrawerBuilder()
                .withActivity(this)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Home").withIdentifier(1),
                        new PrimaryDrawerItem().withName("My Account").withIdentifier(2),
                        new PrimaryDrawerItem().withName("Favourites").withIdentifier(3),
                        new PrimaryDrawerItem().withName("Shopping list").withIdentifier(4),
                        new PrimaryDrawerItem().withName("New arrivals").withIdentifier(5),
                        new PrimaryDrawerItem().withName("Kitchen timer").withIdentifier(6),
                        new PrimaryDrawerItem().withName("Settings").withIdentifier(7),
                        new PrimaryDrawerItem().withName("Feedback").withIdentifier(8))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            displayView(drawerItem.getIdentifier());
                        }
                        // Returns false, so the click is not marked as consumed by this listener.
                        return false;
                    }
                })
                .build();

        //Back on the home screen: its search box and drawer selection come back
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means only the HomeFragment is left, because it was placed with
                // replace and never added to the back stack.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    search.setVisibility(View.VISIBLE);
                    result.setSelectionByIdentifier(1, false);
                }
            }
        });

        //The toolbar's search button brings the search box back on the other screens
        findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.VISIBLE);
            }
        });

        // After recreation the fragment manager restores its fragments itself, so home is placed
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomeFragment(), "home").commit();
        }

        //Started by AlarmReceiver: show the kitchen timer's note
        String note = getIntent().getStringExtra("note");
        // Only a launch with a "note" extra shows the dialog; a normal start has none.
        if (note != null) {
            new AlertDialog.Builder(this)
                    .setTitle("Kitchen timer")
                    .setMessage(note)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    //Opens a drawer screen over the home screen; Back returns home
    private void displayView(int identifier) {
        // Identifier 1 (Home), or any unknown one, leaves fragment null, so only the pop below
        // runs and the user lands on home.
        Fragment fragment = null;
        String tag = null;
        switch (identifier) {
            case 2:
                fragment = new UserProfile();
                tag = "myaccount";
                break;
            case 3:
                fragment = new FindPeopleFragment();
                tag = "favorites";
                break;
            case 4:
                fragment = new ShoppinglistFragment();
                tag = "shoppinglist";
                break;
            case 5:
                fragment = new NewArrivals();
                tag = "newarrivals";
                break;
            case 6:
                fragment = new KitchenTimerFragment();
                tag = "timer";
                break;
            case 7:
                fragment = new SettingsFragment();
                tag = "settings";
                break;
            case 8:
                fragment = new Feedback();
                tag = "feedback";
                break;
            default:
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Pops every entry first, so drawer screens never pile up. For example, opening Settings
        // and then Feedback leaves one entry, not two.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (fragment != null) {
            // The screen is added rather than replaced, so HomeFragment stays underneath and
            // reappears when the entry is popped.
            fm.beginTransaction().add(R.id.frame_container, fragment, tag).addToBackStack(tag).commit();
            // This runs after the pop, so it overrides the home selection that the back stack
            // listener makes when the stack empties.
            result.setSelectionByIdentifier(identifier, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Home-as-up goes back one screen
        if (item.getItemId() == android.R.id.home) {
            // Pops one entry. Popping the last one triggers the back stack listener above, which
            // restores the home state.
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
