/*
 * Wraps a get-menu-by-place reply: a success flag and a result holding the place's menus.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

public class GetMenuByPlaceResponse implements Serializable {
    boolean success;
    GetMenuByPlaceResult result;

    public boolean isSuccess() {
        return success;
    }

    public GetMenuByPlaceResult getResult() {
        return result;
    }
}
