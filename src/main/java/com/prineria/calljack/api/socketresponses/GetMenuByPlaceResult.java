/*
 * Holds the menu items of one place as a list, read through getData.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;
import java.util.List;

public class GetMenuByPlaceResult implements Serializable {
    List<GetMenuByPlaceItem> data;

    public List<GetMenuByPlaceItem> getData() {
        return data;
    }
}
