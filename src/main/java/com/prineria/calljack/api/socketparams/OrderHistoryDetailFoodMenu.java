package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * One ordered menu of an OrderHistoryDetailFoodPlace. id, quantity and price are Strings that
 * HistoryDetailFood parses with Integer.parseInt.
 */
public class OrderHistoryDetailFoodMenu implements Serializable {

    String id;
    String quantity;
    String name;
    String price;
    String category_name;

    public String getId() {
        return id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCategory_name() {
        return category_name;
    }
}
