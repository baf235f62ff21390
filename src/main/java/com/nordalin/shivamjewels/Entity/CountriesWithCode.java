package com.nordalin.shivamjewels.Entity;

/**
 * One row of assets/countries.json for the dial-code spinners; position 0 of each list is an
 * empty placeholder made with the two-argument constructor. toString is the spinner label.
 */
public class CountriesWithCode {

    private int id;
    private String countryName;
    private String countryCode = "";
    private String dialCode = "";

    public CountriesWithCode(int id, String countryName) {
        this.id = id;
        this.countryName = countryName;
    }

    public CountriesWithCode(int id, String countryName, String countryCode, String dialCode) {
        this.id = id;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.dialCode = dialCode;
    }

    public int getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        if (dialCode == null || dialCode.isEmpty()) {
            return countryName;
        }
        return countryName + " (" + dialCode + ")";
    }
}
