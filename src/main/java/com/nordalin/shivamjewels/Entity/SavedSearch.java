/*
 * Holds one saved search's state: a numeric id and a String saveId, its name, several stone and
 * bid counts kept as strings, a notify flag and notifyTiming. Getters and setters read and write
 * the fields directly with no checks.
 */
package com.nordalin.shivamjewels.Entity;

public class SavedSearch {

    private long id;
    private String name;
    private String saveId;
    /**
     * The only field with an initializer: a fresh instance returns an empty string from
     * getTotalBid, whereas the other string getters return null until set; setTotalBid(null) still
     * stores null.
     */
    private String totalBid="";
    private String totalStone;
    private String revisedStone;
    private String twinStone;
    private String newArrivalStone;
    /**
     * Kept as a String; nothing here parses or checks its format.
     */
    private String notifyTiming;
    /**
     * Primitive, so false until setNotify is called.
     */
    private boolean isNotify;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNewArrivalStone() {
        return newArrivalStone;
    }

    public String getNotifyTiming() {
        return notifyTiming;
    }

    public String getRevisedStone() {
        return revisedStone;
    }

    public String getSaveId() {
        return saveId;
    }

    public String getTotalBid() {
        return totalBid;
    }

    public String getTotalStone() {
        return totalStone;
    }

    public String getTwinStone() {
        return twinStone;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewArrivalStone(String newArrivalStone) {
        this.newArrivalStone = newArrivalStone;
    }

    public void setNotify(boolean notify) {
        isNotify = notify;
    }

    public void setNotifyTiming(String notifyTiming) {
        this.notifyTiming = notifyTiming;
    }

    public void setRevisedStone(String revisedStone) {
        this.revisedStone = revisedStone;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    public void setTotalBid(String totalBid) {
        this.totalBid = totalBid;
    }

    public void setTotalStone(String totalStone) {
        this.totalStone = totalStone;
    }

    public void setTwinStone(String twinStone) {
        this.twinStone = twinStone;
    }
}
