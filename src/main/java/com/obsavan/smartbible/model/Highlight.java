/*
 * Mutable bean with a no-argument constructor for reflection-based mappers and a full constructor
 * taking key, verse id and creation date, in that order.
 */
package com.obsavan.smartbible.model;

/**
 * A reading-history entry: the verse a chapter was opened at, and when.
 */
public class Highlight {

    private String uniqueKey;
    private int vid;
    /**
     * The date is text, so ordering by it is string ordering.
     */
    private String dateCreated;

    public Highlight() {
    }

    public Highlight(String uniqueKey, int vid, String dateCreated) {
        this.uniqueKey = uniqueKey;
        this.vid = vid;
        this.dateCreated = dateCreated;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
