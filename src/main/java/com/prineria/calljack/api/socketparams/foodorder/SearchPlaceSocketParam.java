package com.prineria.calljack.api.socketparams.foodorder;

import java.io.Serializable;

/**
 * Payload of "search place": the search text, the page (from 1) and the customer's location.
 */
public class SearchPlaceSocketParam implements Serializable {
    String query;
    int page;
    double lat;
    double lng;

    public SearchPlaceSocketParam(String query, int page, double lat, double lng) {
        this.query = query;
        this.page = page;
        this.lat = lat;
        this.lng = lng;
    }
}
