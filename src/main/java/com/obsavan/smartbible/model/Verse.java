/*
 * Holds one verse row and builds provider Uris and SQL filters at three levels: by verse id, by
 * book and chapter, and by one verse within a chapter.
 */
package com.obsavan.smartbible.model;

import android.net.Uri;

import com.obsavan.smartbible.providers.BibleProvider;

public class Verse {

    /**
     * Integer rather than int, so a Verse made with the empty constructor has a null id.
     */
    public Integer id;
    public int number;
    public String lang1;
    public int bookId;
    public int chapter;

    public Verse() {
    }

    public Verse(int id, int number, String text, int bookId, int chapter) {
        this.id = id;
        this.number = number;
        // The text argument is stored in lang1.
        this.lang1 = text;
        this.bookId = bookId;
        this.chapter = chapter;
    }

    public int getNumber() {
        return number;
    }

    public String getLang1() {
        return lang1;
    }

    public static Uri getContentUri() {
        return Uri.withAppendedPath(BibleProvider.CONTENT_URI, "verses");
    }

    public static Uri getContentUri(int verseId) {
        return Uri.withAppendedPath(getContentUri(), String.valueOf(verseId));
    }

    public static Uri getContentUri(int bookId, int chapter) {
        // For book 5, chapter 3 this appends chapters/3/verses to the book's Uri. The verse-level
        // form then appends the verse number, for example 12.
        return Uri.withAppendedPath(Book.getContentUri(bookId), "chapters/" + chapter + "/verses");
    }

    public static Uri getContentUri(int bookId, int chapter, int verse) {
        return Uri.withAppendedPath(getContentUri(bookId, chapter), String.valueOf(verse));
    }

    public static String getWhereClause(int verseId) {
        // Matches the row id, not the verse number within a chapter.
        return "id = " + verseId;
    }

    public static String getWhereClause(int bookId, int chapter) {
        return "BookID = " + bookId + " AND Chapter = " + chapter;
    }

    public static String getWhereClause(int bookId, int chapter, int verse) {
        // Book 5, chapter 3, verse 12 gives BookID = 5 AND Chapter = 3 AND Verse = 12.
        return getWhereClause(bookId, chapter) + " AND Verse = " + verse;
    }
}
