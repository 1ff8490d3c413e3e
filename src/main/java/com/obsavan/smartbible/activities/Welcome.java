/*
 * Checks the setup-complete flag from AppPreferences before anything else, so the tabbed screen is
 * built only after setup; otherwise it hands over to SetUp. The main screen wires a toolbar, a
 * ViewPager backed by MainPagerAdapter, and a TabLayout bound to that pager.
 */
package com.obsavan.smartbible.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.SetUp;
import com.obsavan.smartbible.adapters.MainPagerAdapter;
import com.obsavan.smartbible.preferences.AppPreferences;

/**
 * The launcher: the main screen with the Notes, Books and More tabs, or the first-run setup
 * until it has been completed.
 */
public class Welcome extends AppCompatActivity {

    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new AppPreferences(this).isSetupComplete()) {
            startActivity(new Intent(this, SetUp.class));
            // finish keeps Back from returning to this screen, and return skips building a layout
            // for a screen that is closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // The Notes tab swaps this toolbar's menu; its delete action is handled here.
        toolbar.setOnMenuItemClickListener(item -> {
            // notesFragment can be null until the adapter has created the Notes page. In that case
            // the listener returns false, which reports the click as unhandled.
            if (item.getItemId() == R.id.delete_note && pagerAdapter.notesFragment != null) {
                pagerAdapter.notesFragment.refresh();
                return true;
            }
            return false;
        });
        ViewPager pager = findViewById(R.id.viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }
}
