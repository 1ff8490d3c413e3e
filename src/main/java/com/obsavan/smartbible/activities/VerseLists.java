package com.obsavan.smartbible.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsavan.smartbible.AddToList;
import com.obsavan.smartbible.R;
import com.obsavan.smartbible.model.NoteList;
import com.obsavan.smartbible.providers.BibleDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved verse lists by name after a first row that starts a new list. A row opens its
 * list in AddToList by its creation date.
 */
public class VerseLists extends AppCompatActivity {
    private List<NoteList> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_lists);
        ((ListView) findViewById(R.id.verselists)).setOnItemClickListener(this::openList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a list saved, edited or deleted in AddToList shows.
        lists = new BibleDbHelper(this).getVerseLists();
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.lists_new_list));
        for (NoteList list : lists) names.add(list.getListName());
        ((ListView) findViewById(R.id.verselists)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void openList(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddToList.class);
        if (position > 0) intent.putExtra("DateCreated", lists.get(position - 1).getDateCreated());
        startActivity(intent);
    }
}
