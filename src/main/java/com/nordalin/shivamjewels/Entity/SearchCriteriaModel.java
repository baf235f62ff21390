package com.nordalin.shivamjewels.Entity;

import b6.a_2;
import b6.c_2;

import java.util.List;

/**
 * Envelope for search criteria; unlike the list envelopes here, data is a single object rather
 * than a List.
 */
public class SearchCriteriaModel {

    @a_2
    @c_2("message")
    public String message;
    @a_2
    @c_2("data")
    public Data data;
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
     * Non-static inner class tied to an enclosing SearchCriteriaModel. Each range is a from/to
     * pair of boxed Floats; a null end means that bound was not in the payload.
     */
    public class Data {

        @a_2
        @c_2("fromHeight")
        public Float fromHeight;
        @a_2
        @c_2("toHeight")
        public Float toHeight;
        /**
         * The list fields start at null, so an absent key leaves null rather than an empty list,
         * and callers must check before iterating.
         */
        @a_2
        @c_2("listOfSideTableBlackInclusion")
        public List<String> listOfSideTableBlackInclusion = null;
        /**
         * A list of weight ranges rather than a single from/to pair; the bounds inside are
         * Strings.
         */
        @a_2
        @c_2("listOfFromToWeights")
        public List<ListOfFromToWeight> listOfFromToWeights = null;
        @a_2
        @c_2("listOfCut")
        public List<String> listOfCut = null;
        @a_2
        @c_2("listOfPolish")
        public List<String> listOfPolish = null;
        @a_2
        @c_2("listOfSym")
        public List<String> listOfSym = null;
        @a_2
        @c_2("listOfFlou")
        public List<String> listOfFlou = null;
        @a_2
        @c_2("lab")
        public List<String> lab = null;
        @a_2
        @c_2("color")
        public List<String> color = null;
        @a_2
        @c_2("clarity")
        public List<String> clarity = null;
        @a_2
        @c_2("milky")
        public List<String> milky = null;
        @a_2
        @c_2("shade")
        public List<String> shade = null;
        @a_2
        @c_2("country")
        public List<String> country = null;
        @a_2
        @c_2("keyToSym")
        public List<String> keyToSym = null;
        @a_2
        @c_2("listOfTableBlackInclusion")
        public List<String> listOfTableBlackInclusion = null;
        @a_2
        @c_2("listOfTableWhiteInclusion")
        public List<String> listOfTableWhiteInclusion = null;
        @a_2
        @c_2("fromGirdle")
        public Float fromGirdle;
        @a_2
        @c_2("toGirdle")
        public Float toGirdle;
        @a_2
        @c_2("listOfCuletCondition")
        public List<String> listOfCuletCondition = null;
        @a_2
        @c_2("listOfExtraFacetCondition")
        public List<String> listOfExtraFacetCondition = null;
        @a_2
        @c_2("listOfTableOpenInclusion")
        public List<String> listOfTableOpenInclusion = null;
        /**
         * The boxed Boolean flags are null when their keys are omitted, which is distinct from
         * false.
         */
        @a_2
        @c_2("is3EX")
        public Boolean is3EX;
        @a_2
        @c_2("is3VG")
        public Boolean is3VG;
        @a_2
        @c_2("isNOBGM")
        public Boolean isNOBGM;
        @a_2
        @c_2("isNOBLACK")
        public Boolean isNOBLACK;
        @a_2
        @c_2("shape")
        public List<String> shape = null;
        @a_2
        @c_2("fromCrownAngle")
        public Float fromCrownAngle;
        @a_2
        @c_2("isFancyColor")
        public Boolean isFancyColor;
        @a_2
        @c_2("toCrownAngle")
        public Float toCrownAngle;
        @a_2
        @c_2("fromCrownHeight")
        public Float fromCrownHeight;
        /**
         * fromTotal and toTotal form one range even though they are declared apart; the same holds
         * for the crown, pavilion, length, depth, ratio and disc pairs.
         */
        @a_2
        @c_2("fromTotal")
        public Float fromTotal;
        @a_2
        @c_2("toCrownHeight")
        public Float toCrownHeight;
        @a_2
        @c_2("fromPavilionAngle")
        public Float fromPavilionAngle;
        @a_2
        @c_2("toPavilionAngle")
        public Float toPavilionAngle;
        @a_2
        @c_2("toTotal")
        public Float toTotal;
        @a_2
        @c_2("fromPavilionHeight")
        public Float fromPavilionHeight;
        @a_2
        @c_2("toPavilionHeight")
        public Float toPavilionHeight;
        @a_2
        @c_2("fromTable")
        public Float fromTable;
        @a_2
        @c_2("toTable")
        public Float toTable;
        @a_2
        @c_2("fromPerCarat")
        public Float fromPerCarat;
        @a_2
        @c_2("toPerCarat")
        public Float toPerCarat;
        @a_2
        @c_2("isKeyToSymInclude")
        public Boolean isKeyToSymInclude;
        @a_2
        @c_2("fromWidth")
        public Float fromWidth;
        @a_2
        @c_2("toWidth")
        public Float toWidth;
        @a_2
        @c_2("fromLength")
        public Float fromLength;
        @a_2
        @c_2("fromDepth")
        public Float fromDepth;
        @a_2
        @c_2("toLength")
        public Float toLength;
        @a_2
        @c_2("toDepth")
        public Float toDepth;
        @a_2
        @c_2("fromRatio")
        public Float fromRatio;
        @a_2
        @c_2("fromDisc")
        public Float fromDisc;
        @a_2
        @c_2("toRatio")
        public Float toRatio;
        @a_2
        @c_2("toDisc")
        public Float toDisc;
        /**
         * The only String scalar in this payload.
         */
        @a_2
        @c_2("name")
        public String name;

    }

    /**
     * Non-static inner class; both weight bounds are Strings, so any numeric comparison needs
     * parsing first.
     */
    public class ListOfFromToWeight {

        @a_2
        @c_2("fromWeight")
        public String fromWeight;
        @a_2
        @c_2("toWeight")
        public String toWeight;

    }

}
