/*
 * Stores notes in a local SQLite table and copies them to and from a Firebase Realtime Database,
 * using the dateCreated string as the key for every local lookup, update and delete. The uniquekey
 * column holds the remote child key and syncstate records whether a row has been pushed.
 * insertNote, updateNote and appendNoteBody rewrite body markup, and the last two mark the row
 * NotSynchronized. The push methods read rows not marked Synchronized, write each full note to a
 * remote node under its key, then store the key and Synchronized through updateUniqueKey. The pull
 * methods read the local keys and dates first, then insert remote notes that match neither. Most
 * methods open and close the database themselves and drop exceptions, so failures are not reported
 * to callers.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obsavan.smartbible.model.Note;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The SQL in onCreate spells the table and column names out literally, so a rename here must
     * also be made there.
     */
    private static final String TABLE_NOTES = "NewSmartNotes";
    private static final String KEY_ID = "id";
    private static final String KEY_NOTE_TITLE = "noteTitle";
    private static final String KEY_NOTE_BODY = "noteBody";
    private static final String KEY_DATE_CREATED = "dateCreated";
    private static final String KEY_DATE_MODIFIED = "lastModified";
    private static final String KEY_NOTE_PREACHER = "preacher";
    private static final String KEY_NOTE_LOCATION = "theLocation";
    private static final String KEY_NOTE_COLOR = "noteColor";
    private static final String UNIQUE_KEY = "uniquekey";
    private static final String SYNC_STATE = "syncstate";

    /**
     * Used for the "State" shared preferences and to locate the legacy database file.
     */
    private final Context context;
    /**
     * When true, getUnsyncedNotes returns every row, so the next push rewrites all notes remotely.
     * Only enableSyncedNotes sets it, and nothing in this class clears it again.
     */
    private boolean includeSyncedNotes = false;



    public NotesDatabaseHelper(Context context) {
        // The file is "NewSmartBNotes" at schema version 4; opening a file with a lower stored
        // version runs onUpgrade.
        super(context, "NewSmartBNotes", null, 4);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertNote leaves it out.
        // dateCreated has no unique constraint even though every lookup uses it: with duplicate
        // dates getNote reads only the first match, while update and delete touch all of them.
        db.execSQL(
                "CREATE TABLE NewSmartNotes"
                + "(id INTEGER PRIMARY KEY,"
                + "noteTitle VARCHAR,"
                + "noteBody VARCHAR,"
                + "dateCreated VARCHAR,"
                + "lastModified VARCHAR,"
                + "preacher VARCHAR,"
                + "theLocation VARCHAR,"
                + "noteColor VARCHAR,"
                + "uniquekey VARCHAR,"
                + "syncstate VARCHAR)");
        // The index serves the per-date lookups that nearly every method runs.
        db.execSQL("CREATE INDEX  IF NOT EXISTS date_created ON NewSmartNotes (dateCreated);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade only adds the index, and IF NOT EXISTS makes repeating it harmless, so rows
        // and columns from earlier versions are kept as they are.
        sqLiteDatabase.execSQL("CREATE INDEX  IF NOT EXISTS date_created ON NewSmartNotes (dateCreated);");
    }

    /**
     * Always returns a Note. When no row matches, moveToFirst fails, getInt throws, the catch
     * drops the error, and the caller gets a default-constructed Note. The database is closed at
     * the end, so loops that call this reopen it on each pass.
     */
    public Note getNote(String dateCreated) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_NOTES,
                new String[]{KEY_ID, KEY_NOTE_TITLE, KEY_NOTE_BODY, KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_NOTE_PREACHER, KEY_NOTE_LOCATION, KEY_NOTE_COLOR, UNIQUE_KEY, SYNC_STATE}, KEY_DATE_CREATED + "=?",
                new String[]{dateCreated}, null, null, null, null);

        Note note = new Note();

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                // Cursor indexes follow the order of the projection array above.
                note.setNoteId(cursor.getInt(0));
                note.setNoteTitle(cursor.getString(1));
                note.setNoteBody(cursor.getString(2));
                note.setDateCreated(cursor.getString(3));
                note.setDateModified(cursor.getString(4));
                note.setNotePreacher(cursor.getString(5));
                note.setNoteLocation(cursor.getString(6));
                note.setNoteColor(cursor.getString(7));
                note.setUniQueKEy(cursor.getString(8));
                note.setSyncState(cursor.getString(9));

            } catch (Exception ignored) {
            } finally {
                cursor.close();
            }
        }

        db.close();
        return note;
    }


    /**
     * Rewrites every stored body so raw line breaks become <br/>. Each row is read by date and
     * written back through updateNote, which also converts curly quotes and marks the row
     * NotSynchronized, so the next push sends every note again.
     */
    public void normalizeNoteBodies() {
        List<String> dates = getDateCreatedList();
        for (String date: dates) {
            Note note = getNote(date);
            String body = note.getNoteBody();
            // \n is replaced before \r, so "a\r\nb" becomes "a\r<br/>b" and then "a<br/><br/>b": a
            // CRLF pair yields two breaks.
            body = body.replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");
            note.setNoteBody(body);
            updateNote(note, date);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void insertNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        // If the insert throws, the transaction rolls back without setTransactionSuccessful, and
        // the catch hides the failure from the caller.
        db.beginTransaction();

        try {
            // A note with no body, as a legacy row may have, is stored with an empty one.
            String body = note.getNoteBody() == null ? "" : note.getNoteBody();
            // Stored bodies hold markup, not raw text: line breaks become <br/>, curly double
            // quotes become &#34; and curly single quotes become &#39;. For example, “Amen” is
            // stored as &#34;Amen&#34;.
            body = body.replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");
            body = body.replaceAll("”", "&#34;").replaceAll("“", "&#34;");
            body = body.replaceAll("’", "&#39;").replaceAll("‘", "&#39;");


            // id is not put, so every insert gets a fresh row id, and any id carried by a legacy
            // or remote note is dropped.
            ContentValues values = new ContentValues();
            values.put(KEY_NOTE_TITLE, note.getNoteTitle());
            values.put(KEY_NOTE_PREACHER, note.getNotePreacher());
            values.put(KEY_NOTE_BODY, body);
            values.put(KEY_NOTE_LOCATION, note.getNoteLocation());
            values.put(KEY_DATE_CREATED, note.getDateCreated());
            values.put(KEY_DATE_MODIFIED, note.getDateModified());

            values.put(KEY_NOTE_COLOR, note.getNoteColor());
            values.put(UNIQUE_KEY, note.getUniQueKEy());
            // The sync state is stored as given. Notes pulled from the remote side carry
            // Synchronized, because the push methods set it before uploading, so they are not
            // pushed back.
            values.put(SYNC_STATE, note.getSyncState());


            db.insert(TABLE_NOTES, null, values);

            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * The row is found by the dateCreated argument, not by the note's own date, so passing the old
     * date while the note holds a new one moves the row to that new date. Unlike insertNote, this
     * only converts quotes and leaves line breaks as they are. The sync state is forced to
     * NotSynchronized whatever the note holds.
     */
    public void updateNote(Note note, String dateCreated) {
        SQLiteDatabase db = this.getWritableDatabase();

        String body = note.getNoteBody();
        body = body.replaceAll("”", "&#34;").replaceAll("“", "&#34;");
        body = body.replaceAll("’", "&#39;").replaceAll("‘", "&#39;");

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTE_TITLE, note.getNoteTitle());
            values.put(KEY_NOTE_PREACHER, note.getNotePreacher());
            values.put(KEY_NOTE_BODY, body);
            values.put(KEY_NOTE_LOCATION, note.getNoteLocation());
            values.put(KEY_DATE_CREATED, note.getDateCreated());
            values.put(KEY_DATE_MODIFIED, note.getDateModified());
            values.put(KEY_NOTE_COLOR, note.getNoteColor());
            values.put(UNIQUE_KEY, note.getUniQueKEy());
            values.put(SYNC_STATE, "NotSynchronized");

            // When no row has that date, nothing is changed and nothing is inserted.
            db.update(TABLE_NOTES, values, KEY_DATE_CREATED + "=?", new String[]{dateCreated});
            db.setTransactionSuccessful();

        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Storing the key also marks the row Synchronized. The push methods call this after the
     * remote write.
     */
    private void updateUniqueKey(String dateCreated, String uniqueKey) {
        // Writes only the key and state columns and leaves the rest of the row as it is.
        SQLiteDatabase db = this.getWritableDatabase();


        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put(UNIQUE_KEY, uniqueKey);
        values.put(SYNC_STATE, "Synchronized");

        try {
            db.update(TABLE_NOTES, values, KEY_DATE_CREATED + "=?", new String[]{dateCreated});
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Reads the current body, appends text, and converts quotes across the whole result. The
     * appended text gets no line-break conversion.
     */
    public void appendNoteBody(String text, String dateCreated) {
        // getNoteBody below obtains the same cached database from this helper and does not close
        // it, so this handle is still open for the update.
        SQLiteDatabase db = this.getWritableDatabase();

        // When no row matches, this returns "", and the update below then affects no rows.
        String body = getNoteBody(dateCreated);
        body = body + text;
        body = body.replaceAll("”", "&#34;").replaceAll("“", "&#34;");
        body = body.replaceAll("’", "&#39;").replaceAll("‘", "&#39;");

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTE_BODY, body);
        values.put(SYNC_STATE, "NotSynchronized");
        try {

            db.update(TABLE_NOTES, values, KEY_DATE_CREATED + "=?", new String[]{dateCreated});
            db.setTransactionSuccessful();

        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }


    /**
     * Returns "" when no row matches, because getString throws on the empty cursor and the catch
     * keeps the initial value. The database is left open, which appendNoteBody relies on.
     */
    private String getNoteBody(String dateCreated) {
        String body = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOTES, new String[]{KEY_NOTE_BODY}, KEY_DATE_CREATED + "=?",
                new String[]{dateCreated}, null, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                body = cursor.getString(0);

            } catch (Exception ignored) {
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return body;
    }

    /**
     * Returns "" when no row matches and null when the row exists but has never been pushed.
     * deleteNote tells these two cases apart.
     */
    private String getUniqueKey(String dateCreated) {
        String uniqueKey = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOTES, new String[]{UNIQUE_KEY}, KEY_DATE_CREATED + "=?",
                new String[]{dateCreated}, null, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                uniqueKey = cursor.getString(0);
            } catch (Exception ignored) {
            } finally {
                cursor.close();
            }
        }
        return uniqueKey;
    }

    /**
     * Rows without a key are skipped, so the list holds only notes that already have a remote
     * child. The database is left open.
     */
    private List<String> getUniqueKeys() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> uniqueKeys = new ArrayList<>();

        String selectQuery = "SELECT " + UNIQUE_KEY + " FROM " + TABLE_NOTES;


        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null) {
                    uniqueKeys.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return uniqueKeys;
    }

    /**
     * Closes the database on return, so any open handle a caller holds from this helper is closed
     * too.
     */
    public List<String> getDateCreatedList() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<String> dates = new ArrayList<>();

        String selectQuery = "SELECT " + KEY_DATE_CREATED + " FROM " + TABLE_NOTES;


        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null) {
                    dates.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dates;
    }

    /**
     * Only dateCreated and uniquekey are filled in, and the push methods reload each full row with
     * getNote. An exception during the read ends it with the notes gathered so far.
     */
    private List<Note> getUnsyncedNotes() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<Note> notes = new ArrayList<>();

        String selectQuery;
        if (includeSyncedNotes) {
            selectQuery = "SELECT " + KEY_DATE_CREATED + "," + UNIQUE_KEY + "  FROM " + TABLE_NOTES;
        } else {
            // SQL compares NULL with != as NULL, not true, so rows whose syncstate is NULL, such
            // as migrated legacy rows, appear here only when includeSyncedNotes is set.
            selectQuery = "SELECT " + KEY_DATE_CREATED + "," + UNIQUE_KEY + "  FROM " + TABLE_NOTES + " WHERE " + SYNC_STATE + " !='Synchronized'";
        }


        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {

                    Note note = new Note();
                    note.setDateCreated(cursor.getString(0));
                    note.setUniQueKEy(cursor.getString(1));

                    notes.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return notes;
    }

    /**
     * Builds shortened notes for a list view and leaves the stored rows untouched. Any exception,
     * such as a row with a null title, ends the loop; the outer catch prints it and the notes read
     * so far are returned.
     */
    public List<Note> getNotePreviews() {
        List<Note> notes = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query(TABLE_NOTES,
                    new String[]{KEY_ID, KEY_NOTE_TITLE, KEY_NOTE_BODY, KEY_DATE_CREATED, KEY_NOTE_LOCATION, KEY_NOTE_PREACHER}, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {

                do {

                    Note note = new Note();
                    note.setNoteId(cursor.getInt(0));
                    String title = cursor.getString(1);
                    // Markup is stripped before the length check. For example, a 30-character
                    // title keeps its first 25 characters and gets "...." appended.
                    title = title.replace("<b>", "").replace("<br/>", "\n").replace("<p>", "\n");
                    if (title.length() > 25) {
                        title = title.substring(0, 25) + "....";
                    }
                    note.setNoteTitle(title);

                    String noteDescription = cursor.getString(2);
                    // Bodies of 100 characters or fewer keep their markup. Longer ones are cut to
                    // 100 characters first and only then stripped, so the preview can be shorter
                    // than 100 characters.
                    if (noteDescription.length() > 100) {
                        noteDescription = noteDescription.substring(0, 100);
                        noteDescription = noteDescription.replace("<b>", "").replace("<br/>", "\n").replace("<p>", "\n");

                    }
                    note.setNoteBody(noteDescription);
                    note.setDateCreated(cursor.getString(3));
                    // The projection lists location before preacher, so preacher is index 5 and
                    // location is index 4.
                    note.setNotePreacher(cursor.getString(5));
                    note.setNoteLocation(cursor.getString(4));


                    notes.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return notes;
    }

    /**
     * Selects every row only to read the cursor's row count.
     */
    public int getNoteCount() {
        int count;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_NOTES;
        Cursor cursor = db.rawQuery(countQuery, null);

        count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * When the row has a key and a user is signed in, the remote copy is removed first; the local
     * row is deleted afterwards in every case. The "Migrated" preference picks the remote path.
     * "false", which is also the default when unset, uses the node named by the phone number; any
     * other value uses NewStructure/<uid>/Notes, where pushUnsyncedNotes writes. removeValue only
     * starts an asynchronous write, and errors from the remote part are printed and do not stop
     * the local delete.
     */
    public void deleteNote(String dateCreated) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        SharedPreferences dataSave = context.getSharedPreferences("State", Context.MODE_PRIVATE);
        String migrated = dataSave.getString("Migrated", "false");
        try {
            String uniqueKey = getUniqueKey(dateCreated);
            // If the row exists but has no key, getUniqueKey returns null, equals throws, and the
            // catch sends control on to the local delete.
            if (!(uniqueKey.equals("")) && mAuth.getCurrentUser() != null) {
                if (migrated.equals("false")) {
                    FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                    if (mAuth.getCurrentUser().getPhoneNumber() != null) {
                        DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference(mAuth.getCurrentUser().getPhoneNumber()).child("Notes");
                        if(getUniqueKey(dateCreated) != null) {
                            mDatabaseReference.child(uniqueKey).removeValue();
                        }
                    }
                } else {
                    FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                    if (mAuth.getCurrentUser().getEmail() != null) {
                        DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference("NewStructure").child(mAuth.getCurrentUser().getUid()).child("Notes");
                        if (!(uniqueKey.equals("")))
                            mDatabaseReference.child(uniqueKey).removeValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SQLiteDatabase db = this.getWritableDatabase();


        db.beginTransaction();

        try {
            // The delete is committed only when at least one row matched; with zero rows the
            // transaction ends with nothing to roll back.
            int affectedRows = db.delete(TABLE_NOTES, KEY_DATE_CREATED + "=?", new String[]{dateCreated});
            if (affectedRows > 0)
                db.setTransactionSuccessful();

        } catch (Exception ignored) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private String getLegacyDatabasePath() {
        // The pre-migration database file, "SmartBNotes", in the app's database directory.
        return context.getDatabasePath("SmartBNotes").getAbsolutePath();
    }


    private boolean legacyDatabaseExists() {
        String legacyPath = getLegacyDatabasePath();
        File legacyFile = context.getDatabasePath(legacyPath);
        // The absolute path from getLegacyDatabasePath is passed to getDatabasePath again, and the
        // result is checked for existence.
        return legacyFile.exists();

    }

    private void deleteLegacyDatabase() {
        try {
            if (legacyDatabaseExists()) {
                // Called only by migrateLegacyNotes, after every legacy row has been copied.
                context.deleteDatabase("SmartBNotes");
            }
        } catch (Exception ignored) {

        }
    }

    public void enableSyncedNotes() {
        // Makes the next push upload every row, not just the changed ones.
        this.includeSyncedNotes = true;
    }

    /**
     * Uploads to NewStructure/<uid>/Notes and does nothing when no user is signed in. Each pending
     * note is reloaded in full and marked Synchronized in the copy sent, so a later pull stores it
     * as already synchronized. setValue returns without waiting for the server, and the local row
     * is then updated at once.
     */
    public void pushUnsyncedNotes() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();

        try {
            if (mAuth.getCurrentUser() != null) {

                String userId = mAuth.getCurrentUser().getUid();
                DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference("NewStructure").child(userId).child("Notes");
                List<Note> unsyncedNotes = getUnsyncedNotes();
                for (Note note : unsyncedNotes) {

                    Note updatedNote;
                    String uniqueKey;
                    // A note without a key gets a new child key from push().getKey(), which is
                    // generated on the device and writes nothing. A note with a key overwrites
                    // that same child, so an edited note replaces its remote copy instead of
                    // adding a second one.
                    if (note.getUniQueKEy() == null) {
                        uniqueKey = mDatabaseReference.push().getKey();
                        updatedNote = getNote(note.getDateCreated());
                        updatedNote.setSyncState("Synchronized");
                        updatedNote.setUniQueKEy(uniqueKey);
                    } else {
                        uniqueKey = note.getUniQueKEy();
                        updatedNote = getNote(note.getDateCreated());
                        updatedNote.setSyncState("Synchronized");
                    }
                    mDatabaseReference.child(uniqueKey).setValue(updatedNote);
                    // The row takes its key and the Synchronized state only after the remote write.
                    updateUniqueKey(note.getDateCreated(), uniqueKey);


                }

            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Copies every row of the legacy file into this table through insertNote, so bodies get markup
     * conversion and new ids, then deletes the legacy file. An exception skips the deletion and
     * keeps the legacy file, so a later call starts again from its first row, even if some rows
     * were already inserted.
     */
    public void migrateLegacyNotes() {
        if (legacyDatabaseExists()) {
            String legacy = getLegacyDatabasePath();
            if (!legacy.equals("")) {

                try (SQLiteDatabase legacyDb = SQLiteDatabase.openDatabase(legacy, null, SQLiteDatabase.OPEN_READONLY)) {
                    String selectQuery = "SELECT " + " *" + " FROM " + TABLE_NOTES;
                    Cursor cursor = legacyDb.rawQuery(selectQuery, null);

                    // Columns are read by position, so the legacy table must hold the same first
                    // eight columns in the same order as this one.
                    if (cursor.moveToFirst()) {
                        do {
                            Note note = new Note();
                            note.setNoteId(cursor.getInt(0));
                            note.setNoteTitle(cursor.getString(1));
                            note.setNoteBody(cursor.getString(2));
                            note.setDateCreated(cursor.getString(3));
                            note.setDateModified(cursor.getString(4));
                            note.setNotePreacher(cursor.getString(5));
                            note.setNoteLocation(cursor.getString(6));
                            note.setNoteColor(cursor.getString(7));

                            // Legacy notes have no key and no sync state, so they are stored with
                            // NULL in both columns.
                            insertNote(note);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    legacyDb.close();
                    deleteLegacyDatabase();
                } catch (Exception ignored) {

                }

            }
        }
    }

    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    public void syncUnsyncedNotes(String user) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference(user).child("Notes");
        List<Note> unsyncedNotes = getUnsyncedNotes();
        for (Note note : unsyncedNotes) {
            Note updatedNote;
            String uniqueKey;
            if (note.getUniQueKEy() != null) {
                uniqueKey = note.getUniQueKEy();
                updatedNote = getNote(note.getDateCreated());
                updatedNote.setSyncState("Synchronized");
            } else {
                uniqueKey = mDatabaseReference.push().getKey();
                updatedNote = getNote(note.getDateCreated());
                updatedNote.setSyncState("Synchronized");
                updatedNote.setUniQueKEy(uniqueKey);
            }
            mDatabaseReference.child(uniqueKey).setValue(updatedNote);
            updateUniqueKey(note.getDateCreated(), uniqueKey);
        }
    }

    /**
     * Reads NewStructure/<uid>/Notes once and inserts each remote note whose key is not stored
     * locally and whose date is not already used locally. The key and date lists are taken before
     * the listener is added, so notes inserted by this callback are not checked against one
     * another.
     */
    public void pullRemoteNotesForUser(){
        SharedPreferences dataSave = context.getSharedPreferences("State", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = dataSave.edit();
        // The listener returns immediately and its callback runs later, so the flag is normally
        // already false again while the callback is inserting notes.
        dataEditor.putBoolean("Synchronizing", true);
        dataEditor.apply();
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
            if (mAuth.getCurrentUser() != null) {
                String userId = mAuth.getCurrentUser().getUid();

                DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference("NewStructure").child(userId).child("Notes");
                List<String> uniqueKeys = getUniqueKeys();
                List<String> noteDates = getDateCreatedList();
                mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            // With no local keys at all, every remote note is inserted without the
                            // date check. For example, unpushed local notes plus remote copies of
                            // the same dates give two rows per date.
                            if (uniqueKeys.size() == 0) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // The snapshot's fields map onto Note's properties, and the
                                    // uploaded note's uniquekey and Synchronized state come back
                                    // with it, so insertNote stores a row that the next push
                                    // skips.
                                    Note note = snapshot.getValue(Note.class);

                                    insertNote(note);
                                }
                            } else {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    String key = snapshot.getKey();
                                    if (!(uniqueKeys.contains(key))) {
                                        Note note = snapshot.getValue(Note.class);

                                        assert note != null;
                                        if (!(noteDates.contains(note.getDateCreated()))) {


                                            insertNote(note);

                                        }

                                    }
                                }
                            }

                        }
                    }

                    // On cancellation, for example when the read is denied, nothing is inserted.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

            }
        }catch (Exception ignored){
        }
        dataEditor.putBoolean("Synchronizing", false);
        dataEditor.apply();
    }

    /**
     * Same pull as pullRemoteNotesForUser, but from the root node named by user, with no sign-in
     * check.
     */
    public void pullRemoteNotes(String user){
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference(user).child("Notes");
        List<String> uniqueKeys = getUniqueKeys();
        List<String> noteDates = getDateCreatedList();
        SharedPreferences dataSave = context.getSharedPreferences("State", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = dataSave.edit();
        dataEditor.putBoolean("Synchronizing", true);
        dataEditor.apply();
        try {
            mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // As in pullRemoteNotesForUser, an empty local key list inserts every
                        // remote note without the date check.
                        if (uniqueKeys.size() == 0) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Note note = snapshot.getValue(Note.class);
                               insertNote(note);
                            }
                        } else {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String key = snapshot.getKey();
                                if (!(uniqueKeys.contains(key))) {
                                    Note note = snapshot.getValue(Note.class);

                                    assert note != null;
                                    if (!(noteDates.contains(note.getDateCreated()))) {
                                        insertNote(note);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch (Exception ignored){

        }

        dataEditor.putBoolean("Synchronizing", false);
        dataEditor.apply();

    }

    // Called after sign-in (Login) and sign-up (SignUp). Only notes have a cloud copy; no cloud
    // path holds bookmarks, highlights or settings, so there is nothing to load for these.
    public void loadBookmarks() {
    }

    public void loadHighlights() {
    }

    public void initSettings() {
    }

}
