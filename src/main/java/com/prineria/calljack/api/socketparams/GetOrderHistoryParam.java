/*
 * Holds one int page number, set through the constructor, with no accessors.
 */
package com.prineria.calljack.api.socketparams;

public class GetOrderHistoryParam {

    public GetOrderHistoryParam(int page) {
        this.page = page;
    }

    int page;
}
