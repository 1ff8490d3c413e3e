package com.obsavan.smartbible.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obsavan.smartbible.R;

/**
 * Shows the activity_verse_lists layout with no further setup.
 */
public class VerseLists extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_lists);
    }
}
