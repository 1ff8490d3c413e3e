/*
 * Sets the about layout and title, then wires the btnlicences button to start the Licences
 * activity.
 */
package com.obsavan.smartbible;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obsavan.smartbible.activities.Licences;

/**
 * About the app, with the way to the licences.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.more_about);

        findViewById(R.id.btnlicences).setOnClickListener(this::openLicences);
    }

    /**
     * The clicked view is not used; the explicit class intent keeps the target inside this app.
     */
    private void openLicences(View v) {
        startActivity(new Intent(this, Licences.class));
    }
}
