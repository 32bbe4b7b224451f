/*
 * Pairs success and message strings with one Ojek order detail result, each read-only through a
 * getter; success is text, not a boolean.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetailOjekResponse implements Serializable{

    String success;
    String message;
    OrderHistoryDetailOjekResult result;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public OrderHistoryDetailOjekResult getResult() {
        return result;
    }
}
