package com.nordalin.shivamjewels.Entity;

import b6.a_2;
import b6.c_2;

import java.util.List;

/**
 * Envelope for a notification list grouped by category; the c_2 values are the JSON keys, so
 * renaming a field does not change the wire name.
 */
public class Notifications {

    @a_2
    @c_2("message")
    public String message;
    @a_2
    @c_2("data")
    public List<Notifications.Datum> data ;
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
     * Static nested, unlike the inner classes in the other models, so instances can be built
     * without an enclosing Notifications.
     */
    public static class Datum {

        @a_2
        @c_2("category")
        public String category;
        /**
         * Primitive boolean, so a missing "expand" key reads as false rather than null.
         */
        @a_2
        @c_2("expand")
        public boolean expand;
        @a_2
        @c_2("content")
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
     * One notification entry; the Boolean flags stay null when the payload omits them, so callers
     * must check before unboxing.
     */
    public static class Content {

        @a_2
        @c_2("id")
        public String id;
        @a_2
        @c_2("description")
        public String description;
        @a_2
        @c_2("isAdmin")
        public Boolean isAdmin;
        @a_2
        @c_2("extraDetails")
        public String extraDetails;
        @a_2
        @c_2("userName")
        public String userName;
        @a_2
        @c_2("category")
        public String category;
        @a_2
        @c_2("stoneOrUserId")
        public String stoneOrUserId;
        @a_2
        @c_2("isRead")
        public Boolean isRead;
        @a_2
        @c_2("isShow")
        public Boolean isShow;
        @a_2
        @c_2("createdDate")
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
         * The accessor name drops the "is" prefix of the field and of the JSON key "isAdmin"; the
         * key comes from the annotation, not from this name.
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
         * Returns null when "isRead" was absent; unboxing it straight into a boolean throws
         * NullPointerException.
         */
        public Boolean getRead() {
            return isRead;
        }

        public void setRead(Boolean read) {
            isRead = read;
        }

        /**
         * Same null rule as getRead for the "isShow" key.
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
