/*
 * Holds the list of places that one search page returned.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;
import java.util.List;

public class SearchPlaceResult implements Serializable {
    List<SearchPlaceData> data;

    public List<SearchPlaceData> getData() {
        return data;
    }
}
