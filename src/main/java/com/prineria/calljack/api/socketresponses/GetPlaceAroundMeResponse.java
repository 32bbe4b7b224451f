package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;
import java.util.List;

/**
 * SocketService reads success through SocketResponse before parsing this, so only result is
 * kept here.
 */
public class GetPlaceAroundMeResponse implements Serializable {
    List<GetPlaceAroundMeResultItem> result;

    public List<GetPlaceAroundMeResultItem> getResult() {
        return result;
    }
}
