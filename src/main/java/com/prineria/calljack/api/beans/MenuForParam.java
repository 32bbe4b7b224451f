package com.prineria.calljack.api.beans;

import java.io.Serializable;

/**
 * One menu of the "order some foods" payload: the menu id, how many, and its remarks.
 */
public class MenuForParam implements Serializable {
    int id;
    int quantity;
    String remarks;

    public MenuForParam(int id, int quantity, String remarks) {
        this.id = id;
        this.quantity = quantity;
        this.remarks = remarks;
    }
}
