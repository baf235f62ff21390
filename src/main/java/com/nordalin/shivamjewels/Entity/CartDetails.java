/*
 * Mutable holder for one stone's detail record: forty-one String fields and two boolean flags,
 * each read and written through a plain getter and setter. Nothing is computed or validated here;
 * each String reads null and each flag false until its setter runs. total and totalTemp are
 * independent fields, so anything that keeps them in step lives outside this class.
 */
package com.nordalin.shivamjewels.Entity;

public class CartDetails extends Object
{
    /**
     * Fields starting with a capital letter are still ordinary instance fields; the setters below
     * need this. to reach them because their parameters have the same names.
     */
    private String Availability;
    private String BlackInclusion;
    private String Certificate;
    private String Clarity;
    private String Color;
    private String Country;
    private String CrownAngle;
    private String CrownHeight;
    private String CuletSize;
    private String Depth;
    private String DiamondImage;
    private String Discount;
    private String EyeClean;
    private String FancyColor;
    private String FancyColorIntensity;
    private String FancyColorOvertone;
    private String FluorescenceColor;
    private String Girdle;
    private String GirdleCondition;
    private String GirdleThin;
    private String Height;
    private String Lab;
    private String Length;
    private String Milky;
    private String PavilionAngle;
    private String PavilionDepth;
    private String Polish;
    private String Rap;
    /**
     * STOCK and VIDEO are all capitals, so their accessors are getSTOCK, setSTOCK, getVIDEO and
     * setVIDEO.
     */
    private String STOCK;
    private String Shade;
    private String Shape;
    private String Symmetry;
    private String Table;
    private String VIDEO;
    private String Weight;
    private String Width;
    /**
     * Kept with this spelling, and its accessors getPercaret and setPercaret follow it.
     */
    private String percaret;
    private String total;
    /**
     * Has its own getter and setter with no link to total; setting one leaves the other unchanged.
     */
    private String totalTemp;

    private String cartDetailId;

    /**
     * Primitive flags that default to false; their getters keep the is prefix, e.g.
     * isAvailableInViewRequest().
     */
    private boolean isAvailableInViewRequest;
    private boolean isAvailableInAddToCart;

    private String rapRate;

    public boolean isAvailableInViewRequest() {
        return isAvailableInViewRequest;
    }

    /**
     * The parameter name differs from the field, so no this qualifier is needed here.
     */
    public void setAvailableInViewRequest(boolean availableInViewRequest) {
        isAvailableInViewRequest = availableInViewRequest;
    }

    public boolean isAvailableInAddToCart() {
        return isAvailableInAddToCart;
    }

    public void setAvailableInAddToCart(boolean availableInAddToCart) {
        isAvailableInAddToCart = availableInAddToCart;
    }

    /**
     * rapRate is separate from Rap; getRapRate never falls back to Rap when rapRate is null.
     */
    public String getRapRate() {
        return rapRate;
    }

    public void setRapRate(String rapRate) {
        this.rapRate = rapRate;
    }

    public String getTotalTemp() {
        return totalTemp;
    }

    public void setTotalTemp(String totalTemp) {
        this.totalTemp = totalTemp;
    }

    public String getPercaret() {
        return percaret;
    }

    public void setPercaret(String percaret) {
        this.percaret = percaret;
    }

    /**
     * Returns total as stored; nothing in this class sums weight, rate or discount into it.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCartDetailId() {
        return cartDetailId;
    }

    public void setCartDetailId(String cartDetailId) {
        this.cartDetailId = cartDetailId;
    }

    public String getAvailability ()
    {
        return Availability;
    }

    /**
     * this.Availability is required: a bare Availability = Availability would assign the parameter
     * to itself and leave the field null.
     */
    public void setAvailability (String Availability)
    {
        this.Availability = Availability;
    }

    public String getBlackInclusion ()
    {
        return BlackInclusion;
    }

    public void setBlackInclusion (String BlackInclusion)
    {
        this.BlackInclusion = BlackInclusion;
    }

    public String getCertificate ()
    {
        return Certificate;
    }

    public void setCertificate (String Certificate)
    {
        this.Certificate = Certificate;
    }

    /**
     * Returns the stored text as it is, with no trimming or change of case.
     */
    public String getClarity ()
    {
        return Clarity;
    }

    public void setClarity (String Clarity)
    {
        this.Clarity = Clarity;
    }

    public String getColor ()
    {
        return Color;
    }

    public void setColor (String Color)
    {
        this.Color = Color;
    }

    public String getCountry ()
    {
        return Country;
    }

    public void setCountry (String Country)
    {
        this.Country = Country;
    }

    public String getCrownAngle ()
    {
        return CrownAngle;
    }

    public void setCrownAngle (String CrownAngle)
    {
        this.CrownAngle = CrownAngle;
    }

    public String getCrownHeight ()
    {
        return CrownHeight;
    }

    public void setCrownHeight (String CrownHeight)
    {
        this.CrownHeight = CrownHeight;
    }

    public String getCuletSize ()
    {
        return CuletSize;
    }

