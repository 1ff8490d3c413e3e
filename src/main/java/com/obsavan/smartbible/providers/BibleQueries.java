/*
 * Static wrappers that run ContentResolver queries against the Bible provider and turn the rows
 * into Book and Verse model objects or plain lists. Each verse query passes the version short code
 * as its only selection argument, and the provider uses that to pick the version table; the rows
 * themselves are filtered by the where clause that Verse builds or the caller supplies. Methods
 * returning a single object keep the last row read, and methods returning a list always return a
 * non-null list. Errors are logged and swallowed, and cursors are closed in finally blocks.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.obsavan.smartbible.model.Book;
import com.obsavan.smartbible.model.Verse;

import java.util.ArrayList;
import java.util.List;

public class BibleQueries {

    /**
     * Returns the Book built from the last matching row, or null when no row matches or the query
     * fails.
     */
    public static Book getBook(ContentResolver contentResolver, int bookId) {
        Cursor cursorBook = null;
        Book book = null;

        try {
            // No selection arguments are passed, so the where clause from Book must carry its
            // values inline.
            cursorBook =
                    contentResolver.query(Book.getContentUri(bookId),
                            new String[]{"id", "Book", "chapters"},
                            Book.getWhereClause(bookId), null, "id");

            // Each row overwrites book, so with several matches the last one wins; a null cursor
            // throws here, and the catch below turns that into a null result.
            while (cursorBook.moveToNext()) {
                book = new Book(
                        cursorBook.getInt(cursorBook.getColumnIndex("id")),
                        cursorBook.getString(cursorBook.getColumnIndex("Book")),
                        cursorBook.getInt(cursorBook.getColumnIndex("chapters")));
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            // The cursor is closed even after an exception, and a failure while closing is only
            // logged, so the method still returns.
            if (cursorBook != null) {
                try {
                    cursorBook.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return book;
    }

    /**
     * Looks up one verse by book, chapter and verse number in the table of the version named by
     * shortCode, returning null when nothing matches.
     */
    public static Verse getVerse(ContentResolver contentResolver, int bookId, int chapter, int verseNumber, String shortCode) {
        Cursor cursorVerse = null;
        Verse verse = null;

        try {
            // shortCode is the only selection argument: the provider reads the verse from that
            // version's table.
            cursorVerse =
                    contentResolver.query(
                            Verse.getContentUri(bookId, chapter, verseNumber),
                            new String[]{"id", "Verse", "verseText", "BookID", "Chapter"},
                            Verse.getWhereClause(bookId, chapter, verseNumber),
                            new String[]{shortCode},
                            "BookID ASC, Chapter ASC, Verse ASC");

            // As in getBook, the last row read wins, and an empty or failed query leaves verse
            // null.
            while (cursorVerse.moveToNext()) {
                verse = new Verse(
                        cursorVerse.getInt(cursorVerse.getColumnIndex("id")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("Verse")),
                        cursorVerse.getString(cursorVerse.getColumnIndex("verseText")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("BookID")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("Chapter")));
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorVerse != null) {
                try {
                    cursorVerse.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return verse;
    }

    /**
     * Looks up one verse by its row key instead of book, chapter and verse, and reads it from the
     * version table named by shortCode.
     */
    public static Verse getVerseByKey(ContentResolver contentResolver, int verseId, String shortCode) {
        Cursor cursorVerse = null;
        Verse verse = null;

        try {
            cursorVerse =
                    contentResolver.query(
                            Verse.getContentUri(verseId),
                            new String[]{"id", "Verse", "verseText", "BookID", "Chapter"},
                            Verse.getWhereClause(verseId),
                            new String[]{shortCode},
                            "BookID ASC, Chapter ASC, Verse ASC");

            // With a unique key at most one row is expected; if several come back, the last one is
            // kept.
            while (cursorVerse.moveToNext()) {
                verse = new Verse(
                        cursorVerse.getInt(cursorVerse.getColumnIndex("id")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("Verse")),
                        cursorVerse.getString(cursorVerse.getColumnIndex("verseText")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("BookID")),
                        cursorVerse.getInt(cursorVerse.getColumnIndex("Chapter")));
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorVerse != null) {
                try {
                    cursorVerse.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return verse;
    }


    /**
     * Lists every book in the order queryBooks sorts them, by id.
     */
    public static List<Book> getBooks(ContentResolver contentResolver) {
        List<Book> books = new ArrayList<>();
        Cursor cursorBooks = null;

        try {
            cursorBooks = queryBooks(contentResolver);

            // Rows are appended in cursor order; an exception partway through leaves the books
            // already added, so the list can be partial rather than empty.
            while (cursorBooks.moveToNext()) {
                books.add(
                        new Book(
                                cursorBooks.getInt(cursorBooks.getColumnIndex("id")),
                                cursorBooks.getString(cursorBooks.getColumnIndex("Book")),
                                cursorBooks.getInt(cursorBooks.getColumnIndex("chapters"))
                        )
                );
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorBooks != null) {
                try {
                    cursorBooks.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return books;
    }

    /**
     * Collects one chapter's verses from the chosen version, sorted by book, chapter and verse.
     */
    public static List<Verse> getVerses(ContentResolver contentResolver, int bookId, int chapter, String shortCode) {
        List<Verse> verses = new ArrayList<>();
        Cursor cursorVerses = null;

        try {
            // If the query returns null, moveToNext throws and the catch leaves an empty list.
            cursorVerses = queryVerses(contentResolver, bookId, chapter, shortCode);

            while (cursorVerses.moveToNext()) {
                verses.add(
                        new Verse(
                                cursorVerses.getInt(cursorVerses.getColumnIndex("id")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("Verse")),
                                cursorVerses.getString(cursorVerses.getColumnIndex("verseText")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("BookID")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("Chapter"))
                        )
                );
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorVerses != null) {
                try {
                    cursorVerses.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return verses;
    }

    /**
     * Returns the provider's cursor as is, so the caller must close it, and it may be null when
     * the provider returns nothing.
     */
    public static Cursor queryVerses(ContentResolver contentResolver, int bookId, int chapter, String shortCode) {
        return contentResolver.query(
                Verse.getContentUri(bookId, chapter),
                new String[]{"id", "Verse", "verseText", "BookID", "Chapter"},
                Verse.getWhereClause(bookId, chapter),
                new String[]{shortCode},
                "BookID ASC, Chapter ASC, Verse ASC");
    }

    /**
     * Runs a caller-built where clause against one version and collects all matching verses.
     */
    public static List<Verse> getVersesWhere(ContentResolver contentResolver, String whereClause, String shortCode) {
        List<Verse> verses = new ArrayList<>();
        Cursor cursorVerses = null;

        try {
            // The provider passes null bind arguments, so whereClause must carry its values
            // inline; a ? placeholder in it would be left unbound.
            cursorVerses = queryVersesWhere(contentResolver, whereClause, shortCode);

            while (cursorVerses.moveToNext()) {
                verses.add(
                        new Verse(
                                cursorVerses.getInt(cursorVerses.getColumnIndex("id")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("Verse")),
                                cursorVerses.getString(cursorVerses.getColumnIndex("verseText")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("BookID")),
                                cursorVerses.getInt(cursorVerses.getColumnIndex("Chapter"))
                        )
                );
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorVerses != null) {
                try {
                    cursorVerses.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return verses;
    }

    /**
     * Queries the general verse URI with an arbitrary where clause, sorted by book, chapter and
     * verse; the caller owns and must close the cursor.
     */
    public static Cursor queryVersesWhere(ContentResolver contentResolver, String whereClause, String shortCode) {
        return contentResolver.query(
                Verse.getContentUri(),
                new String[]{"id", "Verse", "verseText", "BookID", "Chapter"},
                whereClause,
                new String[]{shortCode},
                "BookID ASC, Chapter ASC, Verse ASC");
    }

    /**
     * Returns only the book names, in id order, reusing the same query as getBooks.
     */
    public static List<String> getBookNames(ContentResolver contentResolver) {
        List<String> bookNames = new ArrayList<>();
        Cursor cursorBooks = null;

        try {
            cursorBooks = queryBooks(contentResolver);

            while (cursorBooks.moveToNext()) {
                // Only the Book column is read; id and chapters are fetched but left unused here.
                bookNames.add(cursorBooks.getString(cursorBooks.getColumnIndex("Book")));
            }
        } catch (Exception ex) {
            Log.e(" Custom Library", ex.getMessage(), ex);
        } finally {
            if (cursorBooks != null) {
                try {
                    cursorBooks.close();
                } catch (Exception ex) {
                    Log.e(" Custom Library", ex.getMessage(), ex);
                }
            }
        }
        return bookNames;
    }

    /**
     * A null selection returns every row from Book.CONTENT_URI, sorted by id, and the cursor is
     * closed by the calling method.
     */
    private static Cursor queryBooks(ContentResolver contentResolver) {
        return contentResolver.query(
                Book.CONTENT_URI,
                new String[]{"id", "Book", "chapters"},
                null,
                null,
                "id");
    }
}
