/*
 * Keeps one socket.io connection open for the customer app and links it to the rest of the app
 * through local broadcasts. A screen broadcasts an action with a serialized parameter. The
 * receiver maps that action to an emit method, which sends the parameter as a Gson JSON string
 * with an Ack that parses the reply and broadcasts a response action. onCreate registers the
 * receiver and builds the location client. onStartCommand takes the shared socket, attaches the
 * auth-header, error and server-push listeners, and connects, so every emit needs that call to
 * have run first. Server pushes for bids and order states are deduplicated through latestOrderId,
 * and a new bid also raises a system notification.
 */
package com.prineria.calljack.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prineria.calljack.COURIER.WaitForCourierActivity;
import com.prineria.calljack.R;
import com.prineria.calljack.Utils.OrderUtil;
import com.prineria.calljack.api.CalljackRestClient;
import com.prineria.calljack.api.SocketSingleton;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.api.restresponse.DriverLastPositionResult;
import com.prineria.calljack.api.restresponse.DriverNearMeResponse;
import com.prineria.calljack.api.restresponse.EstimatedFareSocketResponse;
import com.prineria.calljack.api.restresponse.GetPlaceDetailResponse;
import com.prineria.calljack.api.restresponse.GetPlaceDetailSocketResult;
import com.prineria.calljack.api.restresponse.GetProfileResult;
import com.prineria.calljack.api.restresponse.LastPositionResult;
import com.prineria.calljack.api.socketparams.ActionForOrderSocketParam;
import com.prineria.calljack.api.socketparams.CourierOrderParam;
import com.prineria.calljack.api.socketparams.CustomerFeedBackSocketParam;
import com.prineria.calljack.api.socketparams.CustomerSendRequestLastPosition;
import com.prineria.calljack.api.socketparams.DriverNearMeSocketParam;
import com.prineria.calljack.api.socketparams.EstimateFareSocketParam;
import com.prineria.calljack.api.socketparams.EstimateFareSocketParamFood;
import com.prineria.calljack.api.socketparams.GetDriverLastPositionSocketParam;
import com.prineria.calljack.api.socketparams.GetMenuByPlaceSocketParam;
import com.prineria.calljack.api.socketparams.GetOrderHistoryParam;
import com.prineria.calljack.api.socketparams.GetPlaceAroundMeSocketParam;
import com.prineria.calljack.api.socketparams.GetPlaceDetailSocketParam;
import com.prineria.calljack.api.socketparams.NotificationReceivedParam;
import com.prineria.calljack.api.socketparams.OrderHistoryDetail;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailCourierResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailFoodResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryDetailOjekResponse;
import com.prineria.calljack.api.socketparams.OrderHistoryResponse;
import com.prineria.calljack.api.socketparams.OrderParam;
import com.prineria.calljack.api.socketparams.PayOrderSocketParam;
import com.prineria.calljack.api.socketparams.foodorder.FoodOrderScoketParam;
import com.prineria.calljack.api.socketparams.foodorder.SearchPlaceSocketParam;
import com.prineria.calljack.api.socketresponses.BidListenerResponse;
import com.prineria.calljack.api.socketresponses.DriverEndMeterResponse;
import com.prineria.calljack.api.socketresponses.GetMenuByPlaceResponse;
import com.prineria.calljack.api.socketresponses.GetPlaceAroundMeResponse;
import com.prineria.calljack.api.socketresponses.SearchPlaceResponse;
import com.prineria.calljack.api.socketresponses.SocketResponse;
import com.prineria.calljack.api.socketresponses.courier.OrderACourierResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks so the service can pass itself as both listeners when
 * it builds the location client in onCreate. All three callback bodies are empty, so connection
 * results change nothing here.
 */
