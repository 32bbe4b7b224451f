/*
 * Holds one search hit: the place's id, name, contact, photos, position, distance, price range and
 * opening hours, filled from the reply and read through getters.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

/**
 * A place found by "search place". Same keys as GetPlaceAroundMeResultItem, but id and the
 * prices are ints and lat and lng are doubles.
 */
public class SearchPlaceData implements Serializable {
    /**
     * No constructor or setters are declared, so values arrive through the implicit no-argument
     * constructor and direct field assignment, as a deserializer does.
     */
    int id;
    String name;
    String address;
    String phone;
    String[] photos;
    double lat;
    double lng;
    String distance;
    int lowest_price;
    int highest_price;
    String op_start_time;
    String op_end_time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String[] getPhotos() {
        return photos;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDistance() {
        return distance;
    }

    public int getLowest_price() {
        return lowest_price;
    }

    public int getHighest_price() {
        return highest_price;
    }

    public String getOp_start_time() {
        return op_start_time;
    }

    public String getOp_end_time() {
        return op_end_time;
    }
}
