/*
 * Wraps a cart's lines in one Serializable object, keeping the given list itself rather than a
 * copy.
 */
package com.prineria.calljack.api.beans;

import java.io.Serializable;
import java.util.List;

public class Menus implements Serializable {
    List<Menu> menuList;

    public Menus(List<Menu> menuList) {
        this.menuList = menuList;
    }

    public List<Menu> getMenuList() {
        return menuList;
    }
}
