/*
 * Runs a verse text search off the main thread and hands the matches to a listener. doInBackground
 * builds an SQL WHERE clause from the search text, match mode and book scope, and
 * BibleQueries.getVersesWhere runs it for the chosen version. onPostExecute, on the main thread,
 * passes the resulting list to ResultListener.onResults. All settings are fixed in the
 * constructor, and an AsyncTask can execute only once, so each search needs a new task.
 */
package com.obsavan.smartbible.preferences;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.obsavan.smartbible.model.Verse;
import com.obsavan.smartbible.providers.BibleQueries;

import java.util.List;
import java.util.StringTokenizer;

public class VerseSearchTask extends AsyncTask<Void, Void, List<Verse>> {
	private final ContentResolver resolver;
	private final ResultListener listener;
	private final String searchText;
	private final int bookScope;
	private final int matchMode;
	private final int bookIds[];

	private String version;

	public VerseSearchTask(ContentResolver resolver, String searchText,
						   int bookScope, int matchMode, int[] bookIds, String version,
						   ResultListener listener) {
		this.searchText = searchText;
		this.bookScope = bookScope;
		this.matchMode = matchMode;
		this.bookIds = bookIds;
		this.resolver = resolver;
		this.version = version;
		this.listener = listener;
	}

	/**
	 * Called on the main thread with whatever list getVersesWhere returned.
	 */
	public interface ResultListener {
		void onResults(List<Verse> verses);
	}

	private void deliverResults(List<Verse> results) {
		listener.onResults(results);
	}

	// Doubles single quotes so the search text stays inside the SQL string literal
	private static String escapeQuotes(String text) {
		// For example, God's becomes God''s, so the apostrophe does not end the LIKE pattern
		// early.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * For example, matchMode 1 with text "love, God" and bookScope 3 with bookIds {1, 2} gives
	 * verseText LIKE '%love%' AND verseText LIKE '%God%' AND BookID IN (1, 2). Words are split on
	 * spaces, commas and full stops, and each word is quote-escaped.
	 */
	protected List<Verse> runQuery(Void... unused) {
		StringBuilder whereBuilder = new StringBuilder();
		StringTokenizer tokenizer;
		switch (matchMode) {
			case 0: // whole search text as one phrase
				whereBuilder.append("verseText");
				whereBuilder.append("  LIKE '%");
				whereBuilder.append(escapeQuotes(searchText));
				whereBuilder.append("%'");
				break;
			case 1: // every word must match
				tokenizer = new StringTokenizer(searchText, " ,.");
				while (tokenizer.hasMoreTokens()) {
					whereBuilder.append("verseText");
					whereBuilder.append(" LIKE '%");
					whereBuilder.append(escapeQuotes(tokenizer.nextToken()));
					whereBuilder.append("%'");
					if (tokenizer.hasMoreTokens()) whereBuilder.append(" AND ");
				}
				break;
			case 2: // any word may match; brackets keep the book filter below on every word
				tokenizer = new StringTokenizer(searchText, " ,.");
				whereBuilder.append("(");
				while (tokenizer.hasMoreTokens()) {
					whereBuilder.append("verseText");
					whereBuilder.append("  LIKE '%");
					whereBuilder.append(escapeQuotes(tokenizer.nextToken()));
					whereBuilder.append("%'");
					if (tokenizer.hasMoreTokens()) whereBuilder.append(" OR ");
				}
				whereBuilder.append(")");
				break;
		}
		// Book scope 1 and 2 filter through the Books table's TestamentID. Only 3 reads bookIds,
		// and any other value adds no book filter.
		switch (bookScope) {
			case 1:
				whereBuilder.append(" AND BookID IN (SELECT id FROM Books WHERE TestamentID = 1)");
				break;
			case 2:
				whereBuilder.append(" AND BookID IN (SELECT id FROM Books WHERE TestamentID = 2)");
				break;
			case 3: // specific books
				whereBuilder.append(" AND BookID IN (");
				// Ids are joined with ", " and no trailing separator, so {40, 41, 42} gives IN
				// (40, 41, 42).
				for (int i = 0; i < bookIds.length; i++) {
					whereBuilder.append(bookIds[i]);
					if (i < bookIds.length-1) {
						whereBuilder.append(", ");
					}
				}
				whereBuilder.append(")");
				break;
		}

		return BibleQueries.getVersesWhere(resolver, whereBuilder.toString(), version);
	}

	protected void postResults(List<Verse> verses) {
		deliverResults(verses);
		super.onPostExecute(verses);
	}

	/**
	 * Runs on a worker thread, which keeps the content resolver query off the main thread.
	 */
	protected List<Verse> doInBackground(Void... unused) {
		return runQuery(unused);
	}

	/**
	 * Runs on the main thread after the query finishes, so the listener can update views directly.
	 */
	protected void onPostExecute(List<Verse> verses) {
		postResults(verses);
	}
}
