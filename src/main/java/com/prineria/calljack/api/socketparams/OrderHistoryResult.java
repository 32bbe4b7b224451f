/*
 * Holds the list of order history entries that an order history result carries.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;
import java.util.List;

public class OrderHistoryResult implements Serializable {

    List<OrderHistoryData> data;

    public List<OrderHistoryData> getData() {
        return data;
    }
}
