/*
 * Stores a reader's verse highlights, named verse lists, bookmarks and favorite verse ids in one
 * local SQLite database, with a method for each read, insert, update or delete. onCreate builds
 * the four tables the first time the database is opened. Every other method opens the database
 * through the helper, builds ContentValues or a parameterized query, and maps cursor rows into the
 * model objects or into lists of verse ids. Favorites, bookmarks and highlights all key a verse by
 * the same vid column, so the range methods tell a caller which verses in a span of ids carry each
 * kind of mark. Most failures are caught and shown as a toast instead of thrown, so callers get an
 * empty or unfilled result rather than an exception.
 */
package com.obsavan.smartbible.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.obsavan.smartbible.model.Bookmark;
import com.obsavan.smartbible.model.NoteList;
import com.obsavan.smartbible.model.VerseHighlight;

import java.util.ArrayList;
import java.util.List;

public class BibleDbHelper extends SQLiteOpenHelper {
	/**
	 * Table names used by onCreate and by every query; changing one here changes what the queries
	 * look for, but a database that already exists keeps the table it was created with.
	 */
	private static final String BIBLE_TABLE_VERSE_HIGHLIGHTS="versehighlights";
	private static final String BIBLE_TABLE_VERSE_LIST="verselist";
	private static final String BIBLE_TABLE_FAVORITES="favorites";
	private static final String BIBLE_TABLE_BOOKMARKS="bookmarks";

	/**
	 * Used only by the catch blocks, to show error toasts.
	 */
	private final Context context;

	/**
	 * onCreate runs only when the database file does not exist yet, so schema edits reach an
	 * existing install only through a higher version handled in onUpgrade.
	 */
	private static final int DATABASE_VERSION=1;
	/**
	 * Row id of the verse list and highlights tables; it is declared INTEGER PRIMARY KEY, so
	 * SQLite assigns it when an insert leaves it out, as saveVerseList and addVerseHighlight do.
	 */
	private static final String KEY_ROWID="id";
	
	/**
	 * Verse lists are found, updated and deleted by their datecreated value, not by id.
	 */
	private static final String VERSE_LIST_NAME="listName";
	private static final String VERSE_LIST_DATE_MODIFIED="datemodified";
	private static final String VERSE_LIST_DATE_CREATED="datecreated";
	private static final String VERSE_LIST_DESCRIPTION="listdesc";
	private static final String VERSE_LIST_CONTENT="verses";
	private static final String VERSE_LIST_UNIQUEKEY="uniquekey";
	private static final String VERSE_LIST_SYNC="syncstate";
	
	/**
	 * In the bookmarks table vid is the primary key, so a verse has at most one bookmark; that
	 * table also gets datecreated and datemodified columns from the verse list constants.
	 */
	private static final String VERSE_BOOKMARKS_COLOR="bkmkcolor";
	private static final String VERSE_BOOKMARKS_UNIQUEKEY="uniquekey";
	private static final String VERSE_BOOKMARKS_SYNC="syncstate";
	
	
	/**
	 * A highlight row holds the verse id, the Bible version and the start and end positions of the
	 * marked span; since its key is id, several rows may share one vid.
	 */
	private static final String VERSE_HIGHLIGHTS_VID="vid";
	private static final String VERSE_HIGHLIGHTS_VERSION="version";
	private static final String VERSE_HIGHLIGHTS_COLOR="hcolor";
	private static final String VERSE_HIGHLIGHTS_STARTPOS="startpos";
	private static final String VERSE_HIGHLIGHTS_ENDPOS="endpos";
	private static final String VERSE_HIGHLIGHTS_UNIQUEKEY="uniquekey";
	private static final String VERSE_HIGHLIGHTS_SYNC="syncstate";
	
	private boolean initialized=false;
	
	/**
	 * The file is created lazily on the first getReadableDatabase or getWritableDatabase call,
	 * which is when onCreate runs.
	 */
	public BibleDbHelper(Context context) {
		super(context,"SmartBData", null, DATABASE_VERSION);
		this.context=context;
	}
	
