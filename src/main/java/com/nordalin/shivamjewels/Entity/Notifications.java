/*
 * Maps a JSON reply whose data is a list of categories, each Datum holding a category name, an
 * expand flag and a list of Content items. Both nested classes are static, so they can be created
 * without an enclosing Notifications. Their public fields can also be reached through getters and
 * setters, which read and write the same fields with no extra logic.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for a notification list grouped by category; the SerializedName values are the JSON keys, so
 * renaming a field does not change the wire name.
 */
public class Notifications {

    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("data")
    public List<Notifications.Datum> data ;
    /**
     * Object type: Gson puts here whatever JSON value is sent, for instance a map for an object or
     * a list for an array.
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

    public static class Datum {

        @Expose
        @SerializedName("category")
        public String category;
        /**
         * Primitive boolean, unlike the boxed fields around it, so a missing "expand" key leaves
         * it false rather than null; setExpand lets code change it after parsing.
         */
        @Expose
        @SerializedName("expand")
        public boolean expand;
        /**
         * Null, not an empty list, when the reply has no content key for this category.
         */
        @Expose
        @SerializedName("content")
        public List<Notifications.Content> content ;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public List<Notifications.Content> getContent() {
            return content;
        }

        public void setContent(List<Notifications.Content> content) {
            this.content = content;
        }
    }
    /**
     * One notification item inside a category; every field is boxed or a String, so each missing
     * key leaves null.
     */
    public static class Content {

        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("isAdmin")
        public Boolean isAdmin;
        @Expose
        @SerializedName("extraDetails")
        public String extraDetails;
        @Expose
        @SerializedName("userName")
        public String userName;
        @Expose
        @SerializedName("category")
        public String category;
        @Expose
        @SerializedName("stoneOrUserId")
        public String stoneOrUserId;
        @Expose
        @SerializedName("isRead")
        public Boolean isRead;
        @Expose
        @SerializedName("isShow")
        public Boolean isShow;
        /**
         * Kept as the raw string from the JSON; no date parsing happens here.
         */
        @Expose
        @SerializedName("createdDate")
        public String createdDate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the boxed value as is; it is null when the isAdmin key was absent, and unboxing
         * that into a boolean throws NullPointerException.
         */
        public Boolean getAdmin() {
            return isAdmin;
        }

        public void setAdmin(Boolean admin) {
            isAdmin = admin;
        }

        public String getExtraDetails() {
            return extraDetails;
        }

        public void setExtraDetails(String extraDetails) {
            this.extraDetails = extraDetails;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getStoneOrUserId() {
            return stoneOrUserId;
        }

        public void setStoneOrUserId(String stoneOrUserId) {
            this.stoneOrUserId = stoneOrUserId;
        }

        /**
         * Same null rule as getAdmin: null when isRead was not in the JSON, until setRead stores a
         * value.
         */
        public Boolean getRead() {
            return isRead;
        }

        public void setRead(Boolean read) {
            isRead = read;
        }

        /**
         * Null when isShow was absent, so check before unboxing.
         */
        public Boolean getShow() {
            return isShow;
        }

        public void setShow(Boolean show) {
            isShow = show;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }
    }


}
