/*
 * Wraps BibleDbHelper for favourite verse ids. The constructor fills the public favorites list and
 * size counts that cached list, while range reads and changes go straight to the database. Call
 * loadFavorites after addFavorite or removeFavorite so that size and favorites match the stored
 * rows again.
 */
package com.obsavan.smartbible.model;

import android.content.Context;

import com.obsavan.smartbible.providers.BibleDbHelper;

import java.util.List;

/**
 * The favourite verses, kept by verse id in the favorites table of SmartBData. The list is read
 * once when the manager is made; adding and removing change the stored rows only.
 */
public class FavoritesManager {

    private final BibleDbHelper dbHelper;
    public List<Integer> favorites;

    public FavoritesManager(Context context) {
        dbHelper = new BibleDbHelper(context);
        loadFavorites();
    }

    public void loadFavorites() {
        favorites = dbHelper.getFavoriteVerseIds();
    }

    public int size() {
        return favorites.size();
    }

    public List<Integer> getFavorites(int start, int stop) {
        return dbHelper.getFavoriteIdsInRange(start, stop);
    }

    public void addFavorite(int vid) {
        dbHelper.addFavorite(vid);
    }

    public void removeFavorite(int vid) {
        dbHelper.removeFavorite(vid);
    }
}
