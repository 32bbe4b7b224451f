/*
 * Wraps one int place id in a serializable object; the constructor sets it, and a plain getter and
 * setter read or replace it.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class GetPlaceDetailSocketParam implements Serializable {
    int place_id;

    public GetPlaceDetailSocketParam(int place_id) {
        this.place_id = place_id;
    }

    public int getPlace_id() {
        return place_id;
    }

    public void setPlace_id(int place_id) {
        this.place_id = place_id;
    }
}
