package com.nordalin.shivamjewels.Entity;

import b6.a_2;
import b6.c_2;

import java.util.List;

/**
 * Envelope for past searches; each c_2 value is the JSON key for its field.
 */
public class PastSearchModel {

    @a_2
    @c_2("message")
    public String message;
    @a_2
    @c_2("data")
    public List<Datum> data ;
    @a_2
    @c_2("error")
    public Object error;
    @a_2
    @c_2("status")
    public Integer status;
    @a_2
    @c_2("timeStamp")
    public Long timeStamp;
    @a_2
    @c_2("path")
    public String path;

    /**
     * Non-static inner class, so it needs an enclosing PastSearchModel instance. The totals arrive
     * as Strings, and notifyMe stays null when its key is absent.
     */
    public class Datum {

        @a_2
        @c_2("totalBid")
        public String totalBid;
        @a_2
        @c_2("totalTwin")
        public String totalTwin;
        @a_2
        @c_2("totalRevisedPrice")
        public String totalRevisedPrice;
        @a_2
        @c_2("name")
        public String name;
        @a_2
        @c_2("id")
        public String id;
        @a_2
        @c_2("totalAvailable")
        public String totalAvailable;
        @a_2
        @c_2("notifyMe")
        public Boolean notifyMe;
        @a_2
        @c_2("totalNewArrival")
        public String totalNewArrival;

    }

}
