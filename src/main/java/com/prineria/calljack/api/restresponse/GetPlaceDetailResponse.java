/*
 * Serializable wrapper with a success flag, a message and a GetPlaceDetailSocketResult.
 */
package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

/**
 * It declares no constructor or setters, so the fields keep their defaults, false and null, unless
 * written directly.
 */
public class GetPlaceDetailResponse implements Serializable {
    boolean success;
    String message;
    GetPlaceDetailSocketResult result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public GetPlaceDetailSocketResult getResult() {
        return result;
    }
}
