/*
 * Pairs success and message strings with one courier detail result, each read-only through a
 * getter; success is text, not a boolean.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetailCourierResponse implements Serializable{

    String success;
    String message;
    OrderHistoryDetailCourierResult result;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public OrderHistoryDetailCourierResult getResult() {
        return result;
    }
}
