/*
 * Mutable bean for one highlight with bean-style accessors. The capitalised field Synced is still
 * exposed through getSynced and setSynced, so a mapper that uses those accessors sees the property
 * as synced.
 */
package com.obsavan.smartbible.model;

/**
 * Plain holder for one highlight record. Only the sync state and the unique key have defaults; all
 * other fields stay 0 or null until set.
 */
public class VerseHighlight {

    private int hid;
    private int vid;
    /**
     * The version is kept as free text.
     */
    private String bibleVersion;
    private int startPosition;
    private int stopPosition;
    private String color;
    /**
     * A new highlight starts with an empty key and the "NotSynchronized" state, so neither is null
     * unless a setter passes null.
     */
    private String uniqueKey = "";
    /**
     * NotSynchronized is also the state that AccountTest gives a local note not yet uploaded.
     */
    private String Synced = "NotSynchronized";

    public VerseHighlight() {
    }

    public String getBibleVersion() {
        return bibleVersion;
    }

    public String getColor() {
        return color;
    }

    public int getHid() {
        return hid;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getStopPosition() {
        return stopPosition;
    }

    public String getSynced() {
        return Synced;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public int getVid() {
        return vid;
    }

    public void setBibleVersion(String bibleVersion) {
        this.bibleVersion = bibleVersion;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setStopPosition(int stopPosition) {
        this.stopPosition = stopPosition;
    }

    /**
     * Java names are case-sensitive, so the parameter synced does not shadow the field Synced, and
     * the bare assignment sets the field.
     */
    public void setSynced(String synced) {
        Synced = synced;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    /**
     * Strings print inside single quotes even when null, so an unset colour shows as color='null'.
     */
    @Override
    public String
    toString() {
        // The label printed is "VHighlight", so log searches must use that text rather than the
        // class name.
        return "VHighlight{" +
                "hid=" + hid +
                ", vid=" + vid +
                ", bibleVersion='" + bibleVersion + '\'' +
                ", startPosition=" + startPosition +
                ", stopPosition=" + stopPosition +
                ", color='" + color + '\'' +
                ", uniqueKey='" + uniqueKey + '\'' +
                ", Synced='" + Synced + '\'' +
                '}';
    }
}
