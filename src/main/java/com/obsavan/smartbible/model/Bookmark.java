/*
 * Mutable bean for one bookmark, with a public no-argument constructor and a getter and setter per
 * field. There are no defaults, so an unset bkmkid is 0 and every unset String is null.
 */
package com.obsavan.smartbible.model;

public class Bookmark {

    private int bkmkid;
    private String comment;
    /**
     * Kept as a String, so comparing two of these dates compares text, not time.
     */
    private String datemodified;
    private String bkcolor;
    private String uniquekey;
    /**
     * Held as text, not as a boolean.
     */
    private String synced;

    public Bookmark() {
    }

    public int getBkmkid() {
        return bkmkid;
    }

    public void setBkmkid(int bkmkid) {
        this.bkmkid = bkmkid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDatemodified() {
        return datemodified;
    }

    public void setDatemodified(String datemodified) {
        this.datemodified = datemodified;
    }

    public String getBkcolor() {
        return bkcolor;
    }

    public void setBkcolor(String bkcolor) {
        this.bkcolor = bkcolor;
    }

    public String getUniquekey() {
        return uniquekey;
    }

    public void setUniquekey(String uniquekey) {
        this.uniquekey = uniquekey;
    }

    public String getSynced() {
        return synced;
    }

    public void setSynced(String synced) {
        this.synced = synced;
    }
}
