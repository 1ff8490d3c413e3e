/*
 * A mutable holder for one note list: its id, name, description, verses, sync state, creation and
 * modified dates, and a unique key. Every field except the int id is a string. The empty
 * constructor leaves the strings null and the id zero, so callers fill the object through its
 * setters. The getters and setters store and return values unchanged, with no checks or
 * conversion.
 */
package com.obsavan.smartbible.model;

public class NoteList {

    private int listId;
    private String listName;
    private String listDescription;
    /**
     * The verses are held as a single string; nothing here splits or validates it.
     */
    private String verses;
    private String syncState;
    private String dateCreated;
    private String lastModified;
    private String uniqueKey;

    public NoteList() {
    }


    public String getDateCreated() {
        return dateCreated;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getListDescription() {
        return listDescription;
    }

    public int getListId() {
        return listId;
    }

    public String getListName() {
        return listName;
    }

    public String getSyncState() {
        return syncState;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getVerses() {
        return verses;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setListDescription(String listDescription) {
        this.listDescription = listDescription;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setVerses(String verses) {
        this.verses = verses;
    }
}
