/*
 * Gson maps the login reply onto an outer envelope and a nested Data object. The envelope holds
 * status, message, error, timeStamp and path. Data holds the user's id, names, email, company,
 * token, version strings and a set of Boolean role and state flags. Callers reach user details as
 * data.<field> after checking data is not null.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response body for the login call. Each field is bound to its JSON key by the @SerializedName annotations, so
 * renaming a Java field is harmless but changing a key string is not.
 */
public class LoginModel {

    /**
     * Stays null when the reply has no "data" key or sends JSON null. Read token and the flags
     * only after a null check.
     */
    @SerializedName(value = "data")
    @Expose
    public Data data;
    /**
     * Typed as Object, so Gson builds whatever the JSON holds here. It may be a String, a Boolean,
     * a Double for any number, a list, or a map for an object.
     */
    @SerializedName(value = "error")
    @Expose
    public Object error;
    /**
     * An Integer wrapper, so a missing key leaves it null. Comparing it to an int unboxes it and
     * would then throw.
     */
    @SerializedName(value = "status")
    @Expose
    public Integer status;
    @SerializedName(value = "message")
    @Expose
    public String message;
    @SerializedName(value = "timeStamp")
    @Expose
    public Long timeStamp;
    @SerializedName(value = "path")
    @Expose
    public String path;


    public class Data {

        /**
         * Every flag is a Boolean wrapper and is null when its key is absent. Test them with
         * Boolean.TRUE.equals(...) instead of unboxing.
         */
        @SerializedName(value = "isGuest")
        @Expose
        public Boolean isGuest;
        @SerializedName(value = "isTutorialComplet")
        @Expose
        public Boolean isTutorialComplet;
        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "firstName")
        @Expose
        public String firstName;
        @SerializedName(value = "lastName")
        @Expose
        public String lastName;
        @SerializedName(value = "userName")
        @Expose
        public String userName;
        @SerializedName(value = "email")
        @Expose
        public String email;
        @SerializedName(value = "companyName")
        @Expose
        public String companyName;
        @SerializedName(value = "token")
        @Expose
        public String token;
        @SerializedName(value = "isAuthenticated")
        @Expose
        public Boolean isAuthenticated;
        @SerializedName(value = "isShow")
        @Expose
        public Boolean isShow;
        @SerializedName(value = "isShowType")
        @Expose
        public Boolean isShowType;
        @SerializedName(value = "isAdmin")
        @Expose
        public Boolean isAdmin;
        /**
         * The version strings are kept as text. Nothing here parses or compares them.
         */
        @SerializedName(value = "iosVersion")
        @Expose
        public String iosVersion;
        @SerializedName(value = "androidVersion")
        @Expose
        public String androidVersion;
        @SerializedName(value = "isSuperAdmin")
        @Expose
        public Boolean isSuperAdmin;
        @SerializedName(value = "isCoordinator")
        @Expose
        public Boolean isCoordinator;
        @SerializedName(value = "isMigration")
        @Expose
        public Boolean isMigration;
        @SerializedName(value = "isEmailVerified")
        @Expose
        public Boolean isEmailVerified;

    }

}
