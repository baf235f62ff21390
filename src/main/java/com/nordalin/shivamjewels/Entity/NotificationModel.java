package com.nordalin.shivamjewels.Entity;

import b6.a_2;
import b6.c_2;

import java.util.List;

/**
 * Response envelope whose fields are filled from JSON keys named in each c_2 annotation; all
 * fields are boxed types, so any key absent from the payload stays null.
 */
public class NotificationModel {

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
     * Non-static inner class, so creating one by hand needs an enclosing NotificationModel
     * instance.
     */
    public class Datum {

        @a_2
        @c_2("id")
        public String id;
        @a_2
        @c_2("mapOfOtherDetails")
        public MapOfOtherDetails mapOfOtherDetails;
        @a_2
        @c_2("notiType")
        public String notiType;
        @a_2
        @c_2("isWappNoti")
        public Boolean isWappNoti;
        @a_2
        @c_2("order")
        public Integer order;
        @a_2
        @c_2("isEmail")
        public Boolean isEmail;

    }

    /**
     * Also non-static, so each instance is tied to an enclosing NotificationModel.
     */
    public class MapOfOtherDetails {

        @a_2
        @c_2("unSubScribeAll")
        public Boolean unSubScribeAll;
        @a_2
        @c_2("subScribeAll")
        public Boolean subScribeAll;

    }

}
