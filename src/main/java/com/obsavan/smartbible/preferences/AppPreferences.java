/*
 * Wraps the app's private "State" SharedPreferences file with typed getters and setters for user
 * settings and saved state. Most keys are read from string resources on every call, so changing
 * one of those strings moves its value to a new key and the old data is no longer found; LoadNotes
 * uses a literal key instead. Some flags are stored as the strings "true" and "false" and others
 * as real booleans, so each key has to be read with the same type it was written with. Setters
 * call apply(), which updates memory at once and writes to disk in the background.
 */
package com.obsavan.smartbible.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavan.smartbible.R;

/**
 * Management class for shared preferences used in the application, specifically for
 * settings modifiable by the user and state that should be saved between uses of the
 * application.
 */
public class AppPreferences {
    /**
     * Used on every call to resolve key names from resources, as well as to open the preferences
     * file.
     */
    private Context context;
    /**
     * Opened once in the constructor; saveAllState asks for the same "State" file again, which
     * returns the same shared instance.
     */
    private SharedPreferences prefs;
	
	public AppPreferences(Context context) {
		this.context = context;
        this.prefs = this.context.getSharedPreferences("State", Context.MODE_PRIVATE);
    }

    /**
     * Stored as a string rather than a boolean; isRatedApp treats only the exact string "true" as
     * rated, and a missing key as not rated.
     */
    public void setRatedApp(boolean ratedTheApp) {
        SharedPreferences.Editor editor = prefs.edit();
        if (ratedTheApp) {
            editor.putString(context.getResources().getString(R.string.prefs_rated_app), "true");
        } else {
            editor.putString(context.getResources().getString(R.string.prefs_rated_app), "false");
        }
        editor.apply();
    }

    public boolean isRatedApp() {
        return prefs.getString(context.getResources().getString(R.string.prefs_rated_app),"false").equals("true");
    }

