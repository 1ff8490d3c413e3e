/*
 * Shows an "Available Versions" screen whose vertical list rows come from a VersionAdapter built
 * with this activity, and whose toolbar up arrow goes back the same way as the system back button.
 */
package com.obsavan.smartbible;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obsavan.smartbible.adapters.VersionAdapter;

public class VersionManager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_manager);

        Toolbar toolbar = findViewById(R.id.tlbversions);
        toolbar.setTitle("Available Versions");
        toolbar.inflateMenu(R.menu.chapters_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow and its click listener are set only when the toolbar became the support
        // action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        }

        RecyclerView recyclerView = findViewById(R.id.rclversions);
        recyclerView.setLayoutManager(new LinearLayoutManager(VersionManager.this));
        // The adapter gets this activity as its context.
        recyclerView.setAdapter(new VersionAdapter(VersionManager.this));
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }
}
