package com.prineria.calljack.api.socketparams;

/**
 * Payload of "notification received": the header id of the "order bid" or "order response" event
 * being acknowledged.
 */
public class NotificationReceivedParam {
    int id;

    public NotificationReceivedParam(int id) {
        this.id = id;
    }
}
