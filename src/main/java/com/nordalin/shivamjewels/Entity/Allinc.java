/*
 * Gson model of a response envelope: a payload, an error of any shape, a message, a path, a
 * numeric status and a timestamp, each read from the JSON key named in its @SerializedName. The
 * payload field is typed as MasterDetModel.Data, not the nested data class below. That nested
 * class holds six string lists, each starting as an empty ArrayList so its getter returns an empty
 * list, not null, until a setter replaces it.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Allinc {

    @SerializedName("data")
    @Expose
    public MasterDetModel.Data data;
    /**
     * Declared as Object so Gson can place any JSON value here, whether object, array, string or
     * null.
     */
    @SerializedName("error")
    @Expose
    public Object error;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("path")
    @Expose
    public String path;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("timeStamp")
    @Expose
    public Long timeStamp;

    public static class data {
        List<String> blackInc = new ArrayList<>();
        List<String> openInc = new ArrayList<>();
        List<String> culet = new ArrayList<>();
        List<String> sideBlackInc = new ArrayList<>();
        List<String> whiteInc = new ArrayList<>();
        List<String> extraFacet = new ArrayList<>();

        public List<String> getBlackInc() {
            return blackInc;
        }

        /**
         * Stores the caller's list reference, so later changes made through that reference show up
         * here.
         */
        public void setBlackInc(List<String> blackInc) {
            this.blackInc = blackInc;
        }

        public List<String> getOpenInc() {
            return openInc;
        }

        public void setOpenInc(List<String> openInc) {
            this.openInc = openInc;
        }

        public List<String> getCulet() {
            return culet;
        }

        public void setCulet(List<String> culet) {
            this.culet = culet;
        }

        public List<String> getSideBlackInc() {
            return sideBlackInc;
        }

        public void setSideBlackInc(List<String> sideBlackInc) {
            this.sideBlackInc = sideBlackInc;
        }

        public List<String> getWhiteInc() {
            return whiteInc;
        }

        public void setWhiteInc(List<String> whiteInc) {
            this.whiteInc = whiteInc;
        }

        public List<String> getExtraFacet() {
            return extraFacet;
        }

        public void setExtraFacet(List<String> extraFacet) {
            this.extraFacet = extraFacet;
        }
    }
}
