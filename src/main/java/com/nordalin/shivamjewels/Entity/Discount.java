/*
 * Holds one listed item's prices, media links, and cart, wishlist, hold, lab and bid flags. It can
 * be filled through one of three positional constructors, or built empty and filled with setters.
 * Each constructor sets its own subset of fields, so which one a caller picks decides what stays
 * at its default. Every field is a primitive or a String, so default Java serialization writes all
 * of them.
 */
package com.nordalin.shivamjewels.Entity;

public class Discount implements java.io.Serializable {
    /**
     * The numeric price field. No constructor sets it, so it stays 0.0 until setPerCaratPriceValue
     * is called. It is kept apart from the perCaratPrice text, and nothing here keeps the two in
     * step.
     */
    private double perCaratPriceValue;
    /**
     * Only the 19-argument constructor or its setter fills this. The other constructors leave it
     * at 0.0.
     */
    private double userPerCaratePrice;
    /**
     * The constructors assign this with a bare "Total = total". The parameter is lowercase, so it
     * does not hide the field and no "this." is needed.
     */
    private String Total;
    private String discount;
    private boolean hasViewRequest;
    /**
     * Starts as "" rather than null. Only the constructor that takes requestId instead of searchId
     * overwrites it. Whatever that caller passes is stored, null included.
     */
    private String requestId = "";
    private boolean isAvailableInWishList;
    private boolean isAvailableInAddToCart;
    private boolean isInLab;
    /**
     * The explicit false is the same as the Java default. All three constructors overwrite it from
     * their last boolean argument.
     */
    private boolean isHold = false;
    private boolean isAllowEditBid;
    private String stocks;
    private String serialNo;
    /**
     * The media fields start as "", but every constructor assigns the passed value as is. A null
     * argument therefore replaces the empty default.
     */
    private String imageUrl = "";
    private String certificateUrl = "";
    private String alternateMp4Url = "";
    private String stoneVideo = "";
    /**
     * Set by the first two constructors. The requestId constructor never sets it, so it is null
     * there unless setSearchId is called.
     */
    private String searchId;
    private String pktMasterId;
    private String perCaratPrice;
    private double gRap;
    private double userDiscount;
    /**
     * BidId, BidTerms and BidTermsDay are set only through their setters. No constructor touches
     * them, so they are null on a freshly built object.
     */
    private String BidId;
    private String BidTerms;
    private String BidTermsDay;
    /**
     * Set only through setAddDisc, so it is null until then.
     */
    private String addDisc;
    /**
     * Has no access modifier, so classes in this package can read it directly as well as through
     * isInWishlist(). It is a separate flag from isAvailableInWishList, and no code here ties the
     * two together.
     */
    boolean isInWishlist;

    /**
     * Package-private like isInWishlist. It is filled only by setWhislistid and is null otherwise.
     */
    String whislistid;

    /**
     * No constructor sets this. It starts false and changes only through setSelected.
     */
    private boolean isSelected = false;

    public Discount() {

    }

    /**
     * Takes 18 arguments, with searchId as the 12th. It leaves requestId at "" and
     * userPerCaratePrice at 0.0.
     */
    public Discount(double userDiscount, boolean hasViewRequest, String total, String alternateMp4Url, String stoneVideo, String imageUrl, String certificateUrl, String stocks, String serialNo, String discount, boolean isAvailableInAddToCart, String searchId, boolean isAvailableInWishList, String pktMasterId, String perCaratPrice, double gRap, boolean isInLab, boolean isHold) {
        this.userDiscount = userDiscount;
        this.hasViewRequest = hasViewRequest;
        Total = total;
        this.alternateMp4Url = alternateMp4Url;
        this.stoneVideo = stoneVideo;
        this.imageUrl = imageUrl;
        this.certificateUrl = certificateUrl;
        this.stocks = stocks;
        this.serialNo = serialNo;
        this.discount = discount;
        this.isAvailableInAddToCart = isAvailableInAddToCart;
        this.searchId = searchId;
        this.isAvailableInWishList = isAvailableInWishList;
        this.pktMasterId = pktMasterId;
        this.perCaratPrice = perCaratPrice;
        this.gRap = gRap;
        this.isInLab = isInLab;
        this.isHold = isHold;
    }

    /**
     * Takes the same arguments in the same order as the 18-argument searchId constructor, plus
     * userPerCaratePrice last. This is the only constructor that sets that field.
     */
    public Discount(double userDiscount, boolean hasViewRequest, String total, String alternateMp4Url, String stoneVideo, String imageUrl, String certificateUrl, String stocks, String serialNo, String discount, boolean isAvailableInAddToCart, String searchId, boolean isAvailableInWishList, String pktMasterId, String perCaratPrice, double gRap, boolean isInLab, boolean isHold, double userPerCaratePrice) {
        this.userDiscount = userDiscount;
        this.hasViewRequest = hasViewRequest;
        Total = total;
        this.alternateMp4Url = alternateMp4Url;
        this.stoneVideo = stoneVideo;
        this.imageUrl = imageUrl;
        this.certificateUrl = certificateUrl;
        this.stocks = stocks;
        this.serialNo = serialNo;
        this.discount = discount;
        this.isAvailableInAddToCart = isAvailableInAddToCart;
        this.searchId = searchId;
        this.isAvailableInWishList = isAvailableInWishList;
        this.pktMasterId = pktMasterId;
        this.perCaratPrice = perCaratPrice;
        this.gRap = gRap;
        this.isInLab = isInLab;
        this.isHold = isHold;
        this.userPerCaratePrice = userPerCaratePrice;
    }

