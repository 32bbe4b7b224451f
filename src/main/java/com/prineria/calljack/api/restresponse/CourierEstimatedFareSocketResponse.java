/*
 * Serializable value object holding a fare estimate: minimum and maximum charge, distance and
 * duration, all kept as text.
 */
package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

public class CourierEstimatedFareSocketResponse implements Serializable {
    /**
     * Fields are package-private strings, so a missing value stays null and numbers must be parsed
     * by the reader.
     */
    String est_min_charge;
    String est_max_charge;
    String est_distance;
    String est_duration;

    /**
     * All four parameters are Strings, so swapped arguments still compile; keep min before max, as
     * declared.
     */
    public CourierEstimatedFareSocketResponse(String est_min_charge, String est_max_charge, String est_distance, String est_duration) {
        this.est_min_charge = est_min_charge;
        this.est_max_charge = est_max_charge;
        this.est_distance = est_distance;
        this.est_duration = est_duration;
    }

    public String getEst_min_charge() {
        return est_min_charge;
    }

    /**
     * Each setter replaces one field, leaving the other estimates unchanged.
     */
    public void setEst_min_charge(String est_min_charge) {
        this.est_min_charge = est_min_charge;
    }

    public String getEst_max_charge() {
        return est_max_charge;
    }

    public void setEst_max_charge(String est_max_charge) {
        this.est_max_charge = est_max_charge;
    }

    public String getEst_distance() {
        return est_distance;
    }

    public void setEst_distance(String est_distance) {
        this.est_distance = est_distance;
    }

    public String getEst_duration() {
        return est_duration;
    }

    public void setEst_duration(String est_duration) {
        this.est_duration = est_duration;
    }
}
