/*
 * Holds one search result as a mutable record: private fields, each read by a getter and written
 * by a setter, with no checks, derived values or other logic between them. Callers fill an
 * instance field by field and read it back. Nothing here computes one field from another, so
 * keeping prices, discounts and flags consistent is up to the code that calls the setters. Many
 * grading and price figures are stored as Strings, while the newer price fields, the bid amounts
 * and the f-prefixed amounts are doubles. Fields without an initializer start at Java's defaults
 * of null, false or 0.
 */
package com.nordalin.shivamjewels.Entity;

import java.util.Date;

/**
 * No constructor is declared, so only the implicit no-argument one exists and every field has to
 * be set one setter at a time. equals and hashCode are not overridden, so two instances with
 * identical fields are unequal under equals and count as distinct keys in hash-based collections.
 */
public class SearchResult {
    /**
     * The three URL fields start as empty strings rather than null, so their getters return a
     * non-null value until a setter runs. Passing null to one of their setters replaces that
     * default with null.
     */
    private String imageUrl = "";
    private String shapeImageUrl = "";
    private String certificateUrl = "";
    /**
     * isSelected is initialized to false explicitly, while isSelectedAll relies on the default.
     * Both start false, and no method changes one when the other is set.
     */
    private boolean isSelected = false;
    private boolean isSelectedAll;
    /**
     * id defaults to 0 until setId is called, so a caller cannot tell an unset id from one
     * deliberately set to 0.
     */
    private long id;
    private String pktMasterId;
    private String stoneName;
    /**
     * These grading, measurement and price values are kept as raw Strings and start as null.
     * Nothing here parses or checks them, so a caller doing arithmetic must parse them itself and
     * handle both null and text that is not a number.
     */
    private String tablePercentage;
    private String shapeName;
    private String color;
    private String clarity;
    private String measurement;
    private String ratio;
    private String carat;
    private String cut;
    private String polish;
    private String symmetry;
    private String florescence;
    private String lab;
    private String report;
    private String location;
    private String stock;
    private String rap;
    private String blind;
    /**
     * Disc and Total are capitalized. setDisc and setTotal assign them without this because the
     * lowercase parameter names do not shadow them.
     */
    private String Disc;
    private String Total;
    private String totDepth;
    private String rapRate;
    /**
     * The setFAssign parameter has the same name as this field, so its setter needs this.FAssign
     * to reach the field rather than the parameter.
     */
    private String FAssign;
    private String stoneVideo;
    private String searchId;
    private String requestId;
    /**
     * These prices and stoneDisc are doubles that start at 0. They are unrelated to the String
     * rap, Disc and Total fields above: setting one group does not change the other.
     */
    private double discountNew;
    private double totalPriceNew;
    private double perCaratePriceNew;
    private double stoneDisc;
    private int stoneImage;
    /**
     * flour is the String behind getflourcolor and setflourcolor. It is separate from the boolean
     * flourColor read by isflourColor, so setting either leaves the other as it was.
     */
    private String flour;
    private String gRap;
    private String gRate;
    private String weight;

    /**
     * Returns a field that is declared further down the class. Java lets instance methods use
     * fields declared anywhere in the class body.
     */
    public boolean isBideditallow() {
        return isBideditallow;
    }

    public void setBideditallow(boolean bideditallow) {
        isBideditallow = bideditallow;
    }

    /**
     * These two fields have no access modifier. Classes in the same package can therefore read and
     * write them directly, bypassing setBideditallow and setFlexible.
     */
    boolean isBideditallow,isFlexible;



    public String getBlind() {
        return blind;
    }

    public void setBlind(String blind) {
        this.blind = blind;
    }

    public String getDisc() {
        return Disc;
    }

