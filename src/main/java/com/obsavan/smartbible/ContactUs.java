/*
 * Shows the contact screen. When the layout holds the tlbcontact toolbar, it becomes the action
 * bar with an up arrow, and the arrow runs the normal back behaviour, which closes this screen.
 */
package com.obsavan.smartbible;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = findViewById(R.id.tlbcontact);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // The up arrow and its listener are set only once the action bar exists, so a layout
            // without the toolbar relies on the system back key alone.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
            }
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }
}