	//Get highlights for current verse
	public VerseHighlight getVerseHighlight(int verseId,String bibleVersion) {
		// Matches both verse id and version, so one verse highlighted in two versions is two rows;
		// only the first matching row is read.
		SQLiteDatabase database = this.getReadableDatabase();
		VerseHighlight highlight = new VerseHighlight();
		try {
		      Cursor cursor = database.query(BIBLE_TABLE_VERSE_HIGHLIGHTS, new String[] { KEY_ROWID, VERSE_HIGHLIGHTS_VID,
		      VERSE_HIGHLIGHTS_VERSION, VERSE_HIGHLIGHTS_COLOR
			  ,VERSE_HIGHLIGHTS_STARTPOS,VERSE_HIGHLIGHTS_ENDPOS,VERSE_HIGHLIGHTS_UNIQUEKEY,VERSE_HIGHLIGHTS_SYNC}, VERSE_HIGHLIGHTS_VID + "=? AND "+
			  VERSE_HIGHLIGHTS_VERSION + "=?", new String[] { String.valueOf(verseId),bibleVersion }, null, null, null, null);
		      // Columns are read by position, so these indexes must follow the projection order
		      // above. When no row matches, an unfilled VerseHighlight is returned, not null.
		      if (cursor.moveToFirst()) {
		    	  //Set all the highlight details
		    	  highlight.setHid(cursor.getInt(0));
		    	  highlight.setVid(cursor.getInt(1));
		    	  highlight.setBibleVersion(cursor.getString(2));
		    	  highlight.setColor(cursor.getString(3));
		    	  highlight.setStartPosition(cursor.getInt(4));
		    	  highlight.setStopPosition(cursor.getInt(5));
		    	  highlight.setUniqueKey(cursor.getString(6));
		    	  highlight.setSynced(cursor.getString(7));
		      }
		      cursor.close();
	     }
	    catch (Exception e) {
	    	Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	    database.close();
	    return highlight;
	}
	
	/**
	 * The datecreated string acts as the list's identity here and in saveVerseList and
	 * removeVerseList; an unfilled NoteList comes back when none matches or the query fails.
	 * Columns are looked up by name, so projection order does not matter.
	 */
	public NoteList getVerseList(String dateCreated){
		 SQLiteDatabase database = this.getReadableDatabase();
		 NoteList noteList = new NoteList();
		 try {
			 Cursor cursor = database.query(BIBLE_TABLE_VERSE_LIST, new String[] {
					 KEY_ROWID,
					 	VERSE_LIST_NAME, VERSE_LIST_DESCRIPTION, VERSE_LIST_DATE_CREATED
			 			,VERSE_LIST_DATE_MODIFIED,VERSE_LIST_CONTENT,VERSE_LIST_UNIQUEKEY,VERSE_LIST_SYNC}, VERSE_LIST_DATE_CREATED + "=?", new String[] { dateCreated }, null, null, null,null);
			  if (cursor.moveToFirst()) {
				  //Set all the List details
				  noteList.setListId(cursor.getInt(cursor.getColumnIndex(KEY_ROWID)));
				  noteList.setListName(cursor.getString(cursor.getColumnIndex(VERSE_LIST_NAME)));
				  noteList.setListDescription(cursor.getString(cursor.getColumnIndex(VERSE_LIST_DESCRIPTION)));
				  noteList.setVerses(cursor.getString(cursor.getColumnIndex(VERSE_LIST_CONTENT)));
				  noteList.setDateCreated(cursor.getString(cursor.getColumnIndex(VERSE_LIST_DATE_CREATED)));
				  noteList.setLastModified(cursor.getString(cursor.getColumnIndex(VERSE_LIST_DATE_MODIFIED)));
				  noteList.setUniqueKey(cursor.getString(cursor.getColumnIndex(VERSE_LIST_UNIQUEKEY)));
				  noteList.setSyncState(cursor.getString(cursor.getColumnIndex(VERSE_LIST_SYNC)));
			  }
			  cursor.close();
		 } catch (Exception e) {
			 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		 }
		
	    return noteList;
	}
	
	//Every verse list's name and datecreated, oldest first
	public List<NoteList> getVerseLists() {
		// There is no catch here, so a query failure reaches the caller.
		SQLiteDatabase database = this.getReadableDatabase();
		List<NoteList> lists = new ArrayList<NoteList>();
		// Only name and datecreated are fetched, so the other NoteList fields stay unset; the
		// datecreated value is what getVerseList needs to load the full list.
		Cursor cursor = database.query(BIBLE_TABLE_VERSE_LIST, new String[] {VERSE_LIST_NAME, VERSE_LIST_DATE_CREATED}, null, null, null, null, KEY_ROWID);
		while (cursor.moveToNext()) {
			NoteList noteList = new NoteList();
			noteList.setListName(cursor.getString(0));
			noteList.setDateCreated(cursor.getString(1));
			lists.add(noteList);
		}
		cursor.close();
		database.close();
		return lists;
	}

	//Save a verse list: updates the row of its datecreated, or inserts one when there is none
	public void saveVerseList(NoteList noteList) {
	     // The update and the possible insert run in one transaction, so a failure between them
	     // leaves the table unchanged.
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
	     ContentValues values = new ContentValues();
	     values.put(VERSE_LIST_NAME, noteList.getListName());
	     values.put(VERSE_LIST_DESCRIPTION, noteList.getListDescription());
	     values.put(VERSE_LIST_CONTENT, noteList.getVerses());
	     values.put(VERSE_LIST_DATE_CREATED, noteList.getDateCreated());
	     values.put(VERSE_LIST_DATE_MODIFIED, noteList.getLastModified());
	     values.put(VERSE_LIST_UNIQUEKEY, noteList.getUniqueKey());
	     values.put(VERSE_LIST_SYNC, noteList.getSyncState());
	     // The first save of a list with a given datecreated updates 0 rows and so inserts one;
	     // later saves with the same datecreated overwrite that row in place. If several rows
	     // share the datecreated, all of them are overwritten.
	     if (database.update(BIBLE_TABLE_VERSE_LIST, values, VERSE_LIST_DATE_CREATED + "=?", new String[] { noteList.getDateCreated() }) < 1) {
	    	 database.insert(BIBLE_TABLE_VERSE_LIST, null, values);
	     }
	     // Reached only if both statements ran without throwing; otherwise endTransaction in the
	     // finally block rolls the work back.
	     database.setTransactionSuccessful();
	     } 
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     } finally {
	       database.endTransaction();
	       database.close();
	     }
	}
	
	public void removeVerseList(String datecreated) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     try {
	    	 // Deletes every list row with that datecreated; no match deletes nothing and raises
	    	 // no error.
	    	 database.delete(BIBLE_TABLE_VERSE_LIST, VERSE_LIST_DATE_CREATED + "=?", new String[] { datecreated });
	     }
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     } finally {
	       database.close();
	     }
	}
	
	public List<Integer> getFavoriteVerseIds(){
	    SQLiteDatabase database = this.getReadableDatabase();
		List<Integer> favorites = new ArrayList<Integer>();
		try {
			// There is no ORDER BY, so the ids come back in whatever order SQLite returns them.
			Cursor cursor = database.rawQuery("SELECT "+VERSE_HIGHLIGHTS_VID +"  FROM "+BIBLE_TABLE_FAVORITES, null);
			if (cursor.moveToFirst()) {
				do {
					// A row whose vid is NULL is left out instead of being read as an int.
					if(cursor.getString(0) != null){
						favorites.add(cursor.getInt(0));

					}
				} while (cursor.moveToNext());
		      }
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
		database.close();
		return favorites;
	}
	
	
	public List<Integer> getFavoriteIdsInRange(int start, int end){
		List<Integer> favorites = new ArrayList<Integer>();
		// try-with-resources closes the database when the block exits, including when the catch
		// below handles an exception.
		try (SQLiteDatabase database = this.getReadableDatabase()) {
			// Both bounds are inclusive: start 100 and end 130 return the favorites with vid 100
			// through 130. The bounds are passed as strings, and the INTEGER affinity of vid makes
			// SQLite compare them as numbers.
			Cursor cursor = database.rawQuery("SELECT "+VERSE_HIGHLIGHTS_VID +"  FROM "+BIBLE_TABLE_FAVORITES+" WHERE "+VERSE_HIGHLIGHTS_VID +">=? " +
					" AND "+VERSE_HIGHLIGHTS_VID +"<=?", new String[] {String.valueOf(start), String.valueOf(end)});
			if (cursor.moveToFirst()) {
				do {
					if(cursor.getString(0) != null){
						favorites.add(cursor.getInt(0));

					}
				} while (cursor.moveToNext());
		      }
			cursor.close();
			database.close();
		} catch (Exception e) {
			Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
		return favorites;
	}
	
	public void addFavorite(int vid) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
	     ContentValues values = new ContentValues();
	     values.put(VERSE_HIGHLIGHTS_VID, vid);
	     
	     // vid is the primary key of favorites, so adding a verse that is already a favorite
	     // inserts nothing. SQLiteDatabase.insert reports that as -1 instead of throwing, so no
	     // toast appears and the transaction still commits.
	     database.insert(BIBLE_TABLE_FAVORITES, null, values);

	     database.setTransactionSuccessful();
	     } 
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     } finally {
	       database.endTransaction();
	       database.close();
	     }
	 }
	
	public void addBookmark(Bookmark bookmark) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
	     ContentValues values = new ContentValues();
	     // getBkmkid is stored as the vid, so a bookmark's id is the verse id it marks. As in
	     // addFavorite, a verse that already has a bookmark gets no new row and keeps its old
	     // values; updateBookmark changes an existing one.
	     values.put(VERSE_HIGHLIGHTS_VID, bookmark.getBkmkid());
	     values.put("comment", bookmark.getComment());
	     // The bookmark's date is stored in datemodified; datecreated is left NULL.
	     values.put("datemodified", bookmark.getDatemodified());
	     values.put(VERSE_BOOKMARKS_COLOR, bookmark.getBkcolor());
	     values.put(VERSE_BOOKMARKS_UNIQUEKEY, bookmark.getUniquekey());
	     values.put(VERSE_BOOKMARKS_SYNC, bookmark.getSynced());
	     
	     database.insert(BIBLE_TABLE_BOOKMARKS, null, values);

	     database.setTransactionSuccessful();
	     } 
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     } finally {
	       database.endTransaction();
	       database.close();
	     }
	 }
	
	public void updateBookmark(Bookmark bookmark, int verseId) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
	     ContentValues values = new ContentValues();


	     values.put("comment", bookmark.getComment());
	     values.put("datemodified", bookmark.getDatemodified());
	     values.put(VERSE_BOOKMARKS_COLOR, bookmark.getBkcolor());
	     values.put(VERSE_BOOKMARKS_UNIQUEKEY, bookmark.getUniquekey());
	     values.put(VERSE_BOOKMARKS_SYNC, bookmark.getSynced());
	     
	     // Rewrites every column except vid on the row for verseId; the bookmark's own id is not
	     // used, and a verseId with no bookmark updates nothing.
	     database.update(BIBLE_TABLE_BOOKMARKS, values, VERSE_HIGHLIGHTS_VID + "=" + verseId, null);

	     database.setTransactionSuccessful();
	     } 
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     } finally {
	       database.endTransaction();
	       database.close();
	     }
	 }
	 //Add verse highlight
	 public void addVerseHighlight (VerseHighlight highlight) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
	     ContentValues values = new ContentValues();
	     values.put(VERSE_HIGHLIGHTS_VID, highlight.getVid());
	     values.put(VERSE_HIGHLIGHTS_ENDPOS, highlight.getStopPosition());
	     values.put(VERSE_HIGHLIGHTS_VERSION, highlight.getBibleVersion());
	     values.put(VERSE_HIGHLIGHTS_STARTPOS, highlight.getStartPosition());
	     values.put(VERSE_HIGHLIGHTS_COLOR, highlight.getColor());
	     values.put(VERSE_HIGHLIGHTS_UNIQUEKEY, highlight.getUniqueKey());
	     values.put(VERSE_HIGHLIGHTS_SYNC, highlight.getSynced());
	     // Always adds a new row, even when the verse already has a highlight in that version;
	     // changing an existing one goes through updateVerseHighlight with its row id.
	     database.insert(BIBLE_TABLE_VERSE_HIGHLIGHTS, null, values);

	     database.setTransactionSuccessful();
	     }  
	     catch (Exception e) {
	    	 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	     }
	     finally {
	       database.endTransaction();
	       database.close();
	     }
	 }
	 
	 //Update verse highlight
		 public void updateVerseHighlight (VerseHighlight highlight,int hId) {
		     SQLiteDatabase database = this.getWritableDatabase();
		     database.beginTransaction();
		     try {
		     
		     ContentValues values = new ContentValues();
		     values.put(VERSE_HIGHLIGHTS_VID, highlight.getVid());
		     values.put(VERSE_HIGHLIGHTS_ENDPOS, highlight.getStopPosition());
		     values.put(VERSE_HIGHLIGHTS_VERSION, highlight.getBibleVersion());
		     values.put(VERSE_HIGHLIGHTS_STARTPOS, highlight.getStartPosition());
		     values.put(VERSE_HIGHLIGHTS_COLOR, highlight.getColor());
		     values.put(VERSE_HIGHLIGHTS_UNIQUEKEY, highlight.getUniqueKey());
		     values.put(VERSE_HIGHLIGHTS_SYNC, highlight.getSynced());
		     // The row is chosen by its id (the hid that getVerseHighlight fills in), so vid and
		     // version can be changed as well.
		     database.update(BIBLE_TABLE_VERSE_HIGHLIGHTS, values, KEY_ROWID + "=?", new String[] { String.valueOf(hId) });

		     database.setTransactionSuccessful();
		     }  
		     catch (Exception e) {
		    	 // Unlike the other catch blocks, this one shows a fixed message instead of the
		    	 // exception's text.
		    	 Toast.makeText(this.context, "Error While Highlighting", Toast.LENGTH_SHORT).show();
		     }
		     finally {
		       database.endTransaction();
		       database.close();
		     }
		 }
		 
	//Get All bookmarks
	public List<Bookmark> getBookmarks(){
		
		List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		// There is no catch here, so a failure reaches the caller; an empty table gives an empty
		// list.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(BIBLE_TABLE_BOOKMARKS, new String[] { VERSE_HIGHLIGHTS_VID,
			     "comment", "datemodified", VERSE_BOOKMARKS_COLOR
				  ,VERSE_BOOKMARKS_UNIQUEKEY,VERSE_BOOKMARKS_SYNC}, null, null, null, null, null,null);
		  if (cursor.moveToFirst()) {
			  do {
				     Bookmark bm = new Bookmark();
				     bm.setBkmkid(cursor.getInt(cursor.getColumnIndex(VERSE_HIGHLIGHTS_VID)));
				     bm.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				     bm.setDatemodified(cursor.getString(cursor.getColumnIndex("datemodified")));
				     bm.setBkcolor(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_COLOR)));
				     bm.setUniquekey(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_UNIQUEKEY)));
				     bm.setSynced(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_SYNC)));
		         bookmarkList.add(bm);
		      } while (cursor.moveToNext());
		      }
			  cursor.close();
			  db.close();
		return bookmarkList;
		
	}

	public List<Integer> getBookmarkIdsInRange(int start, int end){
	    SQLiteDatabase database = this.getReadableDatabase();
		List<Integer> bookmarks = new ArrayList<Integer>();
		try {
			// Inclusive bounds, compared as numbers, as in getFavoriteIdsInRange.
			Cursor cursor = database.rawQuery("SELECT "+VERSE_HIGHLIGHTS_VID +"  FROM "+BIBLE_TABLE_BOOKMARKS+" WHERE "+VERSE_HIGHLIGHTS_VID +">=? " +
					" AND "+VERSE_HIGHLIGHTS_VID +"<=?", new String[] {String.valueOf(start), String.valueOf(end)});
			if (cursor.moveToFirst()) {
				do {
	            
					if(cursor.getString(0) != null){
						bookmarks.add(cursor.getInt(0));

					}
				} while (cursor.moveToNext());
		      }
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
		database.close();
		return bookmarks;
	}
	 
	 public void removeFavorite(int vid) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
			int status =database.delete(BIBLE_TABLE_FAVORITES, VERSE_HIGHLIGHTS_VID + "=?", new String[] { String.valueOf(vid) });
			// Commits only when at least one row was deleted; with no matching favorite the
			// transaction ends unmarked, which leaves the table as it was anyway.
			if(status >0) {
				database.setTransactionSuccessful();
			}
	     }
			catch (Exception e) {
				Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		     } finally {
		       database.endTransaction();
		       database.close();
		     }
	 }
	 
	 public Bookmark getBookmark(int vid) {
		 SQLiteDatabase database=this.getWritableDatabase();
		 Bookmark bookmark = new Bookmark();
		 try {
		 // Selects all columns and reads them by name, so table column order does not matter; with
		 // no bookmark for vid an unfilled Bookmark is returned.
		 Cursor cursor = database.rawQuery("SELECT * FROM "+BIBLE_TABLE_BOOKMARKS+ " WHERE "+VERSE_HIGHLIGHTS_VID+"=?", new String[] { String.valueOf(vid) });
		 if (cursor.getCount() > 0) {
			 
			  cursor.moveToFirst();
		      bookmark.setBkmkid(cursor.getInt(cursor.getColumnIndex(VERSE_HIGHLIGHTS_VID)));
		      bookmark.setComment(cursor.getString(cursor.getColumnIndex("comment")));
		      bookmark.setDatemodified(cursor.getString(cursor.getColumnIndex("datemodified")));
		      bookmark.setBkcolor(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_COLOR)));
		      bookmark.setUniquekey(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_UNIQUEKEY)));
		      bookmark.setSynced(cursor.getString(cursor.getColumnIndex(VERSE_BOOKMARKS_SYNC)));
		    	
		 	}
		 cursor.close();
		 } catch (Exception e) {
			 Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		 }
		 
		  database.close();
	      return bookmark; 
	 }
	 
	 public List<Integer> getHighlightIdsInRange(int start, int end){
		    SQLiteDatabase database = this.getReadableDatabase();
			List<Integer> highlights = new ArrayList<Integer>();
			try {
				// A verse with several highlight rows appears once for each row in the result.
				Cursor cursor = database.rawQuery("SELECT "+VERSE_HIGHLIGHTS_VID +"  FROM "+BIBLE_TABLE_VERSE_HIGHLIGHTS+" WHERE "+VERSE_HIGHLIGHTS_VID +">=? " +
						" AND "+VERSE_HIGHLIGHTS_VID +"<=?", new String[] {String.valueOf(start), String.valueOf(end)});
				if (cursor.moveToFirst()) {
					do {
		            
						if(cursor.getString(0) != null){
							highlights.add(cursor.getInt(0));

						}
					} while (cursor.moveToNext());
			      }
				cursor.close();
			} catch (Exception e) {
				Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
			database.close();
			return highlights;
		}
	 
	 public void removeBookmark(int vid) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
			// Deletes by vid, the verse the bookmark marks; the commit rule is the same as in
			// removeFavorite.
			int status =database.delete(BIBLE_TABLE_BOOKMARKS, VERSE_HIGHLIGHTS_VID + "=?", new String[] { String.valueOf(vid) });
			if(status >0) {
				database.setTransactionSuccessful();
			}
	     }
			catch (Exception e) {
				Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		     } finally {
		       database.endTransaction();
		       database.close();
		     }
	 }
	 
	 public void removeVerseHighlight(int hid) {
	     SQLiteDatabase database = this.getWritableDatabase();
	     database.beginTransaction();
	     try {
			// Deletes by the highlight's row id, not by vid, so only that one row goes even when
			// the verse has others.
			int status =database.delete(BIBLE_TABLE_VERSE_HIGHLIGHTS, KEY_ROWID + "=?", new String[] { String.valueOf(hid) });
			if(status >0) {
				database.setTransactionSuccessful();
			}
	     }
			catch (Exception e) {
				Toast.makeText(this.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		     } finally {
		       database.endTransaction();
		       database.close();
		     }
	 }

	/**
	 * SQLiteOpenHelper runs this once, inside its own transaction, when the database file is first
	 * created; every other method assumes all four tables exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Creating verselist table
        db.execSQL("CREATE TABLE "+BIBLE_TABLE_VERSE_LIST+"("+KEY_ROWID+" INTEGER PRIMARY KEY,"
                +VERSE_LIST_NAME+" VARCHAR,"+VERSE_LIST_DESCRIPTION+" VARCHAR,"
		             +VERSE_LIST_DATE_CREATED+" VARCHAR,"+VERSE_LIST_DATE_MODIFIED+" VARCHAR,"
		            + VERSE_LIST_CONTENT+" VARCHAR, VARCHAR," +VERSE_LIST_UNIQUEKEY+ " VARCHAR,"+VERSE_LIST_SYNC+" VARCHAR)");
		
        // Supports the datecreated lookups made by getVerseList, saveVerseList and
        // removeVerseList; IF NOT EXISTS keeps a second run from failing.
        db.execSQL("CREATE INDEX  IF NOT EXISTS "+"list_date"+" ON "+BIBLE_TABLE_VERSE_LIST+" ("+VERSE_LIST_DATE_CREATED+");");
      //Creating bookmarks table
        db.execSQL("CREATE TABLE "+BIBLE_TABLE_BOOKMARKS+"("+VERSE_HIGHLIGHTS_VID+" INTEGER PRIMARY KEY,"
                +"comment"+" VARCHAR,"+VERSE_BOOKMARKS_COLOR+" VARCHAR,"
		             +VERSE_LIST_DATE_CREATED+" VARCHAR,"+VERSE_LIST_DATE_MODIFIED+" VARCHAR,"
		            +VERSE_BOOKMARKS_UNIQUEKEY+" VARCHAR,"+VERSE_BOOKMARKS_SYNC+" VARCHAR)");
		
        // Indexes the bookmarks table's datemodified column.
        db.execSQL("CREATE INDEX  IF NOT EXISTS "+"last_modif"+" ON "+BIBLE_TABLE_BOOKMARKS+" ("+VERSE_LIST_DATE_MODIFIED+");");
        
        //Creating highlights table
        db.execSQL("CREATE TABLE "+BIBLE_TABLE_VERSE_HIGHLIGHTS+"("+KEY_ROWID+" INTEGER PRIMARY KEY,"
                +VERSE_HIGHLIGHTS_VID+" INTEGER,"+VERSE_HIGHLIGHTS_VERSION+" VARCHAR,"
		             +VERSE_HIGHLIGHTS_COLOR+" VARCHAR,"+VERSE_HIGHLIGHTS_STARTPOS+" INTEGER,"
		            + VERSE_HIGHLIGHTS_ENDPOS+" INTEGER," +VERSE_HIGHLIGHTS_UNIQUEKEY+ " VARCHAR,"+VERSE_HIGHLIGHTS_SYNC+" VARCHAR)");
		
        //Create Favorites table
        db.execSQL("CREATE TABLE "+BIBLE_TABLE_FAVORITES+"("+VERSE_HIGHLIGHTS_VID+" INTEGER PRIMARY KEY)");
		
	}

	/**
	 * With the version fixed at 1 this is not called; after a version bump it would run against
	 * the existing database and, being empty, change no schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
