/*
 * Carries one cart line's values, set only in the constructor here and read back through getters,
 * with no setters.
 */
package com.prineria.calljack.api.beans;

import java.io.Serializable;

/**
 * One line of the food cart, kept as Gson JSON in SharedPreferences "FOOD_PREF" through FoodUtil.
 * totalPurchase is quantity times price, so it is long like GetMenuByPlaceItem.getPrice().
 */
public class Menu implements Serializable {
    int id;
    int quantity;
    String remarks;
    String name;
    /**
     * For example, 3 portions at 12500 each give 37500.
     */
    long totalPurchase;
    String merchantName;
    String kategori;
    /**
     * Merchant coordinates stay Strings and keep the field name langitude. Gson writes each field
     * under its own name, so renaming one changes the saved JSON key, and carts already saved
     * would no longer fill it.
     */
    String latitude;
    String langitude;

    /**
     * totalPurchase is passed in already computed.
     */
    public Menu(int id, int quantity, String remarks, String name, long totalPurchase, String merchantName, String kategori, String latitude, String langitude) {
        this.id = id;
        this.quantity = quantity;
        this.remarks = remarks;
        this.name = name;
        this.totalPurchase = totalPurchase;
        this.merchantName = merchantName;
        this.kategori = kategori;
        this.latitude = latitude;
        this.langitude = langitude;
    }

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getName() {
        return name;
    }

    public long getTotalPurchase() {
        return totalPurchase;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getKategori() {
        return kategori;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLangitude() {
        return langitude;
    }
}
