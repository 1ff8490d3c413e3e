/*
 * Exposes the Bible database to other components as a content provider. A static UriMatcher turns
 * each URI path into an integer code, and query, update and getType switch on that code. Reads go
 * through SQLiteQueryBuilder, either against a fixed table (Testaments, Books, footnotes,
 * BibleVersions) or, for verse and chapter-count paths, against a table named by the caller's
 * first selection argument. The helper created in onCreate is shared by every later call. insert
 * and delete accept nothing and report no change.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class BibleProvider extends ContentProvider {

    /**
     * The authority in this base URI must stay identical to the authority string registered for
     * every path in the matcher below, or no URI will match.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.obsavan.smartbible.bibleprovider");

    /**
     * Maps paths to the integer codes used by the switch statements in getType, query and update;
     * codes 12, 13, 14 and 15 are literal paths with no numeric segment.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Created once in onCreate and reused by every query and update; nothing here closes the
     * databases it opens.
     */
    private BibleDatabaseHelper databaseHelper;

    // prepare the URI Matcher
    static {
        // NO_MATCH makes match() return -1 for any unregistered path, which falls through to the
        // default branch of each switch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "testaments",
                1);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "testaments/#",
                2);


        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books",
                3);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#",
                4);

        // "#" matches a numeric path segment only, so "books/12/chapters" maps to 5, while
        // "books/abc/chapters" matches nothing.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters",
                5);

        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters/#",
                6);

        // Because "#" matches digits only, "books/5/chapters/count" cannot match code 6 and
        // resolves here to 7.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters/count",
                7);

        // Code 15 is registered out of numeric order; the codes only need to be unique per
        // meaning, not sorted.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "book/chapter/footnote",
                15);

        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters/#/verses",
                8);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters/#/verses/#",
                9);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "books/#/chapters/#/verses/count",
                10);

        // The bare "verses" path shares code 8 with the per-chapter verse list, so both read the
        // version table the same way, and the caller's selection alone decides which rows come
        // back.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "verses",
                8);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "verses/#",
                11);
        // Code 12 has a MIME type in getType but no branch in query, so querying it returns null.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "FileProvider",
                12);
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "versions",
                13);
        // Code 14 is handled only by update; query and getType both give null for it.
        URI_MATCHER.addURI(
                "com.obsavan.smartbible.bibleprovider", "delete_versions",
                14);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always reports 0 rows, whatever the URI.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Codes 7, 10 and 14 have no case here, so they get null just like unmatched URIs.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.smartbible.testament";
            case 2:
                return "vnd.android.cursor.item/vnd.smartbible.testament";

            case 3:
                return "vnd.android.cursor.dir/vnd.smartbible.book";
            case 4:
                return "vnd.android.cursor.item/vnd.smartbible.book";

            case 5:
                return "vnd.android.cursor.dir/vnd.smartbible.chapter";
            case 6:
                return "vnd.android.cursor.item/vnd.smartbible.chapter";

            case 8:
                return "vnd.android.cursor.dir/vnd.smartbible.verse";
            case 9:
            case 11:
                return "vnd.android.cursor.item/vnd.smartbible.verse";

            case 12:
                return "vnd.android.item/vnd.smartbible.image";

            case 13:
                return "vnd.android.item/vnd.smartbible.versions";

            case 15:
                return "vnd.android.item/vnd.smartbible.footnotes";

            default:
                return null; //URI_MATCHER.match(uri) returns -1 for don't know.
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Inserts nothing and returns null for every URI.
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database is opened only when its file already exists, so the provider's startup does
        // not create the file itself; any open failure is swallowed and the provider still reports
        // that it loaded.
        databaseHelper = new BibleDatabaseHelper(getContext());
         if (databaseHelper.mainDatabaseExists()) {
             try {
                 databaseHelper.getWritableDatabase();
             } catch (Exception ex) {}
         }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb;

        // Used as the version table name when the caller passes no selection arguments.
        String selectedVersion = "NIV";
        Cursor cursor = null;

        // Only the first element is read, and it becomes a table name rather than a bound value; a
        // non-null but empty array throws ArrayIndexOutOfBoundsException here.
        if (selectionArgs != null) selectedVersion = selectionArgs[0];

        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables("Testaments");
                // Selection arguments are passed as null, so the caller's selection string must
                // hold its values inline and must not use ? placeholders.
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            case 3:
            case 4:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables("Books");
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            // Both chapter paths, 5 and 6, read the footnotes table; the chapter number in the URI
            // is not used, only the caller's selection.
            case 5: {
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables("footnotes");
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            }


            case 6: {
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables("footnotes");
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            }
            case 15: {
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                SQLiteDatabase dbQuery = databaseHelper.getReadableDatabase();
                queryBuilder.setTables("footnotes");
                cursor = queryBuilder.query(dbQuery, projection, selection, null, null, null, sortOrder);
                break;
            }
            case 7:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                // The count path builds the same query as the verse paths against the quoted
                // version table; nothing in this branch counts rows itself.
                qb.setTables(quoteIdentifier(selectedVersion));
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            case 8:
            case 9:
            case 10:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                // For codes 8, 9 and 10 the book, chapter and verse numbers in the URI are
                // ignored; the rows returned depend only on the selection string.
                qb.setTables(quoteIdentifier(selectedVersion));
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;

            case 11:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables(quoteIdentifier(selectedVersion));
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            case 13:
                qb = new SQLiteQueryBuilder();
                db = databaseHelper.getReadableDatabase();
                qb.setTables("BibleVersions");
                cursor = qb.query(db, projection, selection, null, null, null,
                        sortOrder);
                break;
            // Codes 12 and 14, and any unmatched URI, return null before setNotificationUri, which
            // would otherwise be called on a null cursor.
            default:
                return null;
        }
        // Registering the request URI lets update's notifyChange on the same URI tell observers of
        // this cursor to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    private static String quoteIdentifier(String name) {
        // Same quoting as in the helper's removeVersion, so a short code names the same table in
        // both places; String.valueOf turns a null name into "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Takes a uri, values, the selection the table uses as a match, and selection arguments.
     *
     * @return Number of rows affected.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues,
                      String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db;
        switch (URI_MATCHER.match(uri)) {
            case 13:
                // The writable database stays open after the update, since the helper is shared
                // for the provider's lifetime.
                db = databaseHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    // The caller's selection and selectionArgs go straight to SQLite here, so
                    // unlike query, placeholders in the selection are bound.
                    count = db.update("BibleVersions",
                            contentValues,
                            selection, selectionArgs);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    // Any exception skips setTransactionSuccessful, so endTransaction rolls the
                    // update back and count stays 0.
                    android.util.Log.e("Error", ex.getMessage());
                } finally {
                    db.endTransaction();
                }
                break;
            case 14:
                db = databaseHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    // Updates ids 1 through 31102 one statement at a time inside a single
                    // transaction, adding each statement's row count; a failure at any id rolls
                    // back every update already made in the loop.
                    for (int i = 1; i < 31103; i++) {
                        count += db.update("BibleVersions",
                                contentValues,
                                "id= " + i, selectionArgs);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    android.util.Log.e("Error", ex.getMessage());
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                // no support for updating rows
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are told only when at least one row changed, and only those registered on this
        // exact URI.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
}
