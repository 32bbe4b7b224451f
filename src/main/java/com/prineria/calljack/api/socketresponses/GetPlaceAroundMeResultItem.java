package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

/**
 * A place near the customer, and the PLACE extra of FoodPickMenuActivity. Everything but photos
 * is a String: callers parse id and prices with Integer.parseInt, and lat, lng and distance
 * (in metres) with Double.parseDouble. SearchResultActivity builds one from a SearchPlaceData.
 */
public class GetPlaceAroundMeResultItem implements Serializable {
    String id;
    String name;
    String address;
    String phone;
    String[] photos;
    String lat;
    String lng;
    String distance;
    String lowest_price;
    String highest_price;
    String op_start_time;
    String op_end_time;

    public GetPlaceAroundMeResultItem(String id, String name, String address, String phone, String[] photos, String lat, String lng, String distance, String lowest_price, String highest_price, String op_start_time, String op_end_time) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.photos = photos;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.lowest_price = lowest_price;
        this.highest_price = highest_price;
        this.op_start_time = op_start_time;
        this.op_end_time = op_end_time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String[] getPhotos() {
        return photos;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDistance() {
        return distance;
    }

    public String getLowest_price() {
        return lowest_price;
    }

    public String getHighest_price() {
        return highest_price;
    }

    public String getOp_start_time() {
        return op_start_time;
    }

    public String getOp_end_time() {
        return op_end_time;
    }
}
