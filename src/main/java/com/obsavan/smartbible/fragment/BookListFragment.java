/*
 * Shows the Bible's books in a two-column vertical staggered grid. onCreate reads the settings and
 * loads the full book list once through BibleQueries, using the activity's content resolver.
 * onCreateView then inflates the layout and hands off to setupBookList, which attaches the layout
 * manager and adapter. The books must already be loaded by the time the view is built, which the
 * fragment lifecycle order gives.
 */
package com.obsavan.smartbible.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavan.smartbible.R;
import com.obsavan.smartbible.adapters.BookAdapter;
import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.preferences.AppPreferences;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.List;

public class BookListFragment extends Fragment {

    private List<Book> books;
    private RecyclerView bookList;
    AppPreferences settings;

    public BookListFragment(){

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        settings = new AppPreferences(getContext());
        books = BibleQueries.getBooks(getActivity().getContentResolver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_main,container,false);
        bookList = view.findViewById(R.id.booklist);
        // The list stays hidden until setupBookList has attached its adapter, and it is made
        // visible only at that point.
        bookList.setVisibility(View.GONE);
        setupBookList();
        return  view;
    }

    private void setupBookList() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        bookList.setLayoutManager(staggeredGridLayoutManager);
        // The staggered setting only goes to the adapter; the grid itself always has two columns,
        // whatever the preference says.
        final BookAdapter bookAdapter = new BookAdapter(getContext(), settings.isBooksStaggered(), books);
        bookList.setAdapter(bookAdapter);
        bookList.setVisibility(View.VISIBLE);
    }
}
