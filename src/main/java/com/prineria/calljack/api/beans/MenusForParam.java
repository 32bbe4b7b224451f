/*
 * Serializable holder for a list of MenuForParam items.
 */
package com.prineria.calljack.api.beans;

import java.io.Serializable;
import java.util.List;

public class MenusForParam implements Serializable {
    List<MenuForParam> menus;

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public MenusForParam(List<MenuForParam> menus) {
        this.menus = menus;
    }

    public List<MenuForParam> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuForParam> menus) {
        this.menus = menus;
    }
}
