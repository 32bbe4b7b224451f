package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

/**
 * Just the success flag and message of an ack; other keys of the ack are ignored.
 */
public class SocketResponse implements Serializable {
    boolean success;
    String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
