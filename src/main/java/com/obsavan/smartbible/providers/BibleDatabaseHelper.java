/*
 * Keeps one SQLite file open through SQLiteOpenHelper and serves version lists and chapter
 * footnotes from it. It also turns version short codes into "<code>.db" file paths so those files
 * can be found or deleted. The BibleVersions table is the shared state here: removeVersion and
 * activateVersion write its state column as 0 or 1, and getVersions and getActiveShortCodes read
 * it back. Every method that opens a database handle closes it again before returning, so no
 * connection is held between calls.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavan.smartbible.model.Version;

import java.util.ArrayList;
import java.util.List;

public class BibleDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade once on the next open, and
     * onUpgrade here just reruns onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String MAIN_DATABASE_NAME = "SmartBibleNiv.db";
    private final Context context;
    private final int mode;

    public BibleDatabaseHelper(Context context) {
        super(context, MAIN_DATABASE_NAME, null, DATABASE_VERSION);
        mode = Context.MODE_PRIVATE;
        this.context = context;
    }

    /**
     * The short code is first turned into its absolute "<code>.db" path, so a code "ABC" checks
     * for a file named ABC.db in the app's database directory.
     */
    private boolean databaseExists(String databaseName) {
        return context.getDatabasePath(getDatabaseFilePath(databaseName)).exists();
    }

    public String getMainDatabasePath() {
        return context.getDatabasePath(MAIN_DATABASE_NAME).getAbsolutePath();
    }


    // Returns the footnotes of one chapter, or a default text when there are none.
    public String getFootnote(int book, int chapter, String selectedVersion) {
        // This default survives when no row matches and also when the query throws, because the
        // catch below is empty.
        String fnotes = "This Chapter has no Notes";
        SQLiteDatabase db = this.getReadableDatabase();
        // Book and chapter are ints concatenated straight into the SQL, while the version string
        // is bound through the ? placeholder.
        String selectQuery = "SELECT  fnotes FROM  footnotes" + " WHERE bookid=" + book + " AND chapid=" + chapter + " AND version=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{selectedVersion});
            // When several rows match, each pass overwrites fnotes, so the text of the last row
            // returned wins.
            if (cursor.moveToFirst()) {
                do {
                    fnotes = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
        }
        db.close();
        return fnotes;
    }

    public String getDatabaseFilePath(String shortCode) {
        return context.getDatabasePath(shortCode + ".db").getAbsolutePath();
    }

    public String getDatabaseDirectory() {
        return context.getDatabasePath(MAIN_DATABASE_NAME).getParent();
    }

    public void deleteDatabase(String version) {
        try {
            if (databaseExists(version)) {
                // The name passed on is the bare short code plus ".db", the same name
                // getDatabaseFilePath builds; any failure is silently ignored.
                context.deleteDatabase(version + ".db");
            }
        } catch (Exception ex) {
        }
    }

    public void deleteMainDatabase() {
        if (mainDatabaseExists()) {
            context.deleteDatabase(MAIN_DATABASE_NAME);
        }
    }


    public void removeVersion(String shortcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping table
        db.beginTransaction();
        // The version's table is named by the short code itself, wrapped in double quotes with
        // embedded quotes doubled, so a code a"b becomes "a""b" and cannot end the identifier
        // early.
        db.execSQL("DROP TABLE IF EXISTS \"" + String.valueOf(shortcode).replace("\"", "\"\"") + "\"");
        // Setting the version's state to 0 in the main version table
        try {
            ContentValues values = new ContentValues();
            values.put("state", 0);
            // Only rows whose ShortCode equals the argument change; if none match, the transaction
            // still commits with zero rows updated.
            db.update("BibleVersions", values, "ShortCode=?", new String[]{shortcode});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            //Error in between database transaction
        } finally {
            db.endTransaction();
            // VACUUM runs only after endTransaction because SQLite rejects VACUUM inside an open
            // transaction; it rewrites the file to reclaim the space freed by the dropped table.
            db.execSQL("VACUUM");
            db.close();
        }
    }

    public void activateVersion(String shortcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("state", 1);
            // Only the flag changes here; unlike removeVersion, no table is touched or created.
            db.update("BibleVersions", values, "ShortCode=?", new String[]{shortcode});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            //Error in between database transaction
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public boolean mainDatabaseExists() {
        // getMainDatabasePath already yields an absolute path, and the result only tests whether
        // that file exists.
        return context.getDatabasePath(getMainDatabasePath()).exists();
    }

    public List<Version> getVersions() {
        List<Version> versionList;
        // Select All Query
        String selectQuery = "SELECT  * FROM  BibleVersions ORDER BY state ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        versionList = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Version version = new Version();
                // Columns are read by position 0 to 4, so this depends on BibleVersions keeping
                // the order key, short code, title, description, state.
                version.setKey(cursor.getInt(0));
                version.setVersion_short_code(cursor.getString(1));
                version.setVersion_title(cursor.getString(2));
                version.setVersion_description(cursor.getString(3));
                // pack receives true exactly when the state column is 0.
                version.pack(cursor.getInt(4) == 0);
                versionList.add(version);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return versionList;
    }

    public List<String> getActiveShortCodes() {
        List<String> shortcodes;
        // Only rows whose state is exactly 1 are returned; any other value is excluded.
        String selectQuery = "SELECT  ShortCode FROM  BibleVersions WHERE state=1";
        SQLiteDatabase db = this.getReadableDatabase();
        shortcodes = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                shortcodes.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return shortcodes;
    }

    //Main Database schema
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created only when no file exists at the main path; if the file is already
        // there, nothing runs and its existing schema is left alone.
        if (!mainDatabaseExists()) {

            // Books names Testaments in a foreign key before that table exists; SQLite accepts
            // this because foreign keys are resolved when they are used, not when they are
            // declared.
            db.execSQL("CREATE TABLE Books ( id INTEGER PRIMARY KEY, Book VARCHAR(50), TestamentID INTEGER, FOREIGN KEY(TestamentID) REFERENCES Testaments(id) )"
            );


            db.execSQL("CREATE TABLE Testaments ( id INTEGER PRIMARY KEY, Testament VARCHAR(15) )"
            );

            db.execSQL("CREATE TABLE Verses ( id INTEGER PRIMARY KEY, BookID INTEGER, Chapter INTEGER, Verse INTEGER, VerseText TEXT, FOREIGN KEY(BookID) REFERENCES Books(id) )"
            );

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is dropped before onCreate runs, so an upgrade can only add these tables, and
        // only under the same file-existence check.
        onCreate(db);
    }

}