    public void setCuletSize (String CuletSize)
    {
        this.CuletSize = CuletSize;
    }

    public String getDepth ()
    {
        return Depth;
    }

    public void setDepth (String Depth)
    {
        this.Depth = Depth;
    }

    public String getDiamondImage ()
    {
        return DiamondImage;
    }

    public void setDiamondImage (String DiamondImage)
    {
        this.DiamondImage = DiamondImage;
    }

    /**
     * Discount is text, so a caller doing arithmetic must parse it and handle null or non-numeric
     * values.
     */
    public String getDiscount ()
    {
        return Discount;
    }

    public void setDiscount (String Discount)
    {
        this.Discount = Discount;
    }

    public String getEyeClean ()
    {
        return EyeClean;
    }

    public void setEyeClean (String EyeClean)
    {
        this.EyeClean = EyeClean;
    }

    public String getFancyColor ()
    {
        return FancyColor;
    }

    public void setFancyColor (String FancyColor)
    {
        this.FancyColor = FancyColor;
    }

    public String getFancyColorIntensity ()
    {
        return FancyColorIntensity;
    }

    public void setFancyColorIntensity (String FancyColorIntensity)
    {
        this.FancyColorIntensity = FancyColorIntensity;
    }

    public String getFancyColorOvertone ()
    {
        return FancyColorOvertone;
    }

    public void setFancyColorOvertone (String FancyColorOvertone)
    {
        this.FancyColorOvertone = FancyColorOvertone;
    }

    public String getFluorescenceColor ()
    {
        return FluorescenceColor;
    }

    public void setFluorescenceColor (String FluorescenceColor)
    {
        this.FluorescenceColor = FluorescenceColor;
    }

    public String getGirdle ()
    {
        return Girdle;
    }

    public void setGirdle (String Girdle)
    {
        this.Girdle = Girdle;
    }

    public String getGirdleCondition ()
    {
        return GirdleCondition;
    }

    public void setGirdleCondition (String GirdleCondition)
    {
        this.GirdleCondition = GirdleCondition;
    }

    public String getGirdleThin ()
    {
        return GirdleThin;
    }

    public void setGirdleThin (String GirdleThin)
    {
        this.GirdleThin = GirdleThin;
    }

    public String getHeight ()
    {
        return Height;
    }

    public void setHeight (String Height)
    {
        this.Height = Height;
    }

    public String getLab ()
    {
        return Lab;
    }

    public void setLab (String Lab)
    {
        this.Lab = Lab;
    }

    public String getLength ()
    {
        return Length;
    }

    public void setLength (String Length)
    {
        this.Length = Length;
    }

    public String getMilky ()
    {
        return Milky;
    }

    public void setMilky (String Milky)
    {
        this.Milky = Milky;
    }

    public String getPavilionAngle ()
    {
        return PavilionAngle;
    }

    public void setPavilionAngle (String PavilionAngle)
    {
        this.PavilionAngle = PavilionAngle;
    }

    public String getPavilionDepth ()
    {
        return PavilionDepth;
    }

    public void setPavilionDepth (String PavilionDepth)
    {
        this.PavilionDepth = PavilionDepth;
    }

    public String getPolish ()
    {
        return Polish;
    }

    public void setPolish (String Polish)
    {
        this.Polish = Polish;
    }

    /**
     * Returns Rap, not rapRate; the two are filled separately.
     */
    public String getRap ()
    {
        return Rap;
    }

    public void setRap (String Rap)
    {
        this.Rap = Rap;
    }

    /**
     * Returns null until setSTOCK runs, so a caller using it as a key must check for null first.
     */
    public String getSTOCK ()
    {
        return STOCK;
    }

    public void setSTOCK (String STOCK)
    {
        this.STOCK = STOCK;
    }

    public String getShade ()
    {
        return Shade;
    }

    public void setShade (String Shade)
    {
        this.Shade = Shade;
    }

    public String getShape ()
    {
        return Shape;
    }

    public void setShape (String Shape)
    {
        this.Shape = Shape;
    }

    public String getSymmetry ()
    {
        return Symmetry;
    }

    public void setSymmetry (String Symmetry)
    {
        this.Symmetry = Symmetry;
    }

    public String getTable ()
    {
        return Table;
    }

    public void setTable (String Table)
    {
        this.Table = Table;
    }

    public String getVIDEO ()
    {
        return VIDEO;
    }

    public void setVIDEO (String VIDEO)
    {
        this.VIDEO = VIDEO;
    }

    /**
     * Weight is text; parsing it, e.g. Double.parseDouble on "1.01" giving 1.01, and handling null
     * are left to the caller.
     */
    public String getWeight ()
    {
        return Weight;
    }

    public void setWeight (String Weight)
    {
        this.Weight = Weight;
    }

    public String getWidth ()
    {
        return Width;
    }

    /**
     * Like every setter here, stores the reference without validation, so null or empty text is
     * accepted.
     */
    public void setWidth (String Width)
    {
        this.Width = Width;
    }
}
