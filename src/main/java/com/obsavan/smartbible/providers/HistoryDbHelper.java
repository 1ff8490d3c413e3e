/*
 * Keeps a reading history of verse ids in its own SQLite database, one row per entry, keyed by a
 * unique key the caller supplies and stamped with a date string. addHistory inserts a row and then
 * trims the table, so adds through it keep the table at 101 rows or fewer. getHistory returns
 * entries with the newest date first, and getLastVerseId takes the first of them. Errors are
 * swallowed, so a failed read returns an empty or partial list and a failed write does nothing
 * visible.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavan.smartbible.model.Highlight;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade drops and rebuilds the table, so moving to a higher version discards all stored
	 * history.
	 */
	private static final int DATABASE_VERSION =3;
	private static final String DATABASE_NAME="smartBHistory";
	private static final String TABLE_HISTORY="historyTable";
	//Columns
	private static final String KEY_ID="id";
	private static final String KEY_VERSEID="verseid";
	private static final String KEY_DATE="dateCreated";

	public HistoryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	private List<Highlight> getOldestHistory(){
		List<Highlight> highlights=new ArrayList<Highlight>();
		SQLiteDatabase database=this.getWritableDatabase();
		try {
			// Takes the 50 rows with the smallest dateCreated values; they are compared as text,
			// so this is the oldest 50 only when the date format sorts as text.
			Cursor cursor=database.rawQuery("SELECT  * FROM "+TABLE_HISTORY+" ORDER BY "+KEY_DATE+" ASC"+" LIMIT "+ 50, null);
			if (cursor.moveToFirst()) {
			      do {
			            Highlight highlight=new Highlight();
			            // The id column goes into uniqueKey, which is the value trimHistory
			            // deletes by.
			            highlight.setUniqueKey(cursor.getString(cursor.getColumnIndex(KEY_ID)));
			            highlight.setVid(cursor.getInt(cursor.getColumnIndex(KEY_VERSEID)));
			            highlight.setDateCreated(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
			            highlights.add(highlight);
			        } while (cursor.moveToNext());
			      }
			cursor.close();
		}
		catch (Exception e) {
		}
		
	    return highlights;
	}
	
	private int countHistory(){		
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT "+ KEY_VERSEID+" FROM "+TABLE_HISTORY, null);
		int size=cursor.getCount();
		cursor.close();
		return size;
	}
	
	private void trimHistory(){
		// The 101st row makes the count 101, which is above 100, so the 50 oldest rows are deleted
		// and 51 remain; at exactly 100 rows nothing is trimmed.
		if (countHistory()>100) {			
			SQLiteDatabase db=this.getWritableDatabase();
			List<Highlight> highlights=getOldestHistory();
			for(Highlight highlight : highlights){
			try {
				db.delete(TABLE_HISTORY, KEY_ID+"=?", new String[] { highlight.getUniqueKey() });
			}
				catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is a text primary key supplied by the caller, so inserting the same key twice stores
		// nothing new.
		db.execSQL("CREATE TABLE "+ TABLE_HISTORY +"("+KEY_ID+"  VARCHAR  PRIMARY KEY,  "+ KEY_DATE+" VARCHAR, "+ KEY_VERSEID+" INTEGER"+")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		onCreate(db);
	}
	
	
	public List<Highlight> getHistory() {
		
		List<Highlight> highlights=new ArrayList<Highlight>();
		try (SQLiteDatabase database=this.getWritableDatabase()) {
			// Newest first by dateCreated text order; an empty table or a failed query gives an
			// empty list.
			Cursor cursor=database.rawQuery("SELECT  * FROM "+TABLE_HISTORY+" ORDER BY "+KEY_DATE+" DESC", null);
			if (cursor.moveToFirst()) {
			      do {
			            Highlight highlight=new Highlight();
			            highlight.setUniqueKey(cursor.getString(cursor.getColumnIndex(KEY_ID)));
			            highlight.setVid(cursor.getInt(cursor.getColumnIndex(KEY_VERSEID)));
			            highlight.setDateCreated(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
			            highlights.add(highlight);
			        } while (cursor.moveToNext());
			      }
			cursor.close();
		}
		catch (Exception e) {
		}
		// Closes the helper's cached database, so the next call opens it again.
		this.close();
	    return highlights;
		
	}
	
	public void addHistory(Highlight highlight){
		
	     try (SQLiteDatabase db=this.getWritableDatabase()) {
		     ContentValues values=new ContentValues();
		     values.put(KEY_DATE, highlight.getDateCreated());
		     values.put(KEY_VERSEID, highlight.getVid());
		     values.put(KEY_ID,highlight.getUniqueKey());
		     // A duplicate key makes insert return -1 without throwing; the trim still runs
		     // afterwards.
		     db.insert(TABLE_HISTORY, null, values);
		     trimHistory();
		}
		catch (Exception e) {
		}
		this.close();
	}
	
	public int getLastVerseId(){
		// Stays 0 when there is no history; otherwise it becomes the vid of the entry whose
		// dateCreated sorts last.
		int lastVerseId=0;
		if(getHistory().size()>0){
			lastVerseId=getHistory().get(0).getVid();
		}
		
		return lastVerseId;
	}
}