    /**
     * Only overwrites the count and never increments it, so a caller has to read the count, add to
     * it and write it back.
     */
    public void setTimesOpened(int timesOpened) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getResources().getString(R.string.prefs_times_opened), timesOpened);
        editor.apply();
    }
	
	public int getTimesOpened() {
		return prefs.getInt(context.getResources().getString(R.string.prefs_times_opened), 0);
	}
	
	/**
	 * The "deffont" default is the same sentinel ShareImage uses for the system default typeface.
	 */
	public String getNotesFont() {
        return prefs.getString(context.getResources().getString(R.string.prefs_notes_font), "deffont");
    }
	
	/**
	 * The font sizes default to 14 when they have never been set.
	 */
	public int getNotesFontSize() {
        return prefs.getInt(context.getResources().getString(R.string.prefs_notes_font_size), 14);
    }
	
	public String getVerseFont() {
        return prefs.getString(context.getResources().getString(R.string.prefs_verse_font), "deffont");
    }
	
	public int getVerseFontSize() {
        return prefs.getInt(context.getResources().getString(R.string.prefs_verse_font_size), 14);
    }
	
	public String getPreacherName() {
        return prefs.getString(context.getResources().getString(R.string.prefs_preacher_name), "");
    }

	/**
	 * Returns "KJV" until setCurrentVersion stores another version.
	 */
	public String getCurrentVersion() {
        return prefs.getString(context.getResources().getString(R.string.prefs_cur_version), "KJV");
    }

    public void setCurrentVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_cur_version), version);
        editor.apply();
    }

    public boolean isNightMode() {
        return prefs.getBoolean(context.getResources().getString(R.string.prefs_night_mode), false);
    }
	
	public boolean isSetupComplete() {
        return prefs.getBoolean(context.getResources().getString(R.string.prefs_setup_complete), false);
    }
	
	/**
	 * Defaults to true when the key has never been set.
	 */
	public boolean isBooksStaggered() {
        return prefs.getBoolean(context.getResources().getString(R.string.prefs_books_staggered), true);
    }

    public void setShownUpgrade(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_shown_upgrade), "true");
        editor.apply();
    }

    /**
     * String-stored flag, read the same way as isRatedApp.
     */
    public boolean isShownUpgrade() {
        return prefs.getString(context.getResources().getString(R.string.prefs_shown_upgrade), "false").equals("true");
    }
	
	/**
	 * A missing key reads as not migrated here, but saveAllState writes "true" for a missing key,
	 * so after that call this returns true.
	 */
	public boolean isMigrated() {
        return prefs.getString(context.getResources().getString(R.string.prefs_migrated), "false").equals("true");
    }
	
	public String getStatus() {
        return prefs.getString(context.getResources().getString(R.string.prefs_status), "Free");
    }

	public void setStatus(String status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_status), status);
        editor.apply();
    }

	public void setKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_key), key);
        editor.apply();
    }

    public void setPaidSkus(String skus) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_paid_skus), skus);
        editor.apply();
    }
	/**
	 * Returns "[]" when unset, but saveAllState stores "" for an unset value, so callers can see
	 * either form.
	 */
	public String getPaidSkus() {
		return prefs.getString(context.getResources().getString(R.string.prefs_paid_skus), "[]");
	}
	
	public boolean isLoadNotes() {
		return prefs.getBoolean("LoadNotes", false);
	}
	
	/**
	 * Falls back to the current time when no install date is stored, so until saveAllState runs,
	 * each call can return a different value.
	 */
	public Long getDateInstalled() {
		Long now = System.currentTimeMillis();
		return prefs.getLong(context.getResources().getString(R.string.prefs_date_installed), now);
	}

    public boolean isEuConsentRequested() {
        return prefs.getBoolean(context.getResources().getString(R.string.prefs_eu_consent_requested), false);
    }
	
	/**
	 * Consent reads as given (true) until setEuConsent stores a value; whether it was ever asked
	 * is tracked separately by isEuConsentRequested.
	 */
	public boolean isEuConsent() {
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_eu_consent), true);
	}
	
	/**
	 * Re-reads the listed keys and writes them straight back in one apply, so each is explicitly
	 * present afterwards, with missing ones taking the defaults read here. It also marks setup as
	 * complete and sets the install date to now, replacing any earlier date on each call.
	 */
	public void saveAllState() {
		SharedPreferences prefs = context.getSharedPreferences("State", Context.MODE_PRIVATE);
		
		Long now = System.currentTimeMillis();
		
		// Save Existing 
		String num = prefs.getString(context.getResources().getString(R.string.prefs_phone_number), "");
		String email = prefs.getString(context.getResources().getString(R.string.prefs_email), "");
		String name = prefs.getString(context.getResources().getString(R.string.prefs_name), "");
		String status = prefs.getString(context.getResources().getString(R.string.prefs_status), "Free");
		String key = prefs.getString(context.getResources().getString(R.string.prefs_key), "");
		String uid = prefs.getString(context.getResources().getString(R.string.prefs_user_id), "");
		String migrated = prefs.getString(context.getResources().getString(R.string.prefs_migrated), "true");
		String ratedApp = prefs.getString(context.getResources().getString(R.string.prefs_rated_app), "false");
		int timesOpened = prefs.getInt(context.getResources().getString(R.string.prefs_times_opened), 0);
		String skus = prefs.getString(context.getResources().getString(R.string.prefs_paid_skus), "");
		
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_phone_number), num);
        editor.putString(context.getResources().getString(R.string.prefs_email), email);
        editor.putString(context.getResources().getString(R.string.prefs_name), name);
        editor.putString(context.getResources().getString(R.string.prefs_status), status);
        editor.putString(context.getResources().getString(R.string.prefs_key), key);
        editor.putString(context.getResources().getString(R.string.prefs_user_id), uid);
        editor.putString(context.getResources().getString(R.string.prefs_migrated), migrated);
        editor.putString(context.getResources().getString(R.string.prefs_rated_app), ratedApp);
        editor.putInt(context.getResources().getString(R.string.prefs_times_opened), timesOpened);
        editor.putBoolean(context.getResources().getString(R.string.prefs_setup_complete), true);
        editor.putString(context.getResources().getString(R.string.prefs_paid_skus), skus);
        editor.putLong(context.getResources().getString(R.string.prefs_date_installed), now);
        
        editor.apply();
		
	}
	
	/**
	 * Uses the literal key "LoadNotes", matching isLoadNotes, rather than a resource string.
	 */
	public void setLoadNotes(boolean loadNotes) {
		 SharedPreferences.Editor editor = prefs.edit();
	     editor.putBoolean("LoadNotes", loadNotes);
		 editor.apply();
	}
	
	public void setBooksStaggered(boolean staggered) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.prefs_books_staggered), staggered);
        editor.apply();
    }

    public void setNightMode(boolean nightMode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.prefs_night_mode), nightMode);
        editor.apply();
    }
	
    public void setVerseFont(String font) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_verse_font), font);
        editor.apply();
    }

    public void setVerseFontSize(int size) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getResources().getString(R.string.prefs_verse_font_size), size);
        editor.apply();
    }
	
	public void setNotesFont(String font) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(R.string.prefs_notes_font), font);
        editor.apply();
    }

    public void setNotesFontSize(int size)  {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getResources().getString(R.string.prefs_notes_font_size), size);
        editor.apply();
    }
	
	public void setEuConsent(boolean euConsent) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.prefs_eu_consent), euConsent);
        editor.apply();
    }

    public void setEuConsentRequested(boolean euConsentRequested) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(R.string.prefs_eu_consent_requested), euConsentRequested);
        editor.apply();
    }
	
	
}