    public void setDisc(String disc) {
        Disc = disc;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getTotDepth() {
        return totDepth;
    }

    public void setTotDepth(String totDepth) {
        this.totDepth = totDepth;
    }

    public String getRapRate() {
        return rapRate;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public String getFAssign() {
        return FAssign;
    }

    public void setFAssign(String FAssign) {
        this.FAssign = FAssign;
    }

    /**
     * These flags have no initializer, so they start false just like the flags below that are
     * initialized explicitly.
     */
    private boolean isFancyColor;
    private boolean isInLab;
    private boolean isHold;

    private boolean isAvailableInAddToCart;
    private boolean isAvailableInWishList;
    private boolean isEbidActive = false;

    /**
     * userDiscount and userPerCaratePrice both start at 0 and are set independently. No method
     * derives one from the other or from perCaratePriceNew.
     */
    private double userDiscount = 0;
    public double getUserDiscount() {
        return userDiscount;
    }

    public void setUserDiscount(double userDiscount) {
        this.userDiscount = userDiscount;
    }

    public double getUserPerCaratePrice() {
        return userPerCaratePrice;
    }

    public void setUserPerCaratePrice(double userPerCaratePrice) {
        this.userPerCaratePrice = userPerCaratePrice;
    }

    private double userPerCaratePrice = 0;
    private boolean isRevised = false;
    private boolean isInView = false;
    private boolean isSold = false;
    private boolean flourColor = false;
    private boolean isNewArrival = false;
    private boolean isInWishlist = false;
    private boolean isInOffer = false;
    /**
     * startDate and endDate keep the exact Date reference handed to their setters, and the getters
     * return that same object. Mutating the Date afterward therefore changes what this instance
     * reports.
     */
    private Date startDate;
    /**
     * Like the URL fields at the top, alternateMp4Url starts as an empty string rather than null.
     */
    private String alternateMp4Url = "";
    private boolean isPhygitalActive = false;
    private boolean hasViewRequest = false;
    private Date endDate;
    private String serialNo;
    /**
     * The wishlist figures and bid amounts are doubles with defaults of 0. The bid values here are
     * numeric, while bidDisc below is a separate String.
     */
    private double wishListDifference = 0.0;
    private double wishListOfferedDiscount = 0.0;
    private double bidOfferDisc=0;
    private double bidPPC=0;
    /**
     * This one declaration creates seven String fields, each null until set. appointmentDate is
     * kept as text, unlike startDate and endDate, which are Date objects.
     */
    private String bidId, bidDisc,userTerms,userTermsPer,bidTerms,bidTermsDay, appointmentDate;
    /**
     * Three doubles that start at 0.0. Their accessors use a lowercase f, for example getfAmt and
     * setfAmt, and callers must use those exact names.
     */
    private double fAmt = 0.0, fRate = 0.0, fPer = 0.0;
    private boolean inscription = false;

    public boolean isInscription() {
        return inscription;
    }

    public void setInscription(boolean inscription) {
        this.inscription = inscription;
    }

    /**
     * Despite its name, getflourcolor returns the String flour, not the boolean flourColor. That
     * boolean is read through isflourColor near the end of the class.
     */
    public String getflourcolor() {
        return flour;
    }

    public void setflourcolor(String flour) {
        this.flour = flour;
    }

    public String getgRap() {
        return gRap;
    }

    public void setgRap(String gRap) {
        this.gRap = gRap;
    }

    public String getgRate() {
        return gRate;
    }

    public void setgRate(String gRate) {
        this.gRate = gRate;
    }


    public double getfAmt() {
        return fAmt;
    }

    public void setfAmt(double fAmt) {
        this.fAmt = fAmt;
    }

    public double getfRate() {
        return fRate;
    }

    public void setfRate(double fRate) {
        this.fRate = fRate;
    }

    public double getfPer() {
        return fPer;
    }

    public void setfPer(double fPer) {
        this.fPer = fPer;
    }
    /**
     * getBidOfferDisc returns the double bidOfferDisc, while getBidDisc returns the String
     * bidDisc. The two are stored separately and are never synchronized.
     */
    public double getBidOfferDisc() {
        return bidOfferDisc;
    }

    public void setBidOfferDisc(double bidOfferDisc) { this.bidOfferDisc = bidOfferDisc;  }

    public double getBidPPC() {
        return bidPPC;
    }

    public void setBidPPC(double bidPPC) {
        this.bidPPC = bidPPC;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public String getBidDisc() {
        return bidDisc;
    }

    public void setBidDisc(String bidDisc) {
        this.bidDisc = bidDisc;
    }


    public String getUserTerms() {
        return userTerms;
    }

    public void setUserTerms(String userTerms) {
        this.userTerms = userTerms;
    }

    public String getUserTermsPer() {
        return userTermsPer;
    }

    public void setUserTermsPer(String userTermsPer) {
        this.userTermsPer = userTermsPer;
    }

    public String getBidTerms() {
        return bidTerms;
    }

    public void setBidTerms(String bidTerms) {
        this.bidTerms = bidTerms;
    }

    public String getBidTermsDay() {
        return bidTermsDay;
    }

    public void setBidTermsDay(String bidTermsDay) {
        this.bidTermsDay = bidTermsDay;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }


    public double getWishListDifference() {
        return wishListDifference;
    }

    public void setWishListDifference(double wishListDifference) {
        this.wishListDifference = wishListDifference;
    }

    public double getWishListOfferedDiscount() {
        return wishListOfferedDiscount;
    }

    public void setWishListOfferedDiscount(double wishListOfferedDiscount) {
        this.wishListOfferedDiscount = wishListOfferedDiscount;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isHasViewRequest() {
        return hasViewRequest;
    }

    public void setHasViewRequest(boolean hasViewRequest) {
        this.hasViewRequest = hasViewRequest;
    }

    public boolean isPhygitalActive() {
        return isPhygitalActive;
    }

    public void setPhygitalActive(boolean phygitalActive) {
        isPhygitalActive = phygitalActive;
    }

    public boolean isEbidActive() {
        return isEbidActive;
    }

    public void setEbidActive(boolean ebidActive) {
        isEbidActive = ebidActive;
    }

    public boolean isInOffer() {
        return isInOffer;
    }

    public void setInOffer(boolean inOffer) {
        isInOffer = inOffer;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the caller's Date without copying it.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStoneName() {
        return stoneName;
    }

    public void setStoneName(String stoneName) {
        this.stoneName = stoneName;
    }

    public String getAlternateMp4Url() {
        return alternateMp4Url;
    }

    public void setAlternateMp4Url(String alternateMp4Url) {
        this.alternateMp4Url = alternateMp4Url;
    }

    public boolean isNewArrival() {
        return isNewArrival;
    }

    public void setNewArrival(boolean newArrival) {
        isNewArrival = newArrival;
    }

    public boolean isInWishlist() {
        return isInWishlist;
    }

    public void setInWishlist(boolean inWishlist) {
        isInWishlist = inWishlist;
    }

    public boolean isAvailableInWishList() {
        return isAvailableInWishList;
    }

    public void setAvailableInWishList(boolean availableInWishList) {
        isAvailableInWishList = availableInWishList;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setSold(boolean sold) {
        isSold = sold;
    }

    public boolean isAvailableInAddToCart() {
        return isAvailableInAddToCart;
    }

    public void setAvailableInAddToCart(boolean availableInAddToCart) {
        isAvailableInAddToCart = availableInAddToCart;
    }


    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public String getShapeImageUrl() {
        return shapeImageUrl;
    }

    public void setShapeImageUrl(String shapeImageUrl) {
        this.shapeImageUrl = shapeImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * isSelected and isSelectedAll are independent. setSelectedAll does not update isSelected, so
     * a caller that selects everything must set each flag itself.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectedAll() {
        return isSelectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        isSelectedAll = selectedAll;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTablePercentage() {
        return tablePercentage;
    }

    public void setTablePercentage(String tablePercentage) {
        this.tablePercentage = tablePercentage;
    }

    public String getMeasurement() {
        return measurement;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public String getPktMasterId() {
        return pktMasterId;
    }

    public void setPktMasterId(String pktMasterId) {
        this.pktMasterId = pktMasterId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getCarat() {
        return carat;
    }

    public void setCarat(String carat) {
        this.carat = carat;
    }

    public String getCut() {
        return cut;
    }

    public void setCut(String cut) {
        this.cut = cut;
    }

    public String getPolish() {
        return polish;
    }

    public void setPolish(String polish) {
        this.polish = polish;
    }

    public String getSymmetry() {
        return symmetry;
    }

    public void setSymmetry(String symmetry) {
        this.symmetry = symmetry;
    }

    public String getFlorescence() {
        return florescence;
    }

    public void setFlorescence(String florescence) {
        this.florescence = florescence;
    }

    public String getLab() {
        return lab;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public boolean isInLab() {
        return isInLab;
    }

    public void setInLab(boolean inLab) {
        isInLab = inLab;
    }

    public boolean isFancyColor() {
        return isFancyColor;
    }

    public void setFancyColor(boolean fancyColor) {
        isFancyColor = fancyColor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getRap() {
        return rap;
    }

    public void setRap(String rap) {
        this.rap = rap;
    }

    public double getDiscountNew() {
        return discountNew;
    }

    public void setDiscountNew(double discountNew) {
        this.discountNew = discountNew;
    }

    public double getTotalPriceNew() {
        return totalPriceNew;
    }

    public void setTotalPriceNew(double totalPriceNew) {
        this.totalPriceNew = totalPriceNew;
    }

    public double getPerCaratePriceNew() {
        return perCaratePriceNew;
    }

    public void setPerCaratePriceNew(double perCaratePriceNew) {
        this.perCaratePriceNew = perCaratePriceNew;
    }

    public double getStoneDisc() {
        return stoneDisc;
    }

    public void setStoneDisc(double stoneDisc) {
        this.stoneDisc = stoneDisc;
    }

    /**
     * stoneImage is an int, while stoneVideo below is a String. The default for stoneImage is 0.
     */
    public int getStoneImage() {
        return stoneImage;
    }

    public void setStoneImage(int stoneImage) {
        this.stoneImage = stoneImage;
    }


    public String getStoneVideo() {
        return stoneVideo;
    }

    public void setStoneVideo(String stoneVideo) {
        this.stoneVideo = stoneVideo;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isHold() {
        return isHold;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public boolean isFlexible() {
        return isFlexible;
    }

    public void setFlexible(boolean flexible) {
        isFlexible = flexible;
    }
    /**
     * Reads isTwin, which is declared after this method and starts false until setTwin runs.
     */
    public boolean isTwin() {
        return isTwin;
    }

    public void setTwin(boolean twin) {
        isTwin = twin;
    }

    private boolean isTwin;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }


    /**
     * isPriceRevNoti, isAvailableNoti, discountChangeNoti and dispDisc have package access, so
     * same-package code can change them without the setters below. isSentDiscount is private and
     * is only reachable through its accessors.
     */
    boolean isPriceRevNoti, isAvailableNoti;
    private boolean isSentDiscount;
    double discountChangeNoti,dispDisc;

    public boolean isAvailableNoti() {
        return isAvailableNoti;
    }

    public void setAvailableNoti(boolean availableNoti) {
        isAvailableNoti = availableNoti;
    }

    public boolean isPriceRevNoti() {
        return isPriceRevNoti;
    }

    public void setPriceRevNoti(boolean priceRevNoti) {
        isPriceRevNoti = priceRevNoti;
    }

    public boolean isSentDiscount() {
        return isSentDiscount;
    }

    public void setSentDiscount(boolean sentDiscount) {
        isSentDiscount = sentDiscount;
    }

    /**
     * discountChangeNoti and dispDisc are doubles that start at 0. Nothing here ties them to
     * discountNew or userDiscount.
     */
    public double getDiscountChangeNoti() {
        return discountChangeNoti;
    }

    public void setDiscountChangeNoti(double discountChangeNoti) {
        this.discountChangeNoti = discountChangeNoti;
    }

    public double getDispDisc() {
        return dispDisc;
    }

    public void setDispDisc(double dispDisc) {
        this.dispDisc = dispDisc;
    }

    public boolean isRevised() {
        return isRevised;
    }

    public void setRevised(boolean revised) {
        isRevised = revised;
    }
    /**
     * The only writer of isInView is setisInViewing, whose name does not mirror this getter. Code
     * that looks for setters by the usual setX pattern will not find a setInView method here.
     */
    public boolean isInView() {
        return isInView;
    }

    public void setisInViewing(boolean inView) {
        isInView = inView;
    }

    public boolean isflourColor() {
        return flourColor;
    }

    /**
     * setIsflourColor writes the boolean flourColor, not the String flour that setflourcolor
     * writes. Calling one leaves the other unchanged.
     */
    public void setIsflourColor(boolean flourColor) {
        this.flourColor = flourColor;
    }

}
