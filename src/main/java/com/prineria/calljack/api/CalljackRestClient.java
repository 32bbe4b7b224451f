/*
 * Exchanges a refresh token for a new access and refresh token pair over HTTP. On success the pair
 * is saved through LocalUser and, if asked, the shared socket is dropped and reopened. A refusal,
 * or any failure that carries a response body, clears the local user and broadcasts a LOGOUT
 * action inside the app.
 */
package com.prineria.calljack.api;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prineria.calljack.api.localuser.LocalUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.socket.client.Socket;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CalljackRestClient {

    private String TAG = ".CalljackRestClient";
    /**
     * Used for LocalUser, the socket singleton and the logout broadcast for as long as this client
     * lives.
     */
    private Context mContext;

    public CalljackRestClient(Context context) {
        mContext = context;
    }

    /**
     * With reconnect true the socket is restarted after the tokens are saved; with false the new
     * tokens are only saved.
     */
    public void refreshAccessToken(String refreshToken, final boolean reconnect) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("refresh_token", refreshToken);
        String url = Config.BASE_URL + Config.REFRESH_TOKEN;
        // called from the socket's event thread, which has no Looper: the reply is handled on the main one
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject responseJsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                    Log.d(TAG, "refreshAccessToken() response received");
                    if (responseJsonObject.getBoolean("success")) {
                        JSONObject resultJsonObject = responseJsonObject.getJSONObject("result");
                        // The tokens are saved before the reconnect below, because the reconnect
                        // only helps if the new access token is already stored.
                        LocalUser.saveToken(mContext,
                                resultJsonObject.getString("access_token"),
                                resultJsonObject.getString("refresh_token"));
                        Log.d(TAG, "Access Token refreshed");
                        if (reconnect) {
                            // the transport reads the token again on the next request
                            Socket socket = SocketSingleton.get(mContext).getSocket();
                            socket.disconnect();
                            socket.connect();
                        }
                    } else {
                        // A reply with success false ends the session. A reply that fails to parse
                        // is only printed and leaves the user logged in.
                        logout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // No body when the request failed without a server response
                if (responseBody == null) {
                    return;
                }
                try {
                    Log.d(TAG, "refreshAccessToken() refused :\n" + new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Runs for any error response that has a body, even if decoding that body failed
                // above.
                logout();
            }
        });
    }

    // the same as SocketService does on "JsonWebTokenError"
    private void logout() {
        LocalUser.logout(mContext);
        Intent logoutBroadcastIntent = new Intent("com.prineria.calljack.LOGOUT");
        // LocalBroadcastManager only reaches receivers in this process that are registered for the
        // LOGOUT action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(logoutBroadcastIntent);
    }
}
