/*
 * Maps a JSON reply holding notification settings: the top-level fields describe the reply, data
 * is a list of Datum entries, and each Datum nests a MapOfOtherDetails with two subscription
 * flags. Gson fills the classes by key, so field order does not matter.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response envelope whose fields are filled from JSON keys named in each SerializedName annotation; all
 * fields are boxed types, so any key absent from the payload stays null.
 */
public class NotificationModel {

    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("data")
    public List<Datum> data ;
    /**
     * Declared as Object, so Gson builds whatever JSON shape arrives here, such as a map, list,
     * string, number or boolean, and callers must check its type before use.
     */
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

    public class Datum {

        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("mapOfOtherDetails")
        public MapOfOtherDetails mapOfOtherDetails;
        @Expose
        @SerializedName("notiType")
        public String notiType;
        @Expose
        @SerializedName("isWappNoti")
        public Boolean isWappNoti;
        @Expose
        @SerializedName("order")
        public Integer order;
        @Expose
        @SerializedName("isEmail")
        public Boolean isEmail;

    }

    public class MapOfOtherDetails {

        @Expose
        @SerializedName("unSubScribeAll")
        public Boolean unSubScribeAll;
        @Expose
        @SerializedName("subScribeAll")
        public Boolean subScribeAll;

    }

}