    /**
     * Also takes 18 arguments, but the 12th is the boolean isAvailableInWishList, where the
     * searchId constructor has a String. The types differ at that slot, so the compiler picks the
     * overload from the argument types. Mixing up the order there fails to compile instead of
     * swapping values silently. requestId comes between pktMasterId and perCaratPrice, and
     * searchId is left null.
     */
    public Discount(double userDiscount, boolean hasViewRequest, String total, String alternateMp4Url, String stoneVideo, String imageUrl, String certificateUrl, String stocks, String serialNo, String discount, boolean isAvailableInAddToCart, boolean isAvailableInWishList, String pktMasterId, String requestId, String perCaratPrice, double gRap, boolean isInLab, boolean isHold) {

        this.userDiscount = userDiscount;
        this.hasViewRequest = hasViewRequest;
        Total = total;
        this.alternateMp4Url = alternateMp4Url;
        this.stoneVideo = stoneVideo;
        this.imageUrl = imageUrl;
        this.certificateUrl = certificateUrl;
        this.stocks = stocks;
        this.serialNo = serialNo;
        this.discount = discount;
        this.isAvailableInAddToCart = isAvailableInAddToCart;
        this.isAvailableInWishList = isAvailableInWishList;
        this.pktMasterId = pktMasterId;
        this.requestId = requestId;
        this.perCaratPrice = perCaratPrice;
        this.gRap = gRap;
        this.isInLab = isInLab;
        this.isHold = isHold;
    }

    public String getAddDisc() {
        return addDisc;
    }

    public void setAddDisc(String addDisc) {
        this.addDisc = addDisc;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getUserDiscount() {
        return userDiscount;
    }

    public void setUserDiscount(double userDiscount) {
        this.userDiscount = userDiscount;
    }

    public String getAlternateMp4Url() {
        return alternateMp4Url;
    }

    public void setAlternateMp4Url(String alternateMp4Url) {
        this.alternateMp4Url = alternateMp4Url;
    }

    public boolean isHold() {
        return isHold;
    }

    public void setHold(boolean hold) {
        isHold = hold;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getWhislistid() {
        return whislistid;
    }

    public void setWhislistid(String whislistid) {
        this.whislistid = whislistid;
    }

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getStocks() {
        return stocks;
    }

    public void setStocks(String stocks) {
        this.stocks = stocks;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isAvailableInAddToCart() {
        return isAvailableInAddToCart;
    }

    public void setAvailableInAddToCart(boolean availableInAddToCart) {
        isAvailableInAddToCart = availableInAddToCart;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public boolean isAvailableInWishList() {
        return isAvailableInWishList;
    }

    public void setAvailableInWishList(boolean availableInWishList) {
        isAvailableInWishList = availableInWishList;
    }

    public boolean isInWishlist() {
        return isInWishlist;
    }

    public void setInWishlist(boolean inWishlist) {
        isInWishlist = inWishlist;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public String getStoneVideo() {
        return stoneVideo;
    }

    public void setStoneVideo(String stoneVideo) {
        this.stoneVideo = stoneVideo;
    }

    public double getgRap() {
        return gRap;
    }

    public void setgRap(double gRap) {
        this.gRap = gRap;
    }

    public String getPktMasterId() {
        return pktMasterId;
    }

    public void setPktMasterId(String pktMasterId) {
        this.pktMasterId = pktMasterId;
    }

    public boolean isHasViewRequest() {
        return hasViewRequest;
    }

    public void setHasViewRequest(boolean hasViewRequest) {
        this.hasViewRequest = hasViewRequest;
    }

    public boolean isInLab() {
        return isInLab;
    }

    public void setInLab(boolean inLab) {
        isInLab = inLab;
    }

    public String getPerCaratPrice() {
        return perCaratPrice;
    }

    public void setPerCaratPrice(String perCaratPrice) {
        this.perCaratPrice = perCaratPrice;
    }

    public double getPerCaratPriceValue() {
        return perCaratPriceValue;
    }

    public void setPerCaratPriceValue(double perCaratPriceValue) {
        this.perCaratPriceValue = perCaratPriceValue;
    }

    public double getUserPerCaratePrice() {
        return userPerCaratePrice;
    }

    public void setUserPerCaratePrice(double userPerCaratePrice) {
        this.userPerCaratePrice = userPerCaratePrice;
    }

    public boolean isAllowEditBid() {
        return isAllowEditBid;
    }

    public void setAllowEditBid(boolean allowEditBid) {
        isAllowEditBid = allowEditBid;
    }

    public String getBidId() {
        return BidId;
    }

    public void setBidId(String bidId) {
        BidId = bidId;
    }

    public String getBidTerms() {
        return BidTerms;
    }

    public void setBidTerms(String bidTerms) {
        BidTerms = bidTerms;
    }

    public String getBidTermsDay() {
        return BidTermsDay;
    }

    public void setBidTermsDay(String bidTermsDay) {
        BidTermsDay = bidTermsDay;
    }

    @Override
    public String toString() {
        // Prints only stocks and discount; every other field is left out. For example, stocks "A1"
        // and discount "-5" give Discount{stocks='A1', discount='-5'}.
        return "Discount{" +
                "stocks='" + stocks + '\'' +
                ", discount='" + discount + '\'' +
                '}';
    }
}
