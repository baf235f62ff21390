/*
 * Maps a JSON reply that holds one set of stone search criteria, not a list: data is a single Data
 * object. Data mixes three kinds of filter: lists of allowed String values, from/to pairs of Float
 * bounds, and Boolean switches, with weight ranges nested as ListOfFromToWeight entries. Gson
 * matches each field by its key, so the scattered order of the from/to fields does not matter, and
 * any missing key leaves its field null.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchCriteriaModel {

    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Declared as one Data object, unlike the list-typed data fields of the other reply classes,
     * so the JSON value under data must be an object.
     */
    @Expose
    @SerializedName("data")
    public Data data;
    /**
     * Object, so Gson stores whichever JSON shape arrives, for example a map or a list.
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

    /**
     * Non-static inner class: creating one with new needs an enclosing SearchCriteriaModel.
     */
    public class Data {

        /**
         * Bounds are boxed Floats, so null marks a bound that was not sent, distinct from 0. A
         * float keeps about seven significant digits, so 62.35 is held as the nearest float value.
         */
        @Expose
        @SerializedName("fromHeight")
        public Float fromHeight;
        @Expose
        @SerializedName("toHeight")
        public Float toHeight;
        /**
         * The explicit null matches the default; Gson leaves a list null, not empty, when its key
         * is missing, so callers must null-check before iterating.
         */
        @Expose
        @SerializedName("listOfSideTableBlackInclusion")
        public List<String> listOfSideTableBlackInclusion = null;
        /**
         * Each element carries its own weight pair, so several weight ranges can be sent at once.
         */
        @Expose
        @SerializedName("listOfFromToWeights")
        public List<ListOfFromToWeight> listOfFromToWeights = null;
        @Expose
        @SerializedName("listOfCut")
        public List<String> listOfCut = null;
        @Expose
        @SerializedName("listOfPolish")
        public List<String> listOfPolish = null;
        @Expose
        @SerializedName("listOfSym")
        public List<String> listOfSym = null;
        @Expose
        @SerializedName("listOfFlou")
        public List<String> listOfFlou = null;
        @Expose
        @SerializedName("lab")
        public List<String> lab = null;
        @Expose
        @SerializedName("color")
        public List<String> color = null;
        @Expose
        @SerializedName("clarity")
        public List<String> clarity = null;
        @Expose
        @SerializedName("milky")
        public List<String> milky = null;
        @Expose
        @SerializedName("shade")
        public List<String> shade = null;
        @Expose
        @SerializedName("country")
        public List<String> country = null;
        @Expose
        @SerializedName("keyToSym")
        public List<String> keyToSym = null;
        @Expose
        @SerializedName("listOfTableBlackInclusion")
        public List<String> listOfTableBlackInclusion = null;
        @Expose
        @SerializedName("listOfTableWhiteInclusion")
        public List<String> listOfTableWhiteInclusion = null;
        @Expose
        @SerializedName("fromGirdle")
        public Float fromGirdle;
        @Expose
        @SerializedName("toGirdle")
        public Float toGirdle;
        @Expose
        @SerializedName("listOfCuletCondition")
        public List<String> listOfCuletCondition = null;
        @Expose
        @SerializedName("listOfExtraFacetCondition")
        public List<String> listOfExtraFacetCondition = null;
        @Expose
        @SerializedName("listOfTableOpenInclusion")
        public List<String> listOfTableOpenInclusion = null;
        /**
         * Boxed flags: null when absent, and unboxing a null one into boolean throws
         * NullPointerException.
         */
        @Expose
        @SerializedName("is3EX")
        public Boolean is3EX;
        @Expose
        @SerializedName("is3VG")
        public Boolean is3VG;
        @Expose
        @SerializedName("isNOBGM")
        public Boolean isNOBGM;
        @Expose
        @SerializedName("isNOBLACK")
        public Boolean isNOBLACK;
        @Expose
        @SerializedName("shape")
        public List<String> shape = null;
        @Expose
        @SerializedName("fromCrownAngle")
        public Float fromCrownAngle;
        @Expose
        @SerializedName("isFancyColor")
        public Boolean isFancyColor;
        @Expose
        @SerializedName("toCrownAngle")
        public Float toCrownAngle;
        @Expose
        @SerializedName("fromCrownHeight")
        public Float fromCrownHeight;
        @Expose
        @SerializedName("fromTotal")
        public Float fromTotal;
        @Expose
        @SerializedName("toCrownHeight")
        public Float toCrownHeight;
        @Expose
        @SerializedName("fromPavilionAngle")
        public Float fromPavilionAngle;
        @Expose
        @SerializedName("toPavilionAngle")
        public Float toPavilionAngle;
        @Expose
        @SerializedName("toTotal")
        public Float toTotal;
        @Expose
        @SerializedName("fromPavilionHeight")
        public Float fromPavilionHeight;
        @Expose
        @SerializedName("toPavilionHeight")
        public Float toPavilionHeight;
        @Expose
        @SerializedName("fromTable")
        public Float fromTable;
        @Expose
        @SerializedName("toTable")
        public Float toTable;
        @Expose
        @SerializedName("fromPerCarat")
        public Float fromPerCarat;
        @Expose
        @SerializedName("toPerCarat")
        public Float toPerCarat;
        /**
         * Boolean paired with the keyToSym list above; like the other flags it is null when
         * absent.
         */
        @Expose
        @SerializedName("isKeyToSymInclude")
        public Boolean isKeyToSymInclude;
        @Expose
        @SerializedName("fromWidth")
        public Float fromWidth;
        @Expose
        @SerializedName("toWidth")
        public Float toWidth;
        @Expose
        @SerializedName("fromLength")
        public Float fromLength;
        @Expose
        @SerializedName("fromDepth")
        public Float fromDepth;
        @Expose
        @SerializedName("toLength")
        public Float toLength;
        @Expose
        @SerializedName("toDepth")
        public Float toDepth;
        @Expose
        @SerializedName("fromRatio")
        public Float fromRatio;
        /**
         * fromDisc and toDisc form another Float range, declared apart from each other like
         * fromRatio and toRatio; match them by name, not position.
         */
        @Expose
        @SerializedName("fromDisc")
        public Float fromDisc;
        @Expose
        @SerializedName("toRatio")
        public Float toRatio;
        @Expose
        @SerializedName("toDisc")
        public Float toDisc;
        @Expose
        @SerializedName("name")
        public String name;

    }

    /**
     * Weight bounds are Strings here, unlike the Float bounds in Data, so comparing them
     * numerically needs parsing; for example "0.30" and "0.3" are different strings.
     */
    public class ListOfFromToWeight {

        @Expose
        @SerializedName("fromWeight")
        public String fromWeight;
        @Expose
        @SerializedName("toWeight")
        public String toWeight;

    }

}
