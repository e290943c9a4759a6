/*
 * Holds a parsed demand-factor reply read by Gson: whether a factor applies, its type, its value
 * and a checksum string. Each field is boxed, so a missing key stays null. The fields are reached
 * through get and set pairs, and toString renders all four.
 */
package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurgeFactorResponse {

    @Expose
    @SerializedName("demand_factor_applicable")
    private Boolean demandFactorApplicable;
    @Expose
    @SerializedName("demand_factor_type")
    private String demandFactorType;
    @Expose
    @SerializedName("demand_factor_value")
    private Float demandFactorValue;
    @Expose
    private String checksum;

    /**
     * @return The demandFactorApplicable
     */
    public Boolean getDemandFactorApplicable() {
        return demandFactorApplicable;
    }

    /**
     * @param demandFactorApplicable The demand_factor_applicable
     */
    public void setDemandFactorApplicable(Boolean demandFactorApplicable) {
        this.demandFactorApplicable = demandFactorApplicable;
    }

    /**
     * @return The demandFactorType
     */
    public String getDemandFactorType() {
        return demandFactorType;
    }

    /**
     * @param demandFactorType The demand_factor_type
     */
    public void setDemandFactorType(String demandFactorType) {
        this.demandFactorType = demandFactorType;
    }

    /**
     * @return The demandFactorValue
     */
    public Float getDemandFactorValue() {
        return demandFactorValue;
    }

    /**
     * @param demandFactorValue The demand_factor_value
     */
    public void setDemandFactorValue(Float demandFactorValue) {
        this.demandFactorValue = demandFactorValue;
    }

    /**
     * @return The checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * @param checksum The checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and other values are not, so a null type prints as
        // 'null', just like the text null; for example
        // SurgeFactorResponse{demandFactorApplicable=true, demandFactorType='x',
        // demandFactorValue=1.5, checksum='abc'}.
        return "SurgeFactorResponse{" +
                "demandFactorApplicable=" + demandFactorApplicable +
                ", demandFactorType='" + demandFactorType + '\'' +
                ", demandFactorValue=" + demandFactorValue +
                ", checksum='" + checksum + '\'' +
                '}';
    }
}
