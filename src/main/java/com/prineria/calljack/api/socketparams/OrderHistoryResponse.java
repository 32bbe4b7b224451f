/*
 * Pairs success and message strings with the order history result, each read-only through a
 * getter; success is text, not a boolean.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryResponse implements Serializable {

    String success;
    String message;
    OrderHistoryResult result;


    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public OrderHistoryResult getResult() {
        return result;
    }
}
