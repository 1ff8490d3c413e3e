/*
 * Lists saved favorites in a vertical RecyclerView and lets the user swipe a row left to remove
 * it, or shows an empty-state layout when there are none. onCreate sets up the toolbar, then
 * refreshList chooses between the empty view and the list. Only the list branch creates the
 * FavoritesAdapter and attaches the swipe handler. The swipe callback reads the adapter back from
 * the RecyclerView, so it must be attached after setAdapter.
 */
package com.obsavan.smartbible.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.FavoritesAdapter;
import com.obsavan.smartbible.model.FavoritesManager;
import com.obsavan.smartbible.providers.SwipeToDeleteCallback;

public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;


    private void refreshList() {

        FavoritesManager manager = new FavoritesManager(this);

        // A count below 1 means there are no favorites, so the list is hidden in favor of the
        // empty view and no adapter or swipe handler is set up.
        if (manager.size() < 1) {

            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {

            emptyView.setVisibility(View.GONE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setVisibility(View.VISIBLE);
            FavoritesAdapter adapter = new FavoritesAdapter(FavoritesActivity.this);
            recyclerView.setAdapter(adapter);
            // Each call attaches a new ItemTouchHelper, bound to the adapter just set.
            attachSwipeDelete();
        }

    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    private void attachSwipeDelete() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(0, ItemTouchHelper.LEFT, FavoritesActivity.this) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows the adapter marks as pending removal return 0 so they cannot be swiped
                // again; other rows keep the directions given to the callback, here left only.
                int position = viewHolder.getAdapterPosition();
                // The parameter recyclerView shadows the field here, hence the qualified access to
                // the activity's list.
                FavoritesAdapter adapter = (FavoritesAdapter) FavoritesActivity.this.recyclerView.getAdapter();
                if (adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int swipedPosition = viewHolder.getAdapterPosition();
                FavoritesAdapter adapter = (FavoritesAdapter) recyclerView.getAdapter();
                // The adapter does the removal; the activity keeps no copy of the list.
                adapter.removeAt(swipedPosition);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The label text and background color for the swipe area are set on the callback after it
        // is attached.
        swipeToDeleteCallback.setLabel("Delete");
        swipeToDeleteCallback.setBackgroundColor(ContextCompat.getColor(FavoritesActivity.this, R.color.colorAccent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        Toolbar toolbar = findViewById(R.id.tlbbkms);

        // The up arrow and its click handler are set only when the toolbar exists and an action
        // bar was created from it.
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.chapters_toolbar);
            setSupportActionBar(toolbar);
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(view -> navigateBack(view));
            }
        }

        recyclerView = findViewById(R.id.rclbookmarks);
        emptyView = findViewById(R.id.no_bookmarks);
        refreshList();
        registerForContextMenu(recyclerView);
    }
}
