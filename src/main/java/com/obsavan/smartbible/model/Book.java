/*
 * Holds one book row and builds the provider Uri and the SQL filter for a book id.
 */
package com.obsavan.smartbible.model;

import android.net.Uri;

import com.obsavan.smartbible.providers.BibleProvider;

public class Book {

    public static Uri CONTENT_URI = Uri.withAppendedPath(BibleProvider.CONTENT_URI, "books");

    public int id;
    public String name;
    public int chapters;

    public Book(int id, String name, int chapters) {
        this.id = id;
        this.name = name;
        this.chapters = chapters;
    }

    public static Uri getContentUri(int bookId) {
        // For bookId 5 this returns CONTENT_URI with the segment 5 appended.
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(bookId));
    }

    public static String getWhereClause(int bookId) {
        // The id is an int, so the clause always holds a bare number, for example id = 5.
        return "id = " + bookId;
    }

    @Override
    public String toString() {
        return name;
    }
}
