/*
 * Holds one time slot read through Gson: two Boolean flags, a slot count and the time in two
 * string forms, with toString returning the object as JSON.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class timePick {
    @Expose
    @SerializedName("isAvailableForEbid")
    private Boolean isAvailableForEbid;
    @Expose
    @SerializedName("isPast")
    private Boolean isPast;
    @Expose
    @SerializedName("slotAvailable")
    private Integer slotAvailable;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("time24")
    private String time24;

    /**
     * Returns the boxed value, which is null when the key was absent, so unboxing it into a
     * boolean would throw NullPointerException.
     */
    public Boolean getIsAvailableForEbid() {
        return isAvailableForEbid;
    }

    public Boolean getIsPast() {
        return isPast;
    }

    public Integer getSlotAvailable() {
        return slotAvailable;
    }

    public String getTime() {
        return time;
    }

    public String getTime24() {
        return time24;
    }

    public void setIsAvailableForEbid(Boolean isAvailableForEbid) {
        this.isAvailableForEbid = isAvailableForEbid;
    }

    public void setIsPast(Boolean isPast) {
        this.isPast = isPast;
    }

    public void setSlotAvailable(Integer slotAvailable) {
        this.slotAvailable = slotAvailable;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTime24(String time24) {
        this.time24 = time24;
    }

    @Override
    public String toString() {
        // A plain GsonBuilder ignores @Expose and omits null fields, so a slot with only time and
        // slotAvailable set becomes JSON holding just those two keys; a new Gson instance is built
        // on every call.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, timePick.class);
    }

}
