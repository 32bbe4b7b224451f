/*
 * Keeps the food cart as Gson JSON of a Menus object under key SELECTED_FOOD_LIST in the private
 * FOOD_PREF file. Each call reads the whole string, changes it and writes it back with apply. That
 * updates the in-memory preferences at once, so a following getMenus sees the change.
 */
package com.prineria.calljack.FOOD;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prineria.calljack.api.beans.Menu;
import com.prineria.calljack.api.beans.Menus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FoodUtil {

    /**
     * Appends without checking for an existing entry with the same id; callers remove first to
     * avoid duplicates.
     */
    public static void addToList(Context context, Menu menu){
        SharedPreferences foodSp = context.getSharedPreferences("FOOD_PREF", context.MODE_PRIVATE);
        SharedPreferences.Editor foodSpEditor = foodSp.edit();

        String TAG = ".FoodUtil";
        Gson gson = new Gson();

        String currentListString = foodSp.getString("SELECTED_FOOD_LIST", "");
        // An empty string means nothing is stored yet, so a one-item list is written instead of
        // parsing.
        if (currentListString.length() > 0) {
            Log.d(TAG, "addToList: currentlist > 0");
            Menus menus = gson.fromJson(currentListString, Menus.class);
            List<Menu> currentMenuList = menus.getMenuList();
            currentMenuList.add(menu);

            Menus updatedMenus = new Menus(currentMenuList);
            foodSpEditor.putString("SELECTED_FOOD_LIST", gson.toJson(updatedMenus));
            foodSpEditor.apply();
        }
        else {
            Log.d(TAG, "addToList: currentlist == 0");
            ArrayList<Menu> menuArrayList = new ArrayList<>();
            menuArrayList.add(menu);

            Menus updatedMenus = new Menus(menuArrayList);
            foodSpEditor.putString("SELECTED_FOOD_LIST", gson.toJson(updatedMenus));
            foodSpEditor.apply();
        }
    }

    /**
     * Removes every entry whose id matches, not just the first; i-- rechecks the index the next
     * element shifted into. Example: ids [5, 7, 5] minus id 5 leaves [7].
     */
    public static void removeFromList(Context context, Menu menu){
        SharedPreferences foodSp = context.getSharedPreferences("FOOD_PREF", context.MODE_PRIVATE);
        SharedPreferences.Editor foodSpEditor = foodSp.edit();

        String TAG = ".FoodUtil";
        Gson gson = new Gson();

        String currentListString = foodSp.getString("SELECTED_FOOD_LIST", "");
        if (currentListString.length() > 0) {
            Log.d(TAG, "remove: currentlist > 0");
            Menus menus = gson.fromJson(currentListString, Menus.class);
            List<Menu> currentMenuList = menus.getMenuList();

            for (int i = 0 ; i < currentMenuList.size();i++){
                if (menu.getId() == currentMenuList.get(i).getId()){
                    currentMenuList.remove(i);
                    i--;
                }
            }


            Menus updatedMenus = new Menus(currentMenuList);
            foodSpEditor.putString("SELECTED_FOOD_LIST", gson.toJson(updatedMenus));
            foodSpEditor.apply();
        }
        else {
            Log.d(TAG, "removeToList: currentlist == 0");
            ArrayList<Menu> menuArrayList = new ArrayList<>();
            menuArrayList.remove(menu);

            Menus updatedMenus = new Menus(menuArrayList);
            foodSpEditor.putString("SELECTED_FOOD_LIST", gson.toJson(updatedMenus));
            foodSpEditor.apply();
        }

    }

    /**
     * Returns a new empty Menus when nothing is stored, so callers can call getMenuList directly.
     */
    public static Menus getMenus(Context context){
        Gson gson  = new Gson();
        Menus currentMenus;
        SharedPreferences foodSp = context.getSharedPreferences("FOOD_PREF", context.MODE_PRIVATE);
        if (foodSp.getString("SELECTED_FOOD_LIST", "").length()==0){
            currentMenus = new Menus(new ArrayList<Menu>());
        }
        else {
            currentMenus = gson.fromJson(foodSp.getString("SELECTED_FOOD_LIST", ""), Menus.class);
        }
        return currentMenus;
    }

    /**
     * Clears every key in FOOD_PREF, not only the cart, and also clears a separate preferences
     * file named SELECTED_FOOD_LIST.
     */
    public static void clearMenus(Context context){
        SharedPreferences foodSp = context.getSharedPreferences("FOOD_PREF", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = foodSp.edit();
        editor.clear();
        editor.apply();

        SharedPreferences foodS = context.getSharedPreferences("SELECTED_FOOD_LIST", context.MODE_PRIVATE);
        SharedPreferences.Editor editors = foodS.edit();
        editors.clear();
        editors.apply();
    }

    /**
     * Same effect as clearMenus; each editor is also committed synchronously after apply.
     */
    public static void clear(Context context){
        SharedPreferences foodSp = context.getSharedPreferences("FOOD_PREF", context.MODE_PRIVATE);
        SharedPreferences.Editor foodSpEditor = foodSp.edit();
        foodSpEditor.clear();
        foodSpEditor.apply();
        foodSpEditor.commit();

        SharedPreferences foodS = context.getSharedPreferences("SELECTED_FOOD_LIST", context.MODE_PRIVATE);
        SharedPreferences.Editor editors = foodS.edit();
        editors.clear();
        editors.apply();
        editors.commit();
    }
}
