/*
 * Holds one numeric answer as raw strings, either a fraction (numerator over denominator) or a
 * single number, plus a unit, with every field marked for Gson. The validity checks only try to
 * parse the strings and report whether parsing succeeded, and toString renders the fields as JSON.
 */
package com.qualadex.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class AnswerNumericEntry {

    /**
     * Valid only when both numerator and denominator parse as doubles; a null value throws and is
     * caught, so "3" over "4" gives true while "3" over "" gives false. A zero denominator still
     * passes.
     */
    public boolean hasValidFractionalEntryData() {
        boolean hasValidData = false;
        try {
            double numerator = Double.parseDouble(this.numerator);
            double denominator = Double.parseDouble(this.denominator);
            hasValidData = true;
        } catch (Exception exception) {
            // Missing or non-numeric values mean the entry is invalid
        }
        return hasValidData;
    }

    @Expose
    private String denominator;

    @Expose
    private String numerator;

    @Expose
    private String numeric;

    @Expose
    private String unit;

    public AnswerNumericEntry() {
    }

    public String getDenominator() {
        return denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Same parse test on the single value: "2.5" gives true, while null or "abc" gives false.
     */
    public boolean hasValidNumericEntryData() {
        boolean hasValidData = false;
        try {
            double numeric = Double.parseDouble(this.numeric);
            hasValidData = true;
        } catch (Exception exception) {
            // Missing or non-numeric value means the entry is invalid
        }
        return hasValidData;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
