/*
 * Maps a nested JSON response onto Java objects through Gson. The top level carries error, path,
 * timeStamp, status and message alongside a data list of Datum entries. Each Datum nests a
 * MapOfOtherDetails whose pktData list holds PktDatum entries, and each PktDatum nests its own
 * MapOfOtherDetails__1 with a different set of keys. All fields are public, so callers read them
 * directly after deserialization. Numeric and flag fields are boxed types, so any key the response
 * omits or sends as null leaves that field null.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfirmedstoneEntity {

    @Expose
    @SerializedName("error")
    public Object error;
    @Expose
    @SerializedName("path")
    public String path;
    /**
     * Read as a Long. Gson fails the whole parse with a JsonSyntaxException if the value has a
     * fractional part or does not fit in a long.
     */
    @Expose
    @SerializedName("timeStamp")
    public Long timeStamp;
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Starts as null and is replaced by a list only when the response contains a data key. An
     * empty array yields an empty list, so callers must tell null apart from empty.
     */
    @Expose
    @SerializedName("data")
    public List<Datum> data = null;

    /**
     * Non-static inner class, so code outside Gson can only create one from an enclosing instance,
     * as in outer.new Datum(). Amounts and rates are Float, counts and numbers such as PCS,
     * INVOICE_NO and SALE_NO are Integer, and dates such as SALE_DATE and FLIGHT_DATE stay raw
     * Strings with no parsing.
     */
    public class Datum {

        @Expose
        @SerializedName("AVG_RAP")
        public Float avgRap;
        @Expose
        @SerializedName("TOTAL_AMOUNT")
        public Float totalAmount;
        @Expose
        @SerializedName("FLIGHT_NO")
        public String flightNo;
        @Expose
        @SerializedName("total30")
        public Float total30;
        @Expose
        @SerializedName("AVG_RATE")
        public Float avgRate;
        @Expose
        @SerializedName("PCS")
        public Integer pcs;
        @Expose
        @SerializedName("PARTY_NAME")
        public String partyName;
        @Expose
        @SerializedName("CONSIGNEE_LOCATION")
        public String consigneeLocation;
        @Expose
        @SerializedName("ACC_HAWB_NO")
        public String accHawbNo;
        /**
         * Declared Integer, so a value that is a fraction, a non-numeric string or beyond int
         * range makes Gson reject the whole parse.
         */
        @Expose
        @SerializedName("INVOICE_NO")
        public Integer invoiceNo;
        @Expose
        @SerializedName("ORDER_STATUS")
        public Integer orderStatus;
        /**
         * Holds the nested pktData list. The same key mapOfOtherDetails also appears inside each
         * PktDatum but is bound there to MapOfOtherDetails__1, a different shape, so the two
         * classes are not interchangeable.
         */
        @Expose
        @SerializedName("mapOfOtherDetails")
        public MapOfOtherDetails mapOfOtherDetails;
        @Expose
        @SerializedName("isHideStatus")
        public Boolean isHideStatus;
        @Expose
        @SerializedName("AIRLINE_NAME")
        public String airlineName;
        @Expose
        @SerializedName("SALE_DATE")
        public String saleDate;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("SALE_NO")
        public Integer saleNo;
        @Expose
        @SerializedName("FLIGHT_DATE")
        public String flightDate;
        @Expose
        @SerializedName("TOTAL_CARAT")
        public Float totalCarat;
        @Expose
        @SerializedName("D_ADDRESS")
        public String dAddress;
        /**
         * Typed Integer rather than Boolean, so a JSON true or false here fails the parse, and
         * callers compare the number themselves.
         */
        @Expose
        @SerializedName("IS_ADVANCE")
        public Integer isAdvance;
        @Expose
        @SerializedName("INVOICE_LINK")
        public String invoiceLink;
        @Expose
        @SerializedName("AVG_PER")
        public Float avgPer;

    }

    /**
     * Wrapper whose only member is the pktData list. Like Datum, it is a non-static inner class,
     * and pktData stays null when the key is absent.
     */
    public class MapOfOtherDetails {

        @Expose
        @SerializedName("pktData")
        public List<PktDatum> pktData = null;

    }


    /**
     * Static nested class, so new ConfirmedstoneEntity.PktDatum() works without an outer instance,
     * unlike Datum and the two map classes. Measures and prices are Float, codes, names and URLs
     * are String, and flags are Boolean.
     */
    public static class PktDatum {

        @Expose
        @SerializedName("soinName")
        public String soinName;
        @Expose
        @SerializedName("crownHeight")
        public Float crownHeight;
        @Expose
        @SerializedName("isFeatured")
        public Boolean isFeatured;
        @Expose
        @SerializedName("sinName")
        public String sinName;
        @Expose
        @SerializedName("sgpComment")
        public String sgpComment;
        @Expose
        @SerializedName("sbinName")
        public String sbinName;
        @Expose
        @SerializedName("codeOfShape")
        public String codeOfShape;
        @Expose
        @SerializedName("codeOfShade")
        public String codeOfShade;
        /**
         * perCaratePrice, rapRate, disc and totalPrice are each read from their own key. Nothing
         * here computes one from the others.
         */
        @Expose
        @SerializedName("perCaratePrice")
        public Float perCaratePrice;
        @Expose
        @SerializedName("codeOfLuster")
        public String codeOfLuster;
        @Expose
        @SerializedName("diameter")
        public Float diameter;
        @Expose
        @SerializedName("measurement")
        public String measurement;
        @Expose
        @SerializedName("certificateUrl")
        public String certificateUrl;
        @Expose
        @SerializedName("tbinName")
        public String tbinName;
        @Expose
        @SerializedName("comment")
        public String comment;
        @Expose
        @SerializedName("pavilionAngle")
        public Float pavilionAngle;
        @Expose
        @SerializedName("efCode")
        public String efCode;
        @Expose
        @SerializedName("toinName")
        public String toinName;
        @Expose
        @SerializedName("shapeImage")
        public String shapeImage;
        @Expose
        @SerializedName("bidConfirm")
        public Boolean bidConfirm;
        @Expose
        @SerializedName("disc")
        public Float disc;
        @Expose
        @SerializedName("inclusionPlottingUrl")
        public String inclusionPlottingUrl;
        @Expose
        @SerializedName("isSold")
        public Boolean isSold;
        @Expose
        @SerializedName("totalPrice")
        public Float totalPrice;
        @Expose
        @SerializedName("girdle")
        public Float girdle;
        @Expose
        @SerializedName("lab")
        public String lab;
        @Expose
        @SerializedName("isPhygitalActive")
        public Boolean isPhygitalActive;
        @Expose
        @SerializedName("videoUrl")
        public String videoUrl;
        @Expose
        @SerializedName("tablePercentage")
        public Float tablePercentage;
        @Expose
        @SerializedName("rapRate")
        public Float rapRate;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("certNo")
        public String certNo;
        @Expose
        @SerializedName("height")
        public Float height;
        @Expose
        @SerializedName("keyToSym")
        public String keyToSym;
        @Expose
        @SerializedName("seqNo")
        public Float seqNo;
        @Expose
        @SerializedName("codeOfPolish")
        public String codeOfPolish;
        @Expose
        @SerializedName("country")
        public String country;
        @Expose
        @SerializedName("alternateMp4Url")
        public String alternateMp4Url;
        @Expose
        @SerializedName("isInLab")
        public Boolean isInLab;
        @Expose
        @SerializedName("crownAngle")
        public Float crownAngle;
        @Expose
        @SerializedName("codeOfMilky")
        public String codeOfMilky;
        @Expose
        @SerializedName("tinName")
        public String tinName;
        @Expose
        @SerializedName("carat")
        public Float carat;
        @Expose
        @SerializedName("cutPolishSymmetry")
        public String cutPolishSymmetry;
        @Expose
        @SerializedName("fOvertone")
        public String fOvertone;
        @Expose
        @SerializedName("codeOfColorForDisplay")
        public String codeOfColorForDisplay;
        @Expose
        @SerializedName("codeOfColor")
        public String codeOfColor;
        @Expose
        @SerializedName("fColor")
        public String fColor;
        @Expose
        @SerializedName("codeOfCulet")
        public String codeOfCulet;
        @Expose
        @SerializedName("roughOrigin")
        public String roughOrigin;
        @Expose
        @SerializedName("proportionUrl")
        public String proportionUrl;
        @Expose
        @SerializedName("strLn")
        public Float strLn;
        @Expose
        @SerializedName("baseDisc")
        public Float baseDisc;
        @Expose
        @SerializedName("eyeClean")
        public String eyeClean;
        @Expose
        @SerializedName("codeOfCut")
        public String codeOfCut;
        @Expose
        @SerializedName("lrHalf")
        public Float lrHalf;
        @Expose
        @SerializedName("isFancy")
        public Boolean isFancy;
        @Expose
        @SerializedName("fIntensity")
        public String fIntensity;
        @Expose
        @SerializedName("imageUrl")
        public String imageUrl;
        @Expose
        @SerializedName("gRate")
        public Float gRate;
        @Expose
        @SerializedName("gRap")
        public Float gRap;
        @Expose
        @SerializedName("ratio")
        public Float ratio;
        @Expose
        @SerializedName("length")
        public Float length;
        @Expose
        @SerializedName("saveVideoUrl")
        public String saveVideoUrl;
        @Expose
        @SerializedName("codeOfFluorescence")
        public String codeOfFluorescence;
        /**
         * Same JSON key as Datum.mapOfOtherDetails, but bound to MapOfOtherDetails__1, which holds
         * sale, bid and amount fields instead of a list.
         */
        @Expose
        @SerializedName("mapOfOtherDetails")
        public MapOfOtherDetails__1 mapOfOtherDetails;
        @Expose
        @SerializedName("pavilionHeight")
        public Float pavilionHeight;
        @Expose
        @SerializedName("serialNo")
        public String serialNo;
        @Expose
        @SerializedName("codeOfClarity")
        public String codeOfClarity;
        @Expose
        @SerializedName("inscription")
        public String inscription;
        @Expose
        @SerializedName("gridleDesc")
        public String gridleDesc;
        @Expose
        @SerializedName("shape")
        public String shape;
        @Expose
        @SerializedName("stoneId")
        public String stoneId;
        @Expose
        @SerializedName("totDepth")
        public Float totDepth;
        @Expose
        @SerializedName("width")
        public Float width;
        @Expose
        @SerializedName("isHold")
        public Boolean isHold;
        @Expose
        @SerializedName("codeOfSymmentry")
        public String codeOfSymmentry;
        @Expose
        @SerializedName("giDate")
        public String giDate;
    }


    public class MapOfOtherDetails__1 {

        @Expose
        @SerializedName("wvdAmt")
        public Float wvdAmt;
        @Expose
        @SerializedName("soinCodeFn")
        public String soinCodeFn;
        @Expose
        @SerializedName("famt")
        public Float famt;
        @Expose
        @SerializedName("blind")
        public String blind;
        @Expose
        @SerializedName("fper")
        public Float fper;
        @Expose
        @SerializedName("fppc")
        public Float fppc;
        @Expose
        @SerializedName("extraFacetSn")
        public String extraFacetSn;
        @Expose
        @SerializedName("sale_TYPEBid")
        public String saleTYPEBid;
        @Expose
        @SerializedName("sinCodeFn")
        public String sinCodeFn;
        @Expose
        @SerializedName("sbinCodeFn")
        public String sbinCodeFn;
        @Expose
        @SerializedName("isInstantConfirm")
        public Boolean isInstantConfirm;
        @Expose
        @SerializedName("isflourColor")
        public Boolean isflourColor;
        @Expose
        @SerializedName("sale_TYPE_VALUEBid")
        public String saleTYPEVALUEBid;
        @Expose
        @SerializedName("tbinCodeFn")
        public String tbinCodeFn;
        @Expose
        @SerializedName("sale_TYPE_VALUE")
        public String saleTYPEVALUE;
        @Expose
        @SerializedName("sale_TYPE")
        public String saleTYPE;
        /**
         * bidConfirm also exists directly on PktDatum. The two are read from different levels of
         * the JSON and are not linked.
         */
        @Expose
        @SerializedName("bidConfirm")
        public Boolean bidConfirm;
        @Expose
        @SerializedName("tinCodeFn")
        public String tinCodeFn;
        @Expose
        @SerializedName("toinCodeFn")
        public String toinCodeFn;

    }


}
