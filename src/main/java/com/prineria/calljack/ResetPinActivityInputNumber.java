/*
 * Asks the server to start a PIN reset for a phone number. When the server accepts, it stores the
 * SMS code expiry and opens ResetPinActivity for that phone. The button handler normalizes the
 * phone the same way registration does and calls forgotPin, which posts role CUSTOMER with the
 * phone and handles the reply asynchronously. Refusals and error bodies are shown as a toast with
 * the server's message.
 */
package com.prineria.calljack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prineria.calljack.api.Config;
import com.prineria.calljack.api.localuser.LocalUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPinActivityInputNumber extends AppCompatActivity {

    private String TAG = ".ResetPinActivityInputNumber";
    private EditText phoneEt;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin_input_number);

        phoneEt = (EditText) findViewById(R.id.reset_pin_input_phone);
        sendBtn = (Button) findViewById(R.id.reset_pin_input_btnSend);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String normalizedPhone = phoneEt.getText().toString();
                // Replace the leading 0 of a local number with the country code
                if (normalizedPhone.startsWith("0")) {
                    // "0812345" turns into "62812345"; any other input, including an empty field,
                    // goes out as typed.
                    normalizedPhone = normalizedPhone.substring(1, normalizedPhone.length());
                    normalizedPhone = "62" + normalizedPhone;
                }
                forgotPin(normalizedPhone);
            }
        });
    }

    private void forgotPin(final String normalizedPhone) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // The role is always CUSTOMER here, and unlike registration the keys are written inline
        // rather than taken from Template.Query.
        requestParams.put("role", "CUSTOMER");
        requestParams.put("phone", normalizedPhone);
        String url = Config.BASE_URL + Config.FORGOT_PIN;
        // The handler is created on the main thread, so its toasts and startActivity run there.
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Unlike RegisterActivity there is no progress dialog, so the screen stays
                    // interactive while the request runs.
                    String responseString = new String(responseBody, "UTF-8");
                    Log.d(TAG, "forgotPin() responseString : \n" + responseString);
                    JSONObject responseJsonObject = new JSONObject(responseString);

                    if (responseJsonObject.getBoolean("success")) {
                        JSONObject resultJsonObject = responseJsonObject.getJSONObject("result");
                        // sms_code_expired is read as a long from result and saved through
                        // LocalUser before the next screen starts. If the key is missing,
                        // JSONException is thrown and nothing opens.
                        long smsCodeExpire = resultJsonObject.getLong("sms_code_expired");
                        LocalUser.setVerificationExpire(ResetPinActivityInputNumber.this, smsCodeExpire);

                        Intent toResetPinIntent = new Intent(ResetPinActivityInputNumber.this, ResetPinActivity.class);
                        toResetPinIntent.putExtra("PHONE", normalizedPhone);
                        // This activity is not finished, so Back from the reset screen returns to
                        // the phone entry.
                        startActivity(toResetPinIntent);
                    } else {
                        Toast.makeText(ResetPinActivityInputNumber.this,
                                responseJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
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
                    String responseBodyString = new String(responseBody, "UTF-8");
                    // An error body without a message key, or one that is not JSON, is only
                    // printed.
                    String message = new JSONObject(responseBodyString).getString("message");

                    Toast.makeText(ResetPinActivityInputNumber.this, message, Toast.LENGTH_LONG).show();
                    Log.d(TAG, responseBodyString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
