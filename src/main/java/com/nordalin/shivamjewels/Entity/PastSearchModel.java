/*
 * Maps a JSON reply listing past searches: the top-level fields describe the reply, and each Datum
 * in data carries a search's name, id, notify flag and several totals.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for past searches; each SerializedName value is the JSON key for its field.
 */
public class PastSearchModel {

    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("data")
    public List<Datum> data ;
    @Expose
    @SerializedName("error")
    public Object error;
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("timeStamp")
    public Long timeStamp;
    @Expose
    @SerializedName("path")
    public String path;

    /**
     * Non-static inner class, so code creating one with new needs an enclosing PastSearchModel
     * instance.
     */
    public class Datum {

        /**
         * This and the other totals are declared as String, so numeric use needs parsing.
         */
        @Expose
        @SerializedName("totalBid")
        public String totalBid;
        @Expose
        @SerializedName("totalTwin")
        public String totalTwin;
        @Expose
        @SerializedName("totalRevisedPrice")
        public String totalRevisedPrice;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("totalAvailable")
        public String totalAvailable;
        /**
         * Boxed Boolean: null when notifyMe is missing.
         */
        @Expose
        @SerializedName("notifyMe")
        public Boolean notifyMe;
        @Expose
        @SerializedName("totalNewArrival")
        public String totalNewArrival;

    }

}
