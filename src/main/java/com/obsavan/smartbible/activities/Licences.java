/*
 * Displays the licence layout under a toolbar titled " Smart Bible License", with a leading space,
 * whose up arrow returns to the previous screen.
 */
package com.obsavan.smartbible.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obsavan.smartbible.R;

public class Licences extends AppCompatActivity {

    private void navigateBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licences);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" Smart Bible License");
        setSupportActionBar(toolbar);

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set outside the action bar check, so the navigation icon always goes back once the
        // toolbar is found.
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));
    }
}
