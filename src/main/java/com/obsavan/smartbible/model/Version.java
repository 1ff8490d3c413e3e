/*
 * Mutable bean for one Bible version whose accessors don't follow one pattern. key can be set but
 * has no getter, and the packed flag is read with ispacked() and written with pack(boolean).
 */
package com.obsavan.smartbible.model;

public class Version {

    private int key;
    private String version_short_code;
    private String version_title;
    private String version_description;
    private boolean packed;

    public void setKey(int key) {
        this.key = key;
    }

    public String getVersion_short_code() {
        return version_short_code;
    }

    public void setVersion_short_code(String version_short_code) {
        this.version_short_code = version_short_code;
    }

    public String getVersion_title() {
        return version_title;
    }

    public void setVersion_title(String version_title) {
        this.version_title = version_title;
    }

    public String getVersion_description() {
        return version_description;
    }

    public void setVersion_description(String version_description) {
        this.version_description = version_description;
    }

    public boolean ispacked() {
        return packed;
    }

    /**
     * Only stores the flag; nothing is packed here.
     */
    public void pack(boolean packed) {
        this.packed = packed;
    }
}
