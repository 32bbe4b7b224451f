/*
 * Holds a place detail reply's menu categories as Category objects, exposed through one getter.
 */
package com.prineria.calljack.api.restresponse;

import com.prineria.calljack.FOOD.Category;

import java.io.Serializable;
import java.util.List;

public class GetPlaceDetailSocketResult implements Serializable {
    List<Category> menu_categories;

    public List<Category> getMenu_categories() {
        return menu_categories;
    }
}