public class SocketService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private String TAG = ".SockerService";
    /**
     * Holds the socket taken from SocketSingleton in onStartCommand. It also records which socket
     * instance already has this service's listeners attached. It stays null until the first start,
     * so any emit path reached before onStartCommand has no socket to use.
     */
    private Socket mSocket;
    /**
     * Set to the application context on every onStartCommand. The socket listeners, the token
     * lookups and the bid notification all read it, so they rely on onStartCommand having run.
     */
    private Context mContext;
    /**
     * Created once in onCreate and shared by every emit and Ack, both to serialize outgoing
     * parameters and to parse replies into response classes.
     */
    private Gson gson;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Handler and looper of the background HandlerThread started in onCreate. onStartCommand posts
     * one message per start carrying its startId.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    /**
     * Written by the EMIT_DETAIL branch just before emitGetOrderDetail sends its request, and read
     * only later inside that request's Ack to choose the response class. If a second EMIT_DETAIL
     * arrives before the first reply, the first reply is parsed with the second order's type.
     */
    private String orderTypeDetailHistory;

    /**
     * Written when the customer accepts a bid (CUSTOMER_BID_OK) and when a DRIVERSTARTMETER order
     * response arrives, in which case it copies bidListenerResponse. REQUEST_ONGOING_BID answers
     * from bidListenerResponse, not from this field.
     */
    private BidListenerResponse onGoingBid;

    /**
     * Bound to the background looper in onCreate, so its messages are handled off the main thread.
     * handleMessage has an empty body.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * The latest bid known to the service. It is overwritten by each new "order bid" push and by
     * REQUEST_DRIVER_TRACKING_TO_SERVICE. DRIVERSTARTMETER forwards it and REQUEST_ONGOING_BID
     * replies with it. It is null until one of those paths has set it.
     */
    private BidListenerResponse bidListenerResponse;

    /**
     * Dispatches each local broadcast to exactly one emit method by comparing the action string.
     * LocalBroadcastManager delivers on the main thread, so these branches only start requests and
     * the replies come back later in the Acks. Each extra key read here must match what the
     * sending screen used, or the cast parameter arrives as null. Some branches compare with
     * equals and others with equalsIgnoreCase.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.prineria.calljack.CUSTOMER_ORDER_AN_OJEK")) {
                Log.d(TAG, "CUSTOMER_ORDER_AN_OJEK invoked");
                // The order parameter is serialized by Gson and sent as "order an ojek". The reply
                // comes back as CUSTOMER_ORDER_ACK or ORDER_ERROR.
                OrderParam orderParam = (OrderParam) intent.getSerializableExtra("ORDER_PARAM");
                emitOrder(orderParam);
            } else if (action.equals("com.prineria.calljack.CUSTOMER_BID_OK")) {
                // The OK is emitted before the same extra is stored in onGoingBid.
                // emitCustomerOkOrder parses the bid's order_id as an int, so a non-numeric id
                // throws here before onGoingBid is assigned.
                emitCustomerOkOrder((BidListenerResponse) intent.getSerializableExtra("BID_ORDER_RESPONSE"));
                onGoingBid = (BidListenerResponse)intent.getSerializableExtra("BID_ORDER_RESPONSE");
            } else if (action.equals("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME")) {
                DriverNearMeSocketParam driverNearMeSocketParam = (DriverNearMeSocketParam) intent.getSerializableExtra("DRIVER_NEAR_ME_PARAM");
                emitRequestDriverNearMe(driverNearMeSocketParam);
            } else if (action.equals("com.prineria.calljack.CUSTOMER_CANCEL_ORDER")) {
                // ORDER_ID arrives as a String extra and is logged directly. A null extra would
                // fail both the log call and the parse below.
                Log.d(TAG,intent.getStringExtra("ORDER_ID"));
                // Parses the string id to an int, so "57" becomes 57 and "57a" throws
                // NumberFormatException. The request is sent with the ORDERCANCEL action.
                ActionForOrderSocketParam cancelOrderSocketParam = new ActionForOrderSocketParam(Integer.parseInt(intent.getStringExtra("ORDER_ID")), "ORDERCANCEL");
                emitCustomerCancelOrder(cancelOrderSocketParam);
            } else if (action.equals("com.prineria.calljack.CUSTOMER_BID_REJECT")) {
                // A rejected bid sends the same ORDERCANCEL request as a customer cancel. The
                // server therefore receives identical payloads for both, and both replies surface
                // as CUSTOMER_CANCEL_ORDER_ACK.
                ActionForOrderSocketParam cancelOrderSocketParam = new ActionForOrderSocketParam(Integer.parseInt(intent.getStringExtra("ORDER_ID")), "ORDERCANCEL");
                emitCustomerCancelOrder(cancelOrderSocketParam);
            } else if (action.equals("com.prineria.calljack.REQUEST_ESTIMATE_FARE")) {
                Log.d(TAG, "ESTIMATE_FARE_SOCKET_PARAM called");
                EstimateFareSocketParam estimateFareSocketParam = (EstimateFareSocketParam) intent.getSerializableExtra("ESTIMATE_FARE_SOCKET_PARAM");
                emitRequestEstimatedFare(estimateFareSocketParam);
            }  else if (action.equals("com.prineria.calljack.REQUEST_ESTIMATE_FARE_FOOD")) {
                Log.d(TAG, "ESTIMATE_FARE_SOCKET_PARAM called");
                // The food variant reads the same extra key as the plain fare request and emits
                // the same "get fare estimate" event. Its reply is broadcast as the same
                // RESPONSE_ESTIMATE_FARE action, so a listener cannot tell which request a reply
                // belongs to.
                EstimateFareSocketParamFood estimateFareSocketParam = (EstimateFareSocketParamFood) intent.getSerializableExtra("ESTIMATE_FARE_SOCKET_PARAM");
                emitRequestEstimatedFareFood(estimateFareSocketParam);
            } else if (action.equals("com.prineria.calljack.REQUEST_CUSTOMER_PROFILE")){
                Log.d(TAG, "REQUEST_CUSTOMER_PROFILE called");
                emitRequestCustomerProfile();
            } else if (action.equals("com.prineria.calljack.GET_ORDER_HISTORY")) {
                Log.d(TAG, "GET_ORDER_HISTORY called");
                // The history request always asks for page 1, so a broadcast of this action cannot
                // request any later page.
                int numberOfPageToBeRequested = 1 ;
                emitGetOrderHistory(new GetOrderHistoryParam(numberOfPageToBeRequested));
            } else if (action.equals("com.prineria.calljack.SEND_CUSTOMER_FEEDBACK")) {
                Log.d(TAG, "SEND_CUSTOMER_FEEFBACK called");
                CustomerFeedBackSocketParam customerFeedBack = (CustomerFeedBackSocketParam) intent.getSerializableExtra("CUSTOMER_FEEDBACK");
                emitSendCustomerFeedBack(customerFeedBack);
            } else if (action.equalsIgnoreCase("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE")) {
                Log.d(TAG, "REQUEST_DRIVER_TRACKING_TO_SERVICE");
                // Stores the bid so a later REQUEST_ONGOING_BID can return it. The driver phone
                // from the bid is the only lookup key sent, and the log call on the next line
                // needs it to be non-null.
                bidListenerResponse = (BidListenerResponse) intent.getSerializableExtra("DATA_BID");
                Log.d(TAG, bidListenerResponse.getDriver_phone());
                GetDriverLastPositionSocketParam getDriverLastPositionSocketParam = new GetDriverLastPositionSocketParam(bidListenerResponse.getDriver_phone());
                emitGetDriverLastPostition(getDriverLastPositionSocketParam);
            }else if(action.equals("com.prineria.calljack.REQUEST_ONGOING_BID")){
                Log.d(TAG,"REQUEST_ONGOING_BID");
                Intent onGoingBidResponse = new Intent("com.prineria.calljack.ONGOING_BID_RESPONSE");
                // Replies at once, without a socket round trip, with whatever bid the service last
                // stored. The extra is null if no bid has been received or tracked yet.
                onGoingBidResponse.putExtra("ONGOINGBID", bidListenerResponse);
                LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(onGoingBidResponse);
            } else if(action.equals("com.prineria.calljack.GET_PLACE_AROUND_ME")){
                Log.d(TAG,"GET_PLACE_AROUND_ME called");
                GetPlaceAroundMeSocketParam getPlaceAroundMeSocketParam = (GetPlaceAroundMeSocketParam) intent.getSerializableExtra("GET_PLACE_AROUND_ME_SOCKET_PARAM");
                emitGetPlaceAroundMe(getPlaceAroundMeSocketParam);
            }else if(action.equals("com.prineria.calljack.REQUEST_LAST_POSITION")){
                Log.d(TAG,"Request last position called");
                CustomerSendRequestLastPosition getLastPositionSocketParam = (CustomerSendRequestLastPosition) intent.getSerializableExtra("REQUEST_LAST_POSITION");
                emitGetLastPostition(getLastPositionSocketParam);
            }  else if(action.equals("com.prineria.calljack.CUSTOMER_SEND_STUFF")){
                Log.d(TAG,"CUSTOMER_SEND_STUFF called");
                CourierOrderParam courierOrderSocketParam =  (CourierOrderParam) intent.getSerializableExtra("COURIER_ORDER_PARAM");
                emitCourierOrder(courierOrderSocketParam);
            } else if(action.equals("com.prineria.calljack.GET_MENU_BY_PLACE")){
                Log.d(TAG, "com.prineria.calljack.GET_MENU_BY_PLACE called");
                GetMenuByPlaceSocketParam getMenuByPlaceSocketParam =  (GetMenuByPlaceSocketParam) intent.getSerializableExtra("GET_MENU_BY_PLACE_PARAM");
                emitGetMenuByPlace(getMenuByPlaceSocketParam);
            } else if(action.equalsIgnoreCase("com.prineria.calljack.ORDER_FOOD")){
                Log.d(TAG, "com.prineria.calljack.ORDER_FOOD called");
                FoodOrderScoketParam foodOrderScoketParam = (FoodOrderScoketParam) intent.getSerializableExtra("FOOD_ORDER_PARAM");
                // Logs the whole food order as JSON before sending it, using the same Gson
                // serialization that emitFoodOrder sends.
                Log.d(TAG,"Food Order Param :\n" + gson.toJson(foodOrderScoketParam));
                emitFoodOrder(foodOrderScoketParam);
            } else if(action.equalsIgnoreCase("com.prineria.calljack.GET_PLACE_CATEGORY")) {
                Log.d(TAG, "com.prineria.calljack.GET_PLACE_CATEGORY called");
                emitGetplaceCategory();
            } else if(action.equalsIgnoreCase("com.prineria.calljack.GET_PLACE_DETAIL")) {
                Log.d("TAG", "com.prineria.calljack.GET_PLACE_DETAIL called");
                GetPlaceDetailSocketParam getPlaceDetailSocketParam = (GetPlaceDetailSocketParam) intent.getSerializableExtra("GET_PLACE_DETAIL_SOCKET_PARAM");
                emitGetPlaceDetail(getPlaceDetailSocketParam);
            } else if(action.equalsIgnoreCase("com.prineria.calljack.SEARCH_PLACE")){
                Log.d(TAG,"Broadcast Received : com.prineria.calljack.SEARCH_PLACE");
                SearchPlaceSocketParam searchPlaceSocketParam = (SearchPlaceSocketParam) intent.getSerializableExtra("SEARCH_PLACE_SOCKET_PARAM");
                emitSearchPlace(searchPlaceSocketParam);
            } else if(action.equalsIgnoreCase("com.prineria.calljack.EMIT_DETAIL")){
                Log.d(TAG,"Broadcast Received : com.prineria.calljack.EMIT_DETAIL");
                // Parses the order id from a String extra, so a non-numeric value throws here. The
                // type is stored first because only the Ack of the detail request reads it.
                int orderIdDetail = Integer.parseInt(intent.getStringExtra("ORDER_ID_EMIT_DETAIL"));
                orderTypeDetailHistory = intent.getStringExtra("ORDER_TYPE_EMIT_DETAIL");
                emitGetOrderDetail(new OrderHistoryDetail(orderIdDetail));
            }
        }
    };

    /**
     * Sends the search parameter and broadcasts whatever reply comes back as
     * SEARCH_PLACE_RESPONSE, without checking a success flag. The Ack casts args[0] to String, so
     * it relies on the server acknowledging with a JSON string.
     */
    private void emitSearchPlace(SearchPlaceSocketParam searchPlaceSocketParam) {
        String event = "search place";
        Log.d(TAG, "emitSearchPlace() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitSearchPlace() ACK :\n" + args[0]);
                SearchPlaceResponse searchPlaceResponse = gson.fromJson((String) args[0], SearchPlaceResponse.class);
                Intent searchPlaceResponseBroadcastIntent = new Intent("com.prineria.calljack.SEARCH_PLACE_RESPONSE");
                searchPlaceResponseBroadcastIntent.putExtra("SEARCH_PLACE_RESPONSE", searchPlaceResponse);
                LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(searchPlaceResponseBroadcastIntent);
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(searchPlaceSocketParam).toString(), ack);
    }

    /**
     * Parses the reply into the wrapper class but broadcasts only its result object. Receivers of
     * GET_PLACE_DETAIL_RESPONSE therefore get a GetPlaceDetailSocketResult, not the whole
     * response.
     */
    private void emitGetPlaceDetail(GetPlaceDetailSocketParam getPlaceDetailSocketParam) {
        String event = "get place detail";
        Log.d(TAG, "emitGetPlaceDetail() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitGetPlaceDetail() ACK :\n" + args[0]);
                GetPlaceDetailResponse getPlaceDetailResponse = gson.fromJson(args[0].toString(), GetPlaceDetailResponse.class);
                GetPlaceDetailSocketResult getPlaceDetailSocketResult = getPlaceDetailResponse.getResult();
                Intent getPlaceDetailResponseBroadcastIntent = new Intent("com.prineria.calljack.GET_PLACE_DETAIL_RESPONSE");
                getPlaceDetailResponseBroadcastIntent.putExtra("GET_PLACE_DETAIL_RESPONSE", getPlaceDetailSocketResult );
                LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(getPlaceDetailResponseBroadcastIntent);
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getPlaceDetailSocketParam).toString(), ack);
    }

    /**
     * Emits the event with no payload, only the Ack. The reply is logged and nothing is broadcast.
     */
    private void emitGetplaceCategory() {
        String event = "get place categories";
        Log.d(TAG, "emitGetplaceCategory() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitGetplaceCategory() ACK :\n" + args[0]);
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, ack);
    }

    /**
     * Always broadcasts FOOD_ORDER_SUCCESS with the parsed SocketResponse, even when success is
     * false, so receivers must check isSuccess themselves. ORDER_ID is added only on success.
     */
    private void emitFoodOrder(FoodOrderScoketParam foodOrderScoketParam) {
        String event = "order some foods";
        Log.d(TAG, "emitFoodOrder() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitFoodOrder() ACK :\n" + args[0]);
                SocketResponse foodrOrderSocketResponse = gson.fromJson(args[0].toString(), SocketResponse.class);
                Intent foodOrderSuccessBroadcastIntent = new Intent("com.prineria.calljack.FOOD_ORDER_SUCCESS");
                foodOrderSuccessBroadcastIntent.putExtra("FOOD_ORDER_RESPONSE", foodrOrderSocketResponse);
                if (foodrOrderSocketResponse.isSuccess()) {
                    // Reads result.order_id from a second org.json parse of the raw reply, because
                    // SocketResponse is used only for the success flag. If that field is missing,
                    // the exception is printed and the broadcast still goes out without ORDER_ID.
                    try {
                        String orderId =
                         new JSONObject(String.valueOf(args[0])).getJSONObject("result")
                                 .getString("order_id");
                        foodOrderSuccessBroadcastIntent.putExtra("ORDER_ID",orderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(foodOrderSuccessBroadcastIntent);
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(foodOrderScoketParam).toString(), ack);
    }

    /**
     * Broadcasts GET_MENU_BY_PLACE_RESPONSE only when the reply has at least one argument and its
     * success flag is true. A failed or empty reply produces no broadcast, so the waiting screen
     * gets no answer.
     */
    private void emitGetMenuByPlace(GetMenuByPlaceSocketParam getMenuByPlaceSocketParam) {
        String event = "get menus by place";
        Log.d(TAG, "emitGetMenuByPlace() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitGetMenuByPlace() ACK :\n" + args[0]);
                if (args.length > 0) {
                    GetMenuByPlaceResponse getMenuByPlaceResponse = gson.fromJson(args[0].toString(), GetMenuByPlaceResponse.class);
                    if (getMenuByPlaceResponse.isSuccess()) {
                        getMenuByPlaceResponse.getResult().getData();
                        Intent getMenuByPlaceResponseBroadcastIntent = new Intent("com.prineria.calljack.GET_MENU_BY_PLACE_RESPONSE");
                        getMenuByPlaceResponseBroadcastIntent.putExtra("GET_MENU_BY_PLACE_RESPONSE", getMenuByPlaceResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(getMenuByPlaceResponseBroadcastIntent);
                    }
                }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getMenuByPlaceSocketParam).toString(), ack);
    }

    /**
     * Broadcasts COURIER_ORDER_SUCCESS for any non-empty reply, whatever its content, carrying the
     * parsed OrderACourierResponse. Receivers decide success from that object.
     */
    private void emitCourierOrder(CourierOrderParam courierOrderParam) {
        String event = "order a courier";
        Log.d(TAG, "emitCourierOrder() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "emitCourierOrder() ACK :\n" + args[0]);
                if (args.length > 0) {
                    OrderACourierResponse courierOrderSocketResponse= gson.fromJson(args[0].toString(), OrderACourierResponse.class);
                    Intent courierOrderSuccessBroadcastIntent = new Intent("com.prineria.calljack.COURIER_ORDER_SUCCESS");
                    courierOrderSuccessBroadcastIntent.putExtra("COURIER_ORDER_SUCCESS_SOCKET_RESPONSE", courierOrderSocketResponse);
                    LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(courierOrderSuccessBroadcastIntent);
                }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(courierOrderParam).toString(), ack);
    }

    /**
     * Sends "pay order" with the serialized parameter and only logs the Ack. Nothing is broadcast
     * for this request.
     */
    private void emitCustomerPayOrder(PayOrderSocketParam payOrderSocketParam) {
        String event = "pay order";
        Log.d(TAG, "emitCustomerPayOrder() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) { Log.d(TAG, "emitCustomerPayOrder() ACK :\n" + args[0]); }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(payOrderSocketParam).toString(), ack);
    }

    /**
     * Parses the reply twice: first as a generic SocketResponse to read the success flag, then as
     * GetPlaceAroundMeResponse for the broadcast. A false flag sends nothing. Both parses cast
     * args[0] to String.
     */
    private void emitGetPlaceAroundMe(GetPlaceAroundMeSocketParam getPlaceAroundMeSocketParam) {
        String event = "get places around me";
        Log.d(TAG, "emitGetPlaceAroundMe() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitGetPlaceAroundMe() ACK :\n" + args[0]);
                    SocketResponse socketResponse = gson.fromJson((String)args[0], SocketResponse.class);
                    if (socketResponse.isSuccess()) {
                        GetPlaceAroundMeResponse getPlaceAroundMeResponse = gson.fromJson((String) args[0], GetPlaceAroundMeResponse.class);
                        Intent getPlacearoundMeResponseBroadcastIntent = new Intent("com.prineria.calljack.GET_PLACE_AROUND_ME_RESPONSE");
                        getPlacearoundMeResponseBroadcastIntent.putExtra("GET_PLACE_AROUND_ME_RESPONSE", getPlaceAroundMeResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(getPlacearoundMeResponseBroadcastIntent);
                    }
                }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getPlaceAroundMeSocketParam).toString(), ack);
    }

    /**
     * On success, re-parses the raw reply to extract the "result" field as a string and hands that
     * string to Gson, so the broadcast carries only the position result. A false flag or a JSON
     * error sends nothing.
     */
    private void emitGetDriverLastPostition(GetDriverLastPositionSocketParam getDriverLastPositionSocketParam) {
        String event = "get drivers last position";
        Log.d(TAG, "emitGetDriverLastPostition() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitGetDriverLastPostition() ACK :\n" + args[0]);
                    boolean success;
                    try {
                        success = new JSONObject(String.valueOf(args[0])).getBoolean("success");
                        if (success) {
                            DriverLastPositionResult driverLastPositionResult = gson.fromJson((new JSONObject(String.valueOf(args[0]))).getString("result"), DriverLastPositionResult.class);
                            Intent driverLastPositionResultBroadcastIntent = new Intent("com.prineria.calljack.DRIVER_LAST_POSITION_RESULT");
                            driverLastPositionResultBroadcastIntent.putExtra("DRIVER_LAST_POSITION_RESULT", driverLastPositionResult);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(driverLastPositionResultBroadcastIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getDriverLastPositionSocketParam).toString(), ack);
    }


    /**
     * Sends the driver feedback and inspects the reply's success flag. No action follows either
     * outcome apart from logging, and JSON errors are printed.
     */
    private void emitSendCustomerFeedBack(CustomerFeedBackSocketParam customerFeedBack) {
        String event = "feedback for driver";
        Log.d(TAG, "emitSendCustomerFeedBack() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitSendCustomerFeedBack() ACK :\n" + args[0]);
                    boolean success;
                    try {
                        success = new JSONObject(String.valueOf(args[0])).getBoolean("success");
                        if (success) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(customerFeedBack).toString(), ack);
    }

    @Override
    public void onCreate() {
        // Background-priority thread whose looper drives ServiceHandler. It is started before
        // getLooper is called, because getLooper waits for a started thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        Log.d(TAG, "Socket   Service Created");
        gson = new Gson();

        // Lists every action the receiver should hear, including SOCKET_CONNECT, which no receiver
        // branch handles. An action added to the receiver also has to be added here, or it is
        // never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prineria.calljack.CUSTOMER_ORDER_AN_OJEK");
        filter.addAction("com.prineria.calljack.CUSTOMER_BID_OK");
        filter.addAction("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME");
        filter.addAction("com.prineria.calljack.CUSTOMER_CANCEL_ORDER");
        filter.addAction("com.prineria.calljack.CUSTOMER_BID_REJECT");
        filter.addAction("com.prineria.calljack.REQUEST_ESTIMATE_FARE");
        filter.addAction("com.prineria.calljack.SOCKET_CONNECT");
        filter.addAction("com.prineria.calljack.REQUEST_CUSTOMER_PROFILE");
        filter.addAction("com.prineria.calljack.GET_ORDER_HISTORY");
        filter.addAction("com.prineria.calljack.SEND_CUSTOMER_FEEDBACK");
        filter.addAction("com.prineria.calljack.REQUEST_DRIVER_TRACKING_TO_SERVICE");
        filter.addAction("com.prineria.calljack.REQUEST_ONGOING_BID");
        filter.addAction("com.prineria.calljack.GET_PLACE_AROUND_ME");
        filter.addAction("com.prineria.calljack.CUSTOMER_SEND_STUFF");
        filter.addAction("com.prineria.calljack.GET_MENU_BY_PLACE");
        filter.addAction("com.prineria.calljack.GET_PLACE_CATEGORY");
        filter.addAction("com.prineria.calljack.ORDER_FOOD");
        filter.addAction("com.prineria.calljack.GET_PLACE_DETAIL");
        filter.addAction("com.prineria.calljack.SEARCH_PLACE");
        filter.addAction("com.prineria.calljack.REQUEST_LAST_POSITION");
        filter.addAction("com.prineria.calljack.EMIT_DETAIL");
        filter.addAction("com.prineria.calljack.REQUEST_ESTIMATE_FARE_FOOD");
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same
        // in-process manager reach the receiver. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Built once per service instance with the location API. onStartCommand calls connect on
        // each start, and the results go to the empty callbacks at the end of the class.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // mContext is assigned here and not in onCreate. Listeners and the notification path that
        // use it therefore depend on at least one start command.
        mContext = getApplicationContext();

        Log.d(TAG, "Service onStartCommand() called");
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        mGoogleApiClient.connect();

        SocketSingleton singleton = SocketSingleton.get(mContext);
        // If this instance already holds the singleton's current socket, its listeners are already
        // attached, so the method only reconnects and returns. Attaching them again would make
        // every push fire its handler twice. A different socket from the singleton falls through
        // and gets a fresh set of listeners.
        if (mSocket == singleton.getSocket()) {
            // this service has set its listeners on this socket already
            mSocket.connect();
            return START_STICKY;
        }
        mSocket = singleton.getSocket();

        // Adds the bearer token to every transport request
        mSocket.io().on("transport", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Transport transport = (Transport)args[0];
                transport.on("requestHeaders", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Map<String,List<String>> headers = (Map<String,List<String>>)args[0];
                        headers.put("Authorization", Arrays.asList("Bearer "+LocalUser.getToken(mContext)));
                    }
                });
            }
        });

        mSocket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "CONNECT ERROR\n" + args[0]);
            }
        });


        // Handles error events by their string payload. An expired token disconnects the socket
        // and asks the REST client to refresh with the stored refresh token. An invalid token
        // disconnects, logs the user out and broadcasts LOGOUT. Any other error is only logged.
        mSocket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "EVENT ERROR\n" + args[0]);
                if (args[0].equals("TokenExpiredError")) {
                    mSocket.disconnect();
                    CalljackRestClient calljackRestClient = new CalljackRestClient(mContext);
                    calljackRestClient.refreshAccessToken(LocalUser.getRefreshToken(mContext), true);
                } else if (args[0].equals("JsonWebTokenError")) {
                    mSocket.disconnect();
                    LocalUser.logout(mContext);
                    Intent logoutBroadcastIntent = new Intent("com.prineria.calljack.LOGOUT");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(logoutBroadcastIntent);
                }
            }
        });


        mSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "SOCKET CONNECTED");
            }
        });

        mSocket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "SOCKET DISCONNECTED");
            }
        });

        // Handles a new bid push, shaped as {header:{id}, body:{...bid}}. The header id is
        // acknowledged through emitNotificationReceived on every push, before the duplicate check.
        // The body is parsed into bidListenerResponse, which is overwritten even when the bid
        // turns out to be a duplicate.
        mSocket.on("order bid", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "order bid called ");
                JSONObject responseJsonObject = null;
                JSONObject headerJsonObject = null;
                JSONObject bodyJsonObject = null;
                try {
                    responseJsonObject = new JSONObject(String.valueOf(args[0]));
                    headerJsonObject  = responseJsonObject.getJSONObject("header");
                    Log.d("order bid called test",String.valueOf(args[0]));
                    int order_notification_id = headerJsonObject.getInt("id");
                    emitNotificationReceived(order_notification_id);
                    bodyJsonObject = responseJsonObject.getJSONObject("body");
                    bidListenerResponse = gson.fromJson(responseJsonObject.getString("body"), BidListenerResponse.class);
                    // Deduplicates by order id. Starting from -1, a first bid with order_id "42"
                    // differs, so it raises the notification, broadcasts CUSTOMER_RECEIVE_BID and
                    // records 42. A repeated push for "42" is then skipped. A non-numeric order_id
                    // throws NumberFormatException, which this catch block does not handle.
                    if (latestOrderId != Integer.parseInt(bidListenerResponse.getOrder_id()) ) {
                        showNewOrderBidNotification(bidListenerResponse.getDriver_name(), bidListenerResponse);
                        Intent notifyOrderBidReceived = new Intent("com.prineria.calljack.CUSTOMER_RECEIVE_BID");
                        notifyOrderBidReceived.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyOrderBidReceived);
                        latestOrderId = Integer.parseInt(bidListenerResponse.getOrder_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Handles order-state pushes. The header id is taken as the order id and the body's
        // order_response names the new state. DRIVERSTARTMETER and DRIVERENDMETER are matched
        // case-insensitively, and the cancel and not-found states match exactly.
        mSocket.on("order response", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "order response response : \n" + args[0]);
                JSONObject responseJsonObject = null;
                JSONObject headerJsonObject = null;
                JSONObject bodyJsonObject = null;
                String order_response = null;
                try {
                    responseJsonObject = new JSONObject(String.valueOf(args[0]));
                    headerJsonObject  = responseJsonObject.getJSONObject("header");
                    int order_id = headerJsonObject.getInt("id");
                    bodyJsonObject = responseJsonObject.getJSONObject("body");
                    order_response = bodyJsonObject.getString("order_response");
                    // Skips the whole push, including the received-notification ack, when its id
                    // equals latestOrderId. That field is shared with the bid and last-position
                    // paths, so an id recorded by one path also suppresses the same id in the
                    // others.
                    if (latestOrderId != order_id) {
                        emitNotificationReceived(order_id);
                        if (order_response.equalsIgnoreCase("DRIVERSTARTMETER")) {
                            // The start-meter broadcast carries the stored bid rather than data
                            // from this push, so it depends on an earlier bid or tracking request
                            // having set bidListenerResponse.
                            onGoingBid = bidListenerResponse;
                            Intent notifyDriverStartMeter = new Intent("com.prineria.calljack.DRIVERSTARTMETER");
                            notifyDriverStartMeter.putExtra("BID_ORDER_RESPONSE", bidListenerResponse);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyDriverStartMeter);
                        } else if(order_response.equalsIgnoreCase("DRIVERENDMETER")) {
                            Intent notifyDriverEndMeter = new Intent("com.prineria.calljack.DRIVERENDMETER");
                            // The end-meter details come from the body's "data" field, read as a
                            // string and parsed by Gson. If that field is missing, a JSONException
                            // skips both the broadcast and the update of latestOrderId.
                            DriverEndMeterResponse driverEndMeterResponse = gson.fromJson(bodyJsonObject.getString("data"), DriverEndMeterResponse.class);
                            notifyDriverEndMeter.putExtra("DRIVER_END_METER_RESPONSE", driverEndMeterResponse);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyDriverEndMeter);
                        } else if (order_response.equals("CANCELEDBYSYSTEM")) {
                            Intent notifyOrderCanceledBySystemBroadcastIntent = new Intent("com.prineria.calljack.CANCELEDBYSYSTEM");
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyOrderCanceledBySystemBroadcastIntent);
                        } else if (order_response.equals("CANCELEDBYDRIVER")) {
                            Intent notifyOrderCanceledByDriverBroadcastIntent = new Intent("com.prineria.calljack.CANCELEDBYDRIVER");
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyOrderCanceledByDriverBroadcastIntent);
                        } else if (order_response.equals("CUSTOMERNOTFOUND")) {
                            Intent notifyCustomerNotFoundBroadcastIntent = new Intent("com.prineria.calljack.CUSTOMERNOTFOUND");
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyCustomerNotFoundBroadcastIntent);
                        }
                        // Recorded after any recognised or unrecognised state, so a second push
                        // with the same id is dropped even if its state differs.
                        latestOrderId = order_id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Log.d(TAG,"OnStartCommand is Socket Connected "+ mSocket.connected());

        // Connects after all listeners are attached, so the "connect" and early push events are
        // not missed. START_STICKY asks the system to recreate the service after it is killed.
        mSocket.connect();
        return START_STICKY;
    }

    /**
     * Raises the "driver found" notification for a new bid. Tapping it opens the wait screen with
     * the bid attached and ORIGIN set to NOTIFICATION, so that screen can tell it was launched
     * from here.
     */
    private void showNewOrderBidNotification(String Driver_name,BidListenerResponse bidListenerResponse) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.call_jack_logo)
                        .setContentTitle("Driver Ditemukan!")
                        .setContentText("Driver "+Driver_name+" siap mengambil order anda.");
        Intent resultIntent = null;
        // The latest order type, read from OrderUtil, selects the screen to open. Types O, C and F
        // all open WaitForCourierActivity.
        if (OrderUtil.getLatestOrderType(mContext).equalsIgnoreCase("O")) {
            resultIntent = new Intent(getApplicationContext(), WaitForCourierActivity.class);
        } else if (OrderUtil.getLatestOrderType(mContext).equalsIgnoreCase("C")) {
            resultIntent = new Intent(getApplicationContext(), WaitForCourierActivity.class);
        } else if (OrderUtil.getLatestOrderType(mContext).equalsIgnoreCase("F")) {
            resultIntent = new Intent(getApplicationContext(), WaitForCourierActivity.class);
        }
        resultIntent.putExtra("ORIGIN","NOTIFICATION");
        resultIntent.putExtra("BID LISTENER RESPONSE", bidListenerResponse);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
        // wait screen when it is already on top instead of stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setAutoCancel(true);
        // The first value is the delay, then on and off times alternate: wait 1 s, vibrate 1 s,
        // pause 1 s, vibrate 1 s, pause 1 s. The light blinks red, 3 s on and 3 s off.
        mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
        mBuilder.setLights(Color.RED, 3000, 3000);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(uri);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras. Tapping an older notification therefore opens the newest bid.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // A fixed id of 1 makes each new bid notification replace the previous one instead of
        // adding another.
        int mNotificationId = 1;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Connects first if needed. The socket.io client buffers emits made while it is not yet
     * connected and sends them once the connection opens, so the request is not dropped. On
     * success, only the "result" field is parsed and broadcast. A false flag logs the server
     * message.
     */
    private void emitRequestEstimatedFare(EstimateFareSocketParam estimateFareSocketParam) {
        String event = "get fare estimate";
        Log.d(TAG, "emitRequestEstimatedFare() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitRequestEstimatedFare() ACK :\n" + args[0]);
                    JSONObject responseJsonObject;
                    try {
                        responseJsonObject = new JSONObject((String) args[0]);
                        if (responseJsonObject.getBoolean("success")) {
                            Intent estimatedFareResponseBroadcastIntent = new Intent("com.prineria.calljack.RESPONSE_ESTIMATE_FARE");
                            EstimatedFareSocketResponse estimatedFareSocketResponse =
                                    gson.fromJson(responseJsonObject.getString("result"), EstimatedFareSocketResponse.class);
                            estimatedFareResponseBroadcastIntent.putExtra("ESTIMATED_FARE_RESPONSE", estimatedFareSocketResponse);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(estimatedFareResponseBroadcastIntent);
                        } else {
                            Log.d(TAG, responseJsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (!mSocket.connected()) {
            mSocket.connect();
        }

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(estimateFareSocketParam).toString(), ack);
    }

    /**
     * Same flow and event as emitRequestEstimatedFare, with the food parameter class. The reply is
     * parsed into the same response class and broadcast as the same RESPONSE_ESTIMATE_FARE action.
     */
    private void emitRequestEstimatedFareFood(EstimateFareSocketParamFood estimateFareSocketParam) {
        String event = "get fare estimate";
        Log.d(TAG, "emitRequestEstimatedFare() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitRequestEstimatedFare() ACK :\n" + args[0]);
                    JSONObject responseJsonObject;
                    try {
                        responseJsonObject = new JSONObject((String) args[0]);
                        if (responseJsonObject.getBoolean("success")) {
                            Intent estimatedFareResponseBroadcastIntent = new Intent("com.prineria.calljack.RESPONSE_ESTIMATE_FARE");
                            EstimatedFareSocketResponse estimatedFareSocketResponse =
                                    gson.fromJson(responseJsonObject.getString("result"), EstimatedFareSocketResponse.class);
                            estimatedFareResponseBroadcastIntent.putExtra("ESTIMATED_FARE_RESPONSE", estimatedFareSocketResponse);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(estimatedFareResponseBroadcastIntent);
                        } else {
                            Log.d(TAG, responseJsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (!mSocket.connected()) {
            mSocket.connect();
        }

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(estimateFareSocketParam).toString(), ack);
    }

    /**
     * Broadcasts ORDER_HISTORY_RESPONSE for any non-empty reply, parsed whole into
     * OrderHistoryResponse without checking success. String.valueOf accepts either a string or a
     * JSON object payload.
     */
    private void emitGetOrderHistory(GetOrderHistoryParam getOrderHistoryParam) {
        String event = "get order history";
        Log.d(TAG, "emitGetOrderHistory() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitGetOrderHistory() ACK :\n" + args[0]);
                    OrderHistoryResponse orderHistoryResponse = gson.fromJson(String.valueOf(args[0]), OrderHistoryResponse.class);
                    Intent orderHistoryResponseBroadcastIntent = new Intent("com.prineria.calljack.ORDER_HISTORY_RESPONSE");
                    orderHistoryResponseBroadcastIntent.putExtra("ORDER_HISTORY_RESPONSE", orderHistoryResponse);
                    LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(orderHistoryResponseBroadcastIntent);
                }
            }
        };

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getOrderHistoryParam).toString(), ack);
    }

    /**
     * Parses the reply according to the type stored by the EMIT_DETAIL branch. T or S becomes the
     * ojek response, P the courier response and F the food response, each on its own action but
     * under the same extra key. Any other type broadcasts nothing, and a null type would fail at
     * the first comparison.
     */
    private void emitGetOrderDetail(OrderHistoryDetail orderDetail) {
        String event = "get order detail";
        Log.d(TAG, "emitGetOrderDetail() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitGetOrderDetail() ACK :\n" + args[0]);
                    if (orderTypeDetailHistory.equalsIgnoreCase("T") || orderTypeDetailHistory.equalsIgnoreCase("S")) {
                        Log.d("CekOrderType", orderTypeDetailHistory);
                        OrderHistoryDetailOjekResponse orderHistoryDetailOjekResponse = gson.fromJson(String.valueOf(args[0]), OrderHistoryDetailOjekResponse.class);
                        Intent orderHistoryDetailOjekResponseBroadcastIntent = new Intent("com.prineria.calljack.ORDER_DETAIL_OJEK_RESPONSE");
                        orderHistoryDetailOjekResponseBroadcastIntent.putExtra("ORDER_DETAIL_RESPONSE", orderHistoryDetailOjekResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(orderHistoryDetailOjekResponseBroadcastIntent);
                    }
                    else if(orderTypeDetailHistory.equalsIgnoreCase("P"))
                    {
                        Log.d("CekOrderType", orderTypeDetailHistory);
                        OrderHistoryDetailCourierResponse orderHistoryDetailCourierResponse = gson.fromJson(String.valueOf(args[0]), OrderHistoryDetailCourierResponse.class);
                        Intent orderHistoryDetailCourierResponseBroadcastIntent = new Intent("com.prineria.calljack.ORDER_DETAIL_COURIER_RESPONSE");
                        orderHistoryDetailCourierResponseBroadcastIntent.putExtra("ORDER_DETAIL_RESPONSE", orderHistoryDetailCourierResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(orderHistoryDetailCourierResponseBroadcastIntent);
                    }
                    else if(orderTypeDetailHistory.equalsIgnoreCase("F"))
                    {
                        Log.d("CekOrderType", orderTypeDetailHistory);
                        OrderHistoryDetailFoodResponse orderHistoryDetailFoodResponse = gson.fromJson(String.valueOf(args[0]), OrderHistoryDetailFoodResponse.class);
                        Intent orderHistoryDetailFoodResponseBroadcastIntent = new Intent("com.prineria.calljack.ORDER_DETAIL_FOOD_RESPONSE");
                        orderHistoryDetailFoodResponseBroadcastIntent.putExtra("ORDER_DETAIL_RESPONSE",orderHistoryDetailFoodResponse);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(orderHistoryDetailFoodResponseBroadcastIntent);
                    }
                }
            }
        };

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(orderDetail).toString(), ack);
    }

    /**
     * Asks the server for the customer's last order and broadcasts it as LAST_POSITION_RESULT so
     * an unfinished order can be resumed.
     */
    private void emitGetLastPostition(CustomerSendRequestLastPosition getLastPositionSocketParam) {
        String event = "get last order";
        Log.d(TAG, "emitGetLastPostition() Called");
        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitGetLastPostition()z ACK :\n" + args[0]);
                    boolean success;
                    try {
                        String simulatedReceived =  new JSONObject(String
                                .valueOf(args[0])).toString();
                        success = new JSONObject(String.valueOf(args[0])).getBoolean("success");
                        String messages = new JSONObject(String.valueOf(args[0])).getString("message");
                        // Two fixed server messages, compared ignoring case, mean there is no last
                        // order. In that case the result is not parsed and nothing is broadcast.
                        if (messages.equalsIgnoreCase("Tidak ada data") || messages.equalsIgnoreCase("last Order  kosong.")){

                        } else {
                            LastPositionResult lastPositionResult = gson.fromJson((new JSONObject(String.valueOf(args[0]))).getString("result"), LastPositionResult.class);
                            // Skips an order already recorded in latestOrderId by the push
                            // handlers, and broadcasts only when success is true. This path never
                            // updates latestOrderId, so asking again for the same order broadcasts
                            // again.
                            if (latestOrderId != Integer.parseInt(String.valueOf(lastPositionResult.getOrder_id())) ) {
                                if (success) {
                                    Intent driverLastPositionResultBroadcastIntent = new Intent("com.prineria.calljack.LAST_POSITION_RESULT");
                                    driverLastPositionResultBroadcastIntent.putExtra("LAST_POSITION_RESULT", lastPositionResult);
                                    LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(driverLastPositionResultBroadcastIntent);
                                }
                                Log.d("Cek emitLastPos", "OK");
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("Cek emitLastPos", "GAGAL");
                        e.printStackTrace();
                    }
                }
            }
        };

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(getLastPositionSocketParam).toString(), ack);
    }

    /**
     * Sends an empty JSON object "{}" because the profile request takes no parameters. The reply's
     * "result" field is parsed into GetProfileResult without a success check, so a reply without
     * "result" ends in the catch block.
     */
    private void emitRequestCustomerProfile() {
        String event = "get profile";
        Log.d(TAG, "emitRequestCustomerProfile() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitRequestCustomerProfile() ACK :\n" + args[0]);
                    JSONObject responseJsonObject;
                    try {
                        responseJsonObject = new JSONObject(String.valueOf(args[0]));
                        GetProfileResult getProfileResult =
                                gson.fromJson(responseJsonObject.getString("result"), GetProfileResult.class);
                        // This action string has no "calljack" segment, unlike the other response
                        // actions, so receivers must register exactly this value.
                        Intent getProfileResponseBroadcastIntent = new Intent("com.prineria.GET_PROFILE_RESPONSE");
                        getProfileResponseBroadcastIntent.putExtra("GET_PROFILE_RESPONSE", getProfileResult);
                        LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(getProfileResponseBroadcastIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, "{}", ack);
    }

    /**
     * Connects first if needed, like the fare request. On success the whole reply, not just
     * "result", is parsed into DriverNearMeResponse and broadcast. A false flag only logs the
     * message.
     */
    private void emitRequestDriverNearMe(DriverNearMeSocketParam driverNearMeSocketParam) {
        String event = "get drivers around me";
        Log.d(TAG, "emitRequestDriverNearMe() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitRequestDriverNearMe() ACK :\n" + args[0]);
                    JSONObject responseJsonObject;
                    try {
                        responseJsonObject = new JSONObject((String) args[0]);
                        if (responseJsonObject.getBoolean("success")) {
                            DriverNearMeResponse driverNearMeResponse = gson.fromJson(args[0].toString(), DriverNearMeResponse.class);
                            Log.d(TAG, "Sending customerDrieverNearMeResponseReceivedBroadcast");
                            Intent customerDriverNearMeResponseReceivedBroadcast = new Intent("com.prineria.calljack.CUSTOMER_DRIVER_NEAR_ME_RESPONSE");
                            customerDriverNearMeResponseReceivedBroadcast.putExtra("DRIVER_NEAR_ME_RESPONSE", driverNearMeResponse);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(customerDriverNearMeResponseReceivedBroadcast);
                        } else {
                            Log.d(TAG, responseJsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (!mSocket.connected()) {
            mSocket.connect();
        }

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(driverNearMeSocketParam).toString(), ack);
    }

    /**
     * Sends "action for order" with an ORDERCANCEL parameter. CUSTOMER_CANCEL_ORDER_ACK is
     * broadcast only when the reply's success is true, so a failed cancel leaves the caller
     * without an answer.
     */
    private void emitCustomerCancelOrder(ActionForOrderSocketParam cancelOrderSocketParam) {
        String event = "action for order";
        Log.d(TAG, "emitCustomerCancelOrder() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitCustomerCancelOrder() ACK :\n" + args[0]);
                    boolean success;
                    try {
                        success = new JSONObject(String.valueOf(args[0])).getBoolean("success");
                        if (success) {
                            Intent customerCancelOrderAck = new Intent("com.prineria.calljack.CUSTOMER_CANCEL_ORDER_ACK");
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(customerCancelOrderAck);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(cancelOrderSocketParam).toString(), ack);
    }

    /**
     * Accepts a bid by sending "action for order" with ORDEROK for the bid's order. On a
     * successful reply it broadcasts CUSTOMER_ACCEPT_BID.
     */
    private void emitCustomerOkOrder(final BidListenerResponse bidListenerResponse) {
        String event = "action for order";
        Log.d(TAG, "emitNotificationReceived() Called");

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitCustomerOkOrder() ACK :\n" + args[0]);
                    boolean success;
                    try {
                        success = new JSONObject(String.valueOf(args[0])).getBoolean("success");
                        if (success) {
                            Intent notifyCustomerAcceptBid = new Intent("com.prineria.calljack.CUSTOMER_ACCEPT_BID");
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(notifyCustomerAcceptBid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The bid carries order_id as a String, so it is parsed to an int for the parameter. For
        // example, "42" becomes 42, while a non-numeric id throws before anything is emitted.
        ActionForOrderSocketParam actionForOrderSocketParam =
                new ActionForOrderSocketParam(Integer.parseInt(bidListenerResponse.getOrder_id()), "ORDEROK");
        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(actionForOrderSocketParam).toString(), ack);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the broadcast receiver is released here. The socket belongs to SocketSingleton and
        // keeps the listeners this instance attached.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        Log.d(TAG, "SocketService OnDestroy()");
    }

    /**
     * Places the ride order, connecting first if needed. A true success flag broadcasts
     * CUSTOMER_ORDER_ACK with result.order_id as a string. A false flag broadcasts ORDER_ERROR
     * with the server message. A JSON error or a missing field broadcasts neither.
     */
    public void emitOrder (OrderParam orderParam) {
        String event = "order an ojek";
        Log.d(TAG, "emitNotificationReceived() Called with param : \n" + gson.toJson(orderParam).toString());

        Ack ack = new Ack() {
            @Override
            public void call(Object... args) {
                if (args.length > 0) {
                    Log.d(TAG, "emitNotificationReceived() ACK :\n" + args[0]);
                    JSONObject responseJsonObject;
                    try {
                        responseJsonObject = new JSONObject((args[0]).toString());
                        if (responseJsonObject.getBoolean("success")) {
                            Log.d(TAG, "Order Success");
                            Intent customerOrderAck = new Intent("com.prineria.calljack.CUSTOMER_ORDER_ACK");
                            customerOrderAck.putExtra("ORDER_ID",responseJsonObject.getJSONObject("result").getString("order_id"));
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(customerOrderAck);
                        } else {
                            Log.d(TAG, "Order Failed");
                            String message = responseJsonObject.getString("message");
                            Intent customerOrderAck = new Intent("com.prineria.calljack.ORDER_ERROR");
                            customerOrderAck.putExtra("MESSAGE", message);
                            Log.d(TAG, "Error Message "+message);
                            LocalBroadcastManager.getInstance(SocketService.this).sendBroadcast(customerOrderAck);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (!mSocket.connected()) {
            mSocket.connect();
        }

        Log.d("IS SOCKET CONNECTED", String.valueOf(mSocket.connected()));
        mSocket.emit(event, gson.toJson(orderParam).toString(), ack);
    }

    public void emitNotificationReceived(int orderId) {
        String event = "notification received";
        Log.d(TAG, "emitNotificationReceived() Called");
        // Emitted without an Ack, so the server's reply, if any, is not handled. The bid and
        // order-response handlers call it with the header id of each push they accept.
        mSocket.emit(event, gson.toJson(new NotificationReceivedParam(orderId)).toString());
    }

    //extra methods of Google Api Client <methods below this line>
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * The location client calls these on connect, suspension and failure. Each body is empty, so
     * the client's state never affects the socket work.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Last order id handled by a push or used to skip a last-order result, shared by the "order
     * bid", "order response" and last-position paths. The starting value of -1 lets the first id
     * seen pass the check.
     */
    private int latestOrderId = -1;

}
