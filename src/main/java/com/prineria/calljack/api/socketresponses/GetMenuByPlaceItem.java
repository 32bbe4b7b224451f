package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;
import java.util.List;

/**
 * One menu of a place. price is a long, so quantity times price is a long too; callers cast it
 * to int for display.
 */
public class GetMenuByPlaceItem implements Serializable {
    int id;
    String name;
    long price;
    List<String> photos;
    String category_name;
    String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getDescription() {
        return description;
    }
}
