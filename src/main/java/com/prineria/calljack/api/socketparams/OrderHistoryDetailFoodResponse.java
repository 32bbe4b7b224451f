/*
 * Pairs success and message strings with one food order detail result, each read-only through a
 * getter; success is text, not a boolean.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetailFoodResponse implements Serializable{

    String success;
    String message;
    OrderHistoryDetailFoodResult result;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public OrderHistoryDetailFoodResult getResult() {
        return result;
    }
}
