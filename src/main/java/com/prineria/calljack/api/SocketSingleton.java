/*
 * Lazily creates one process-wide socket.io client for Config.SOCKET and gives the same Socket to
 * every caller of get.
 */
package com.prineria.calljack.api;

import android.content.Context;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SocketSingleton {

    private static SocketSingleton instance;
    private Socket mSocket;

    private SocketSingleton() {
        try {
            mSocket = IO.socket(Config.SOCKET);
        } catch (URISyntaxException e) {
            // A malformed address becomes an unchecked exception thrown out of the first get call.
            throw new RuntimeException(e);
        }
    }

    public static synchronized SocketSingleton get(Context context) {
        // get is synchronized, so two first calls made at once still build a single instance.
        if (instance == null) {
            instance = new SocketSingleton();
        }
        return instance;
    }

    public Socket getSocket() {
        return mSocket;
    }
}
