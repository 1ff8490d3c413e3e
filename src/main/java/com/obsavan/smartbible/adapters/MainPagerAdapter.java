/*
 * Supplies the three pages of a tabbed pager, notes, books and more, creating a new fragment for
 * each position the pager asks for and giving matching tab titles. The notes page is also kept in
 * a public field so other code can reach it.
 */
package com.obsavan.smartbible.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsavan.smartbible.fragment.BookListFragment;
import com.obsavan.smartbible.fragment.MoreFragment;
import com.obsavan.smartbible.fragment.NotesFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set only inside getItem, and the pager calls getItem only when it has no fragment for page 0
     * yet, so this stays null until then.
     */
    public NotesFragment notesFragment;
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                notesFragment = new NotesFragment();
                return notesFragment;
            }
            case 1: {
                return new BookListFragment();

            }
            case 2: {
                return new MoreFragment();
            }

                default: {
                    return null;
                }

        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return "Notes";
            }
            case 1: {
                return "Books";
            }
            case 2: {
                return "More";
            }
            default: {
                return null;
            }
        }
    }
}
