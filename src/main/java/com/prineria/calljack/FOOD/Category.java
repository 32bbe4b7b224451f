/*
 * A menu category's id and name, exposed only through getters, with no setters or constructor.
 */
package com.prineria.calljack.FOOD;

import java.io.Serializable;

public class Category implements Serializable {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
