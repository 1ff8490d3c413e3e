/*
 * Mutable bean that the cloud database reads and writes whole through setValue and
 * getValue(UserProfile.class); that call needs the public no-argument constructor. AccountTest
 * shows its values mirrored in the local State preferences. After a sign-in, Status, Key and Name
 * there match status, key and userName here, and a first email sign-in copies State's values up
 * into a new profile.
 */
package com.obsavan.smartbible.model;

/**
 * The cloud profile at NewStructure/&lt;uid&gt;/Profile. Other code writes the children "status" and
 * "key" directly, so those two property names must stay as they are.
 */
public class UserProfile {

    private String phone;
    private String email;
    private String userName;
    private String status;
    private String key;
    private String userId;
    /**
     * This flag and the ones like it are Strings, not booleans, so a check must compare text.
     */
    private String migrated;
    private String ratedApp;
    /**
     * The only int field, so a profile stored without it reads back as 0 rather than null.
     */
    private int timesOpened;
    private String showPromoted;

    public UserProfile() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMigrated() {
        return migrated;
    }

    public void setMigrated(String migrated) {
        this.migrated = migrated;
    }

    public String getRatedApp() {
        return ratedApp;
    }

    public void setRatedApp(String ratedApp) {
        this.ratedApp = ratedApp;
    }

    public int getTimesOpened() {
        return timesOpened;
    }

    public void setTimesOpened(int timesOpened) {
        this.timesOpened = timesOpened;
    }

    public String getShowPromoted() {
        return showPromoted;
    }

    public void setShowPromoted(String showPromoted) {
        this.showPromoted = showPromoted;
    }
}
