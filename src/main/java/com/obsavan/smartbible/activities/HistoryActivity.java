/*
 * Shows reading history in a three-column staggered grid filled by HistoryAdapter, under a toolbar
 * titled "History" whose up arrow leaves the screen.
 */
package com.obsavan.smartbible.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.HistoryAdapter;

public class HistoryActivity extends AppCompatActivity {

    private void navigateBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        RecyclerView recyclerView = findViewById(R.id.history_h);

        Toolbar toolbar = findViewById(R.id.mytoolbar);
        toolbar.setTitle("History");
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The navigation click handler is set only when the support action bar exists.
            toolbar.setNavigationOnClickListener(view -> navigateBack(view));
        }

        // Three columns laid out vertically; items of different heights stack without lining up in
        // rows.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        HistoryAdapter adapter = new HistoryAdapter(HistoryActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only delegates to the superclass; nothing is released here.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
