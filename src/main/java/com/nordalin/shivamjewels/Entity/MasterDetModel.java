/*
 * Gson maps a reply onto the same status, message, error, timeStamp and path envelope as the login
 * reply. The reply's Data holds one list per lookup table plus an isEBid string. Each table has
 * its own inner class with an id and a name field, and most also have an Integer order field. Some
 * add shortName, an image string, or created and modified fields kept as raw text. Gson keeps each
 * list in the order of the JSON array; nothing here sorts by the order fields.
 */
package com.nordalin.shivamjewels.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response carrying the lookup lists (shape, colour, clarity, lab and more) that fill filter
 * choices. Each field is bound to its JSON key through the @SerializedName annotations.
 */
public class MasterDetModel {

    /**
     * Null if the reply has no "data" key, so check it before reaching any list.
     */
    @SerializedName(value = "data")
    @Expose
    public Data data;
    /**
     * Object-typed like the login reply's error, so its runtime type follows the JSON value.
     */
    @SerializedName(value = "error")
    @Expose
    public Object error;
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

    /**
     * The order field comes first here. The two date fields are plain strings and are never
     * parsed.
     */
    public class ClarityMaster {

        @SerializedName(value = "clarityMasterOrder")
        @Expose
        public Integer clarityMasterOrder;
        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "clarityMasterName")
        @Expose
        public String clarityMasterName;
        @SerializedName(value = "createdDate")
        @Expose
        public String createdDate;
        @SerializedName(value = "lastModifiedDate")
        @Expose
        public String lastModifiedDate;

    }

    /**
     * Besides id, name, order and shortName, this class keeps createdBy, lastModifiedBy and two
     * date strings exactly as the reply sends them.
     */
    public class BrownShadeMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "brownShadeMasterName")
        @Expose
        public String brownShadeMasterName;
        @SerializedName(value = "brownShadeMasterOrder")
        @Expose
        public Integer brownShadeMasterOrder;
        @SerializedName(value = "createdDate")
        @Expose
        public String createdDate;
        @SerializedName(value = "lastModifiedDate")
        @Expose
        public String lastModifiedDate;
        @SerializedName(value = "createdBy")
        @Expose
        public String createdBy;
        @SerializedName(value = "shortName")
        @Expose
        public String shortName;
        @SerializedName(value = "lastModifiedBy")
        @Expose
        public String lastModifiedBy;

    }

    /**
     * Only id, name and order, with no shortName.
     */
    public class ColorMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "colorName")
        @Expose
        public String colorName;
        @SerializedName(value = "colorOrder")
        @Expose
        public Integer colorOrder;

    }

    /**
     * Adds shortName beside the usual id, name and order.
     */
    public class CountryMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "countryMasterName")
        @Expose
        public String countryMasterName;
        @SerializedName(value = "countryMasterOrder")
        @Expose
        public Integer countryMasterOrder;
        @SerializedName(value = "shortName")
        @Expose
        public String shortName;

    }

    /**
     * The keys are spelled cutPolishSymmentryMaster…, which differs from this class's name. These
     * fields must keep that exact key spelling or Gson leaves them null.
     */
    public class CutPolishSymmetryMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "cutPolishSymmentryMasterName")
        @Expose
        public String cutPolishSymmentryMasterName;
        @SerializedName(value = "cutPolishSymmentryMasterOrder")
        @Expose
        public Integer cutPolishSymmentryMasterOrder;

    }

    /**
     * Gson matches keys by exact case. Most keys here start with a capital, such as
     * "ClarityMaster", while "roughOrigin" and "isEBid" do not. Each list is set to null and stays
     * null when its key is missing, so check before iterating.
     */
    public class Data {

        @SerializedName(value = "roughOrigin")
        @Expose
        public List<RoughOrigin> roughOrigin = null;
        @SerializedName(value = "ClarityMaster")
        @Expose
        public List<ClarityMaster> clarityMaster = null;
        @SerializedName(value = "BrownShadeMaster")
        @Expose
        public List<BrownShadeMaster> brownShadeMaster = null;
        @SerializedName(value = "ColorMaster")
        @Expose
        public List<ColorMaster> colorMaster = null;
        @SerializedName(value = "CountryMaster")
        @Expose
        public List<CountryMaster> countryMaster = null;
        @SerializedName(value = "CutPolishSymmetryMaster")
        @Expose
        public List<CutPolishSymmetryMaster> cutPolishSymmetryMaster = null;
        @SerializedName(value = "FluorescenceMaster")
        @Expose
        public List<FluorescenceMaster> fluorescenceMaster = null;
        @SerializedName(value = "FancyColorIntensityMaster")
        @Expose
        public List<FancyColorIntensityMaster> fancyColorIntensityMaster = null;
        @SerializedName(value = "FancyOvertoneMaster")
        @Expose
        public List<FancyOvertoneMaster> fancyOvertoneMaster = null;
        @SerializedName(value = "FancyColorMaster")
        @Expose
        public List<FancyColorMaster> fancyColorMaster = null;
        @SerializedName(value = "KeyToSymMaster")
        @Expose
        public List<KeyToSymMaster> keyToSymMaster = null;
        @SerializedName(value = "ShapeMaster")
        @Expose
        public List<ShapeMaster> shapeMaster = null;
        /**
         * This field has the same name as the SubShapeMaster class. Inside Data, the bare name in
         * an expression means the field, because Java prefers a variable over a type when a simple
         * name is ambiguous.
         */
        @SerializedName(value = "SubShapeMaster")
        @Expose
        public List<SubShapeMaster> SubShapeMaster = null;
        @SerializedName(value = "LabMaster")
        @Expose
        public List<LabMaster> labMaster = null;
        @SerializedName(value = "MilkMaster")
        @Expose
        public List<MilkMaster> milkMaster = null;
        /**
         * A String, not a Boolean. Gson's string reading also accepts a JSON boolean or number as
         * text, so test it with a string comparison such as "true".equals(isEBid).
         */
        @SerializedName(value = "isEBid")
        @Expose
        public String isEBid;

    }

    /**
     * Holds id, name and order for the colour-intensity table.
     */
    public class FancyColorIntensityMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "fancyIntensityName")
        @Expose
        public String fancyIntensityName;
        @SerializedName(value = "fancyIntensityOrder")
        @Expose
        public Integer fancyIntensityOrder;

    }

    /**
     * Holds id, name and order for the fancy-colour table.
     */
    public class FancyColorMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "fancyColorName")
        @Expose
        public String fancyColorName;
        @SerializedName(value = "fancyColorOrder")
        @Expose
        public Integer fancyColorOrder;

    }

    /**
     * Holds id, name and order for the overtone table.
     */
    public class FancyOvertoneMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "fancyOvertoneName")
        @Expose
        public String fancyOvertoneName;
        @SerializedName(value = "fancyOvertoneOrder")
        @Expose
        public Integer fancyOvertoneOrder;

    }

    /**
     * Adds shortName beside the usual id, name and order.
     */
    public class FluorescenceMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "fluorescenceMasterName")
        @Expose
        public String fluorescenceMasterName;
        @SerializedName(value = "fluorescenceMasterOrder")
        @Expose
        public Integer fluorescenceMasterOrder;
        @SerializedName(value = "shortName")
        @Expose
        public String shortName;

    }

    /**
     * The name key is keyToSymName, while the order key is keyToSymMasterOrder. The two follow
     * different patterns and each must stay as written.
     */
    public class KeyToSymMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "keyToSymName")
        @Expose
        public String keyToSymName;
        @SerializedName(value = "keyToSymMasterOrder")
        @Expose
        public Integer keyToSymMasterOrder;

    }

    /**
     * Only id, name and order.
     */
    public class LabMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "labMasterName")
        @Expose
        public String labMasterName;
        @SerializedName(value = "labMasterOrder")
        @Expose
        public Integer labMasterOrder;

    }

    /**
     * Adds shortName beside the usual id, name and order.
     */
    public class MilkMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "milkMasterName")
        @Expose
        public String milkMasterName;
        @SerializedName(value = "milkMasterOrder")
        @Expose
        public Integer milkMasterOrder;
        @SerializedName(value = "shortName")
        @Expose
        public String shortName;

    }

    /**
     * Has only id and name, with no order field. Its list in Data is the one under the lowercase
     * key "roughOrigin".
     */
    public class RoughOrigin {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "name")
        @Expose
        public String name;

    }

    /**
     * shapeImage is stored exactly as the reply sends it. The audit fields are raw strings, and
     * shapeOrder is null when absent.
     */
    public class ShapeMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "shapeName")
        @Expose
        public String shapeName;
        @SerializedName(value = "shapeImage")
        @Expose
        public String shapeImage;
        @SerializedName(value = "lastModifiedDate")
        @Expose
        public String lastModifiedDate;
        @SerializedName(value = "lastModifiedBy")
        @Expose
        public String lastModifiedBy;
        @SerializedName(value = "shapeOrder")
        @Expose
        public Integer shapeOrder;
        @SerializedName(value = "shortName")
        @Expose
        public String shortName;

    }
    /**
     * Reuses the "shapeImage" key that ShapeMaster uses, and has no order field.
     */
    public class SubShapeMaster {

        @SerializedName(value = "id")
        @Expose
        public String id;
        @SerializedName(value = "subShapeName")
        @Expose
        public String subShapeName;
        @SerializedName(value = "shapeImage")
        @Expose
        public String shapeImage;

        @SerializedName(value = "shortName")
        @Expose
        public String shortName;

    }



}
