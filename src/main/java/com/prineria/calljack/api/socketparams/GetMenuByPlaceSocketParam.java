/*
 * Groups a place id, a page number and a menu category id for one menu request; the constructor
 * sets all three, and each has a plain getter and setter.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class GetMenuByPlaceSocketParam implements Serializable {
    int place_id;
    int page;
    int menu_category_id;

    /**
     * Takes place_id, page and menu_category_id in that order; all three are int, so swapped
     * arguments compile without any error.
     */
    public GetMenuByPlaceSocketParam(int place_id, int page,int menu_category_id) {
        this.place_id = place_id;
        this.page = page;
        this.menu_category_id = menu_category_id;
    }

    public int getPlace_id() {
        return place_id;
    }

    public void setPlace_id(int place_id) {
        this.place_id = place_id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMenu_category_id() {
        return menu_category_id;
    }

    public void setMenu_category_id(int menu_category_id) {
        this.menu_category_id = menu_category_id;
    }
}
