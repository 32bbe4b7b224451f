package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

/**
 * Ack of "get drivers around me". SocketService checks success and message on the raw JSON, so
 * only the drivers in result are kept here.
 */
public class DriverNearMeResponse implements Serializable {
    DriverNearMeResult[] result;

    public DriverNearMeResult[] getResult() {
        return result;
    }
}
