/*
 * Carries a food order: the delivery point and its address, the chosen menus, free-text remarks
 * and the payment choice, all fixed by the constructor.
 */
package com.prineria.calljack.api.socketparams.foodorder;

import com.prineria.calljack.api.beans.MenuForParam;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of "order some foods". lat and lng are the delivery point, loc_addr its address
 * text, and payment_method "C" (cash) or "D" (deposit).
 */
public class FoodOrderScoketParam implements Serializable {
    double lat;
    double lng;
    String loc_addr;
    String loc_addr_desc;
    /**
     * Holds the very list passed to the constructor, not a copy, so later changes the caller makes
     * to that list show up here.
     */
    ArrayList<MenuForParam> menus;
    String remarks;
    String payment_method;

    /**
     * lat and lng are both doubles, and loc_addr and loc_addr_desc are adjacent Strings, so a
     * swapped pair compiles without any warning.
     */
    public FoodOrderScoketParam(double lat, double lng, String loc_addr, String loc_addr_desc, ArrayList<MenuForParam> menus, String remarks, String payment_method) {
        this.lat = lat;
        this.lng = lng;
        this.loc_addr = loc_addr;
        this.loc_addr_desc = loc_addr_desc;
        this.menus = menus;
        this.remarks = remarks;
        this.payment_method = payment_method;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLoc_addr() {
        return loc_addr;
    }

    public String getLoc_addr_desc() {
        return loc_addr_desc;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPayment_method() {
        return payment_method;
    }
}
