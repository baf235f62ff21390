/*
 * Maps a paged stone search response from JSON through Gson. The top level carries status,
 * message, path, error and timeStamp beside a Data block; Data wraps one Content page; Content
 * holds the list of StoneContent rows plus paging fields and nested Pageable and ContentSort
 * objects, and each StoneContent may carry a MapOfOtherDetails. Every field is public, boxed and
 * tagged with @Expose and @SerializedName, so a field stays null when its key is absent or null in
 * the JSON. The nested types are inner classes, not static ones, so Java code that builds one
 * outside deserialization needs an enclosing instance, as in model.new Data().
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchStoneResultModel {
    /**
     * Holds the whole payload and is null when the response has no data key, so check it for null
     * before reading data.content.
     */
    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives: strings stay strings,
     * numbers become Double, arrays become lists and objects become maps.
     */
    @Expose
    @SerializedName("error")
    public Object error;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("path")
    public String path;

    /**
     * Boxed, so an absent status is null, and unboxing it into a primitive, as in int s =
     * model.status, throws NullPointerException.
     */
    @Expose
    @SerializedName("status")
    public Integer status;

    /**
     * Long rather than Integer, so values above 2147483647 still fit; a number too large even for
     * Long makes the parse fail.
     */
    @Expose
    @SerializedName("timeStamp")
    public Long timeStamp;

    public class Data {
        @Expose
        @SerializedName("content")
        public Content content;

        /**
         * Boolean rather than boolean, so a missing key leaves null; test it with
         * Boolean.TRUE.equals(...) rather than unboxing it.
         */
        @Expose
        @SerializedName("isMorethenLimits")
        public Boolean isMorethenLimits;
    }

    public class Content {

        /**
         * Starts null and stays null when the JSON has no content key or sends null, so any loop
         * over it needs a guard; an empty JSON array gives an empty list instead.
         */
        @Expose
        @SerializedName("content")
        public List<StoneContent> content = null;

        @Expose
        @SerializedName("first")
        public Boolean first;

        @Expose
        @SerializedName("last")
        public Boolean last;

        @Expose
        @SerializedName("number")
        public Integer number;

        @Expose
        @SerializedName("numberOfElements")
        public Integer numberOfElements;

        /**
         * Null when the page has no pageable key; Pageable and Content each carry their own sort
         * block.
         */
        @Expose
        @SerializedName("pageable")
        public Pageable pageable;

        @Expose
        @SerializedName("size")
        public Integer size;

        /**
         * Typed as ContentSort, not Sort; the two classes have the same fields but are distinct
         * types, so a value of one cannot be assigned to the other.
         */
        @Expose
        @SerializedName("sort")
        public ContentSort sort;

        /**
         * Boxed Integer, so a count beyond 2147483647 fails the parse, and an absent key leaves
         * null rather than 0.
         */
        @Expose
        @SerializedName("totalElements")
        public Integer totalElements;

        @Expose
        @SerializedName("totalPages")
        public Integer totalPages;
    }

    /**
     * Nested paging block read from the pageable key inside Content; its own sort field uses the
     * Sort class rather than ContentSort.
     */
    public class Pageable {

        @Expose
        @SerializedName("offset")
        public Integer offset;

        @Expose
        @SerializedName("pageNumber")
        public Integer pageNumber;

        @Expose
        @SerializedName("pageSize")
        public Integer pageSize;

        @Expose
        @SerializedName("paged")
        public Boolean paged;

        @Expose
        @SerializedName("sort")
        public Sort sort;

        @Expose
        @SerializedName("unpaged")
        public Boolean unpaged;

    }

    public class Sort {
        /**
         * sorted and unsorted are separate keys, so nothing here keeps them opposite; each one is
         * null when its key is absent.
         */
        @Expose
        @SerializedName("sorted")
        public Boolean sorted;

        @Expose
        @SerializedName("unsorted")
        public Boolean unsorted;

    }


    /**
     * One stone row. Decimal values such as carat, the discounts and the prices are Float, which
     * keeps about seven significant digits, so a totalPrice of 12345678.9 is stored as 12345679.0.
     * The Integer order fields and the Boolean flags are null whenever their keys are missing.
     */
    public class StoneContent {
        @Expose
        @SerializedName("baseDisc")
        public Float baseDisc;

        @Expose
        @SerializedName("baseDiscDiff")
        public Float baseDiscDiff;

        @Expose
        @SerializedName("brownShadeMasterOrder")
        public Integer brownShadeMasterOrder;

        @Expose
        @SerializedName("carat")
        public Float carat;

        /**
         * The quoted key is matched exactly against the response, so the Java field can be renamed
         * freely, but editing the quoted string changes which JSON value fills it.
         */
        @Expose
        @SerializedName("caratGrpupOrder")
        public Integer caratGrpupOrder;

        @Expose
        @SerializedName("certNo")
        public String certNo;

        @Expose
        @SerializedName("certificateUrl")
        public String certificateUrl;

        @Expose
        @SerializedName("clarityMasterOrder")
        public Integer clarityMasterOrder;

        @Expose
        @SerializedName("codeOfClarity")
        public String codeOfClarity;

        @Expose
        @SerializedName("codeOfColor")
        public String codeOfColor;

        @Expose
        @SerializedName("codeOfColorForDisplay")
        public String codeOfColorForDisplay;

        @Expose
        @SerializedName("codeOfCulet")
        public String codeOfCulet;

        @Expose
        @SerializedName("codeOfCut")
        public String codeOfCut;

        @Expose
        @SerializedName("codeOfFluorescence")
        public String codeOfFluorescence;

        @Expose
        @SerializedName("codeOfLuster")
        public String codeOfLuster;

        @Expose
        @SerializedName("codeOfMilky")
        public String codeOfMilky;

        @Expose
        @SerializedName("codeOfPolish")
        public String codeOfPolish;

        @Expose
        @SerializedName("codeOfShade")
        public String codeOfShade;

        @Expose
        @SerializedName("codeOfShape")
        public String codeOfShape;

        @Expose
        @SerializedName("codeOfSymmentry")
        public String codeOfSymmentry;

        @Expose
        @SerializedName("colorOrder")
        public Integer colorOrder;

        @Expose
        @SerializedName("country")
        public String country;

        @Expose
        @SerializedName("crownAngle")
        public Float crownAngle;

        @Expose
        @SerializedName("crownHeight")
        public Float crownHeight;

        @Expose
        @SerializedName("cutPolishSymmentryMasterOrder")
        public Integer cutPolishSymmentryMasterOrder;

        @Expose
        @SerializedName("cutPolishSymmetry")
        public String cutPolishSymmetry;

        @Expose
        @SerializedName("diameter")
        public Float diameter;

        @Expose
        @SerializedName("disc")
        public Float disc;

        @Expose
        @SerializedName("discDiff")
        public Float discDiff;

        @Expose
        @SerializedName("discOrignal")
        public Float discOrignal;

        @Expose
        @SerializedName("efCode")
        public String efCode;

        @Expose
        @SerializedName("eyeClean")
        public String eyeClean;

        @Expose
        @SerializedName("fColor")
        public String fColor;

        @Expose
        @SerializedName("fIntensity")
        public String fIntensity;

        @Expose
        @SerializedName("fOvertone")
        public String fOvertone;

        @Expose
        @SerializedName("fancyIntensityOrder")
        public Integer fancyIntensityOrder;

        @Expose
        @SerializedName("fancyOvertoneOrder")
        public Integer fancyOvertoneOrder;

        @Expose
        @SerializedName("flourColor")
        public String flourColor;

        @Expose
        @SerializedName("fluorescenceMasterOrder")
        public Integer fluorescenceMasterOrder;

        @Expose
        @SerializedName("gRap")
        public Float gRap;

        @Expose
        @SerializedName("gRate")
        public Float gRate;

        /**
         * Kept as raw text; any date handling must parse it first, and it is null when the key is
         * absent.
         */
        @Expose
        @SerializedName("giDate")
        public String giDate;

        @Expose
        @SerializedName("girdle")
        public Float girdle;

        @Expose
        @SerializedName("gridleDesc")
        public String gridleDesc;

        @Expose
        @SerializedName("hasViewRequest")
        public Boolean hasViewRequest;

        @Expose
        @SerializedName("height")
        public Float height;

        /**
         * id, pid, stoneId and serialNo are separate String keys; nothing here ties them together,
         * so each is filled only from its own key.
         */
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("imageUrl")
        public String imageUrl;

        @Expose
        @SerializedName("inscription")
        public String inscription;

        @Expose
        @SerializedName("isEbid")
        public Boolean isEbid;

        @Expose
        @SerializedName("isFancy")
        public Boolean isFancy;

        @Expose
        @SerializedName("isFeatured")
        public Boolean isFeatured;

        @Expose
        @SerializedName("isHold")
        public Boolean isHold;

        @Expose
        @SerializedName("isInLab")
        public Boolean isInLab;

        @Expose
        @SerializedName("isInOffer")
        public Boolean isInOffer;

        @Expose
        @SerializedName("isNewArrival")
        public Boolean isNewArrival;

        @Expose
        @SerializedName("isPhygitalActive")
        public Boolean isPhygitalActive;

        @Expose
        @SerializedName("isRepeateBid")
        public Boolean isRepeateBid;

        @Expose
        @SerializedName("isRevised")
        public Boolean isRevised;

        @Expose
        @SerializedName("isSold")
        public Boolean isSold;

        @Expose
        @SerializedName("keyToSym")
        public String keyToSym;

        @Expose
        @SerializedName("lab")
        public String lab;

        @Expose
        @SerializedName("labMasterOrder")
        public Integer labMasterOrder;

        @Expose
        @SerializedName("length")
        public Float length;

        @Expose
        @SerializedName("lrHalf")
        public String lrHalf;

        /**
         * Nested object that is null when the row has no mapOfOtherDetails key, so guard it before
         * reading its fields.
         */
        @Expose
        @SerializedName("mapOfOtherDetails")
        public MapOfOtherDetails mapOfOtherDetails;

        @Expose
        @SerializedName("measurement")
        public String measurement;

        @Expose
        @SerializedName("milkMasterOrder")
        public Integer milkMasterOrder;

        @Expose
        @SerializedName("pavilionAngle")
        public Float pavilionAngle;

        @Expose
        @SerializedName("pavilionHeight")
        public Float pavilionHeight;

        /**
         * Read as sent; nothing here recomputes it from carat and totalPrice, so the three values
         * keep whatever the response held.
         */
        @Expose
        @SerializedName("perCaratePrice")
        public Float perCaratePrice;

        @Expose
        @SerializedName("pid")
        public String pid;

        @Expose
        @SerializedName("proportionUrl")
        public String proportionUrl;

        @Expose
        @SerializedName("rapRate")
        public Float rapRate;

        @Expose
        @SerializedName("ratio")
        public Float ratio;

        @Expose
        @SerializedName("revisedDate")
        public String revisedDate;

        @Expose
        @SerializedName("roughOrigin")
        public String roughOrigin;

        @Expose
        @SerializedName("saveVideoUrl")
        public String saveVideoUrl;

        @Expose
        @SerializedName("serialNo")
        public String serialNo;

        @Expose
        @SerializedName("sgpComment")
        public String sgpComment;

        @Expose
        @SerializedName("shape")
        public String shape;

        @Expose
        @SerializedName("shapeImage")
        public String shapeImage;

        @Expose
        @SerializedName("shapeOrder")
        public Integer shapeOrder;

        @Expose
        @SerializedName("sinName")
        public String sinName;

        @Expose
        @SerializedName("soinName")
        public String soinName;

        @Expose
        @SerializedName("stoneId")
        public String stoneId;

        @Expose
        @SerializedName("strLn")
        public String strLn;

        @Expose
        @SerializedName("tablePercentage")
        public Float tablePercentage;

        @Expose
        @SerializedName("tbinName")
        public String tbinName;

        @Expose
        @SerializedName("tinName")
        public String tinName;

        @Expose
        @SerializedName("totDepth")
        public Float totDepth;

        @Expose
        @SerializedName("totalPrice")
        public Float totalPrice;

        /**
         * Integer, so a fractional JSON value such as 1.5 in this key makes the parse fail.
         */
        @Expose
        @SerializedName("twinNoSoftware")
        public Integer twinNoSoftware;

        @Expose
        @SerializedName("videoUrl")
        public String videoUrl;

        @Expose
        @SerializedName("width")
        public Float width;
    }


    /**
     * Same fields as Sort but a separate type, used only by Content.sort, while Pageable.sort uses
     * Sort.
     */
    public class ContentSort {
        @Expose
        @SerializedName("sorted")
        public Boolean sorted;

        @Expose
        @SerializedName("unsorted")
        public Boolean unsorted;

    }

    /**
     * Extra per-stone codes kept as Fn and Sn pairs, all String except the isflourColor flag.
     */
    public class MapOfOtherDetails {

        /**
         * The blank line below does not detach these annotations; both still apply to
         * extraFacetFn.
         */
        @Expose
        @SerializedName("extraFacetFn")

        public String extraFacetFn;

        @Expose
        @SerializedName("extraFacetSn")
        public String extraFacetSn;

        @Expose
        @SerializedName("girdleOpenCodeFn")
        public String girdleOpenCodeFn;

        @Expose
        @SerializedName("girdleOpenCodeSn")
        public String girdleOpenCodeSn;

        @Expose
        @SerializedName("isflourColor")
        public Boolean isflourColor;

        @Expose
        @SerializedName("pavOpenCodeFn")
        public String pavOpenCodeFn;

        @Expose
        @SerializedName("pavOpenCodeSn")
        public String pavOpenCodeSn;

        @Expose
        @SerializedName("redSpotFn")
        public String redSpotFn;

        @Expose
        @SerializedName("redSpotSn")
        public String redSpotSn;

        @Expose
        @SerializedName("sbinCodeFn")
        public String sbinCodeFn;

        @Expose
        @SerializedName("sbinCodeSn")
        public String sbinCodeSn;

        @Expose
        @SerializedName("sinCodeFn")
        public String sinCodeFn;

        @Expose
        @SerializedName("sinCodeSn")
        public String sinCodeSn;

        @Expose
        @SerializedName("soinCodeFn")
        public String soinCodeFn;

        @Expose
        @SerializedName("soinCodeSn")
        public String soinCodeSn;

        @Expose
        @SerializedName("tbinCodeFn")
        public String tbinCodeFn;

        @Expose
        @SerializedName("tbinCodeSn")
        public String tbinCodeSn;

        @Expose
        @SerializedName("tinCodeFn")
        public String tinCodeFn;

        @Expose
        @SerializedName("tinCodeSn")
        public String tinCodeSn;

        @Expose
        @SerializedName("toinCodeFn")
        public String toinCodeFn;

        @Expose
        @SerializedName("toinCodeSn")
        public String toinCodeSn;

    }
}
