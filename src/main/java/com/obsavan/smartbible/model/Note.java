/*
 * Mutable bean with a getter and setter per field and no defaults: noteId starts at 0 and every
 * String at null. AccountTest shows how it is used: local notes are fetched by dateCreated, and an
 * upload fills in uniQueKEy and sets syncState to Synchronized.
 */
package com.obsavan.smartbible.model;

/**
 * One note as stored in the NewSmartNotes table and in the cloud copy. dateCreated is also the
 * note's key in the local database.
 */
public class Note {

    private int noteId;
    private String noteTitle;
    private String noteBody;
    private String dateCreated;
    private String dateModified;
    private String notePreacher;
    private String noteLocation;
    private String noteColor;
    /**
     * Cloud child names follow the accessor names, as the test's read of noteTitle shows. Renaming
     * getUniQueKEy or setUniQueKEy therefore changes the name this value is stored under.
     */
    private String uniQueKEy;
    /**
     * The text values seen for this are Synchronized and NotSynchronized.
     */
    private String syncState;

    /**
     * Mappers that build a note by reflection, such as getValue, need this constructor.
     */
    public Note() {
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteBody() {
        return noteBody;
    }

    public void setNoteBody(String noteBody) {
        this.noteBody = noteBody;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getNotePreacher() {
        return notePreacher;
    }

    public void setNotePreacher(String notePreacher) {
        this.notePreacher = notePreacher;
    }

    public String getNoteLocation() {
        return noteLocation;
    }

    public void setNoteLocation(String noteLocation) {
        this.noteLocation = noteLocation;
    }

    public String getNoteColor() {
        return noteColor;
    }

    public void setNoteColor(String noteColor) {
        this.noteColor = noteColor;
    }

    public String getUniQueKEy() {
        return uniQueKEy;
    }

    public void setUniQueKEy(String uniQueKEy) {
        this.uniQueKEy = uniQueKEy;
    }

    public String getSyncState() {
        return syncState;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }
}
