/*
 * Gson model whose eight fields are filled from the JSON keys named in their @SerializedName
 * annotations, with a getter and setter for each. Four fields are text and four are boxed
 * Booleans; a field stays null when its key is missing from the response.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BidTermsData {
    @SerializedName("sale_TYPE_CODE")
    @Expose
    private String saleTYPECODE;
    @SerializedName("sale_TYPE_VALUE")
    @Expose
    private String saleTYPEVALUE;
    /**
     * Boxed Boolean, so it has three states: true, false and null when the key is missing.
     */
    @SerializedName("is_CHARGE")
    @Expose
    private Boolean isCHARGE;
    @SerializedName("sale_TYPE")
    @Expose
    private String saleTYPE;
    /**
     * This key and webIsBidScr are camel case, unlike the upper-case underscored keys of the other
     * fields.
     */
    @SerializedName("webIsConfirmScr")
    @Expose
    private Boolean webIsConfirmScr;
    @SerializedName("webIsBidScr")
    @Expose
    private Boolean webIsBidScr;
    /**
     * Kept as text, so a caller that needs a number must parse it and handle null.
     */
    @SerializedName("web_TYPE_DAYS")
    @Expose
    private String webTYPEDAYS;
    @SerializedName("web_TYPE_NAME")
    @Expose
    private String webTYPENAME;

    /**
     * Returns the boxed value; unboxing it into a boolean throws NullPointerException when the
     * JSON had no is_CHARGE key.
     */
    public Boolean getIsCHARGE() {
        return isCHARGE;
    }

    public void setIsCHARGE(Boolean isCHARGE) {
        this.isCHARGE = isCHARGE;
    }

    public String getSaleTYPE() {
        return saleTYPE;
    }

    public void setSaleTYPE(String saleTYPE) {
        this.saleTYPE = saleTYPE;
    }

    public String getSaleTYPECODE() {
        return saleTYPECODE;
    }

    public void setSaleTYPECODE(String saleTYPECODE) {
        this.saleTYPECODE = saleTYPECODE;
    }

    public String getSaleTYPEVALUE() {
        return saleTYPEVALUE;
    }

    public void setSaleTYPEVALUE(String saleTYPEVALUE) {
        this.saleTYPEVALUE = saleTYPEVALUE;
    }

    public Boolean getWebIsBidScr() {
        return webIsBidScr;
    }

    public void setWebIsBidScr(Boolean webIsBidScr) {
        this.webIsBidScr = webIsBidScr;
    }

    public Boolean getWebIsConfirmScr() {
        return webIsConfirmScr;
    }

    public void setWebIsConfirmScr(Boolean webIsConfirmScr) {
        this.webIsConfirmScr = webIsConfirmScr;
    }

    public String getWebTYPEDAYS() {
        return webTYPEDAYS;
    }

    public void setWebTYPEDAYS(String webTYPEDAYS) {
        this.webTYPEDAYS = webTYPEDAYS;
    }

    public String getWebTYPENAME() {
        return webTYPENAME;
    }

    public void setWebTYPENAME(String webTYPENAME) {
        this.webTYPENAME = webTYPENAME;
    }
}
