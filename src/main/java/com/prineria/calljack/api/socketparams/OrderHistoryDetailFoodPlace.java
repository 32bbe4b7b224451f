/*
 * Carries one merchant's id, name, address and coordinates, all as Strings, along with its ordered
 * menus; the fields have only getters.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;
import java.util.List;

/**
 * One merchant of a food order in OrderHistoryDetailFoodResult, with the menus ordered from it.
 */
public class OrderHistoryDetailFoodPlace implements Serializable {

    String id;
    String name;
    String address;
    /**
     * The coordinates are Strings, so callers must parse them before any numeric use.
     */
    String lat;
    String lng;
    /**
     * Holds OrderHistoryDetailFoodMenu entries, each with its own String quantity and price.
     */
    List<OrderHistoryDetailFoodMenu> dataMenu;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public List<OrderHistoryDetailFoodMenu> getDataMenu() {
        return dataMenu;
    }
}
