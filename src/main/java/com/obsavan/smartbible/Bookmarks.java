/*
 * Lists saved bookmarks from BibleDbHelper, or shows an empty-state message when there are none.
 * Swiping a row left asks the BookmarkAdapter to schedule its removal, and a row already pending
 * removal can't be swiped again. The swipe handling is attached only when the list has items.
 */
package com.obsavan.smartbible;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.obsavan.smartbible.adapters.BookmarkAdapter;
import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.providers.BibleDbHelper;
import com.obsavan.smartbible.providers.SwipeToDeleteCallback;

import java.util.List;

public class Bookmarks extends AppCompatActivity {
    private TextView emptyView;
    private RecyclerView bookmarkList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setupViews();
        Toolbar toolbar = findViewById(R.id.tlbbkms);

        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.chapters_toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar()!=null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(this::onBackClick);
            }
        }
        // Bookmarks are read only in onCreate, so changes made elsewhere appear only when the
        // activity is created again.
        loadBookmarks();
    }

    private void setupViews() {
        bookmarkList = findViewById(R.id.rclbookmarks);
        emptyView = findViewById(R.id.no_bookmarks);
    }

    private void loadBookmarks() {
        BibleDbHelper db =new BibleDbHelper(this);
        List<Bookmark> bookmarks=db.getBookmarks();
        // When there are no bookmarks, the message is shown and the list hidden; neither the
        // adapter nor the swipe handler is set up.
        if (bookmarks.size()<1){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_bkmks);
            bookmarkList.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            LinearLayoutManager manager =new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            bookmarkList.setLayoutManager(manager);
            bookmarkList.setVisibility(View.VISIBLE);
            BookmarkAdapter adapter=new BookmarkAdapter(this,bookmarks);
            bookmarkList.setAdapter(adapter);
            setupSwipe();
        }
    }

    private void setupSwipe() {
        // Rows swipe only to the left. getSwipeDirs returns 0 for a row whose removal is already
        // pending, so that row can't be swiped again.
        SwipeToDeleteCallback callback=new SwipeToDeleteCallback(0, ItemTouchHelper.LEFT, this){
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position=viewHolder.getAdapterPosition();
                BookmarkAdapter adapter=(BookmarkAdapter)bookmarkList.getAdapter();
                if (adapter.isPendingRemoval(position)){
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int swipedPosition=viewHolder.getAdapterPosition();
                BookmarkAdapter adapter= (BookmarkAdapter) bookmarkList.getAdapter();
                // The row isn't deleted here: the adapter is only told to schedule removal at the
                // swiped position, and any later removal is up to the adapter.
                adapter.scheduleRemoval(swipedPosition);

            }
        };

        ItemTouchHelper itemTouchHelper=new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(bookmarkList);
        callback.setLabel("Delete");
        callback.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
    }


    private void onBackClick(View view) {
        onBackPressed();
    }
}
