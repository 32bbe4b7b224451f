/*
 * Collects name, phone, email and PIN, posts them to the register endpoint and, on success, opens
 * LoginActivity for automatic login. onClick shows a progress dialog, rewrites a leading 0 in the
 * phone to 62 and calls register. Its async handlers dismiss the dialog and then either move on or
 * toast the server's message. The normalized phone is both sent to the server and passed on to
 * LoginActivity.
 */
package com.prineria.calljack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prineria.calljack.Template.Template;
import com.prineria.calljack.api.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    EditText custName, custPhone, custEmail, custPin;
    Button registerBtn;
    ProgressDialog progressDialog;

    private String TAG = ".RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // One dialog is built per activity and reused: each click shows it, and both response
        // handlers dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        initObject();
    }

    private void initObject() {
        custName = (EditText) findViewById(R.id.register_name);
        custPhone = (EditText) findViewById(R.id.register_phone);
        custEmail = (EditText) findViewById(R.id.register_email);
        custPin = (EditText) findViewById(R.id.register_pin);
        registerBtn = (Button) findViewById(R.id.register_btn);

        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                progressDialog.show();
                String normalizedPhone = custPhone.getText().toString();
                // Replace the leading 0 of a local number with the country code
                if (normalizedPhone.startsWith("0")) {
                    // For example "081234567" becomes "81234567" and then "6281234567". Input
                    // without a leading 0, such as "6281234567" or an empty field, is sent
                    // unchanged.
                    normalizedPhone = normalizedPhone.substring(1, normalizedPhone.length());
                    normalizedPhone = "62" + normalizedPhone;
                }
                register(custName.getText().toString(), normalizedPhone,
                        custEmail.getText().toString(), custPin.getText().toString());
                break;
        }
    }

    /**
     * normalizedPhone is final because the success handler reads it later to hand it to
     * LoginActivity.
     */
    private void register(String name, final String normalizedPhone, String email, String pin) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put(Template.Query.phone, normalizedPhone);
        requestParams.put(Template.Query.name, name);
        requestParams.put(Template.Query.email, email);
        // Role and OS type are fixed constants from Template.Query, sent under keys also taken
        // from it; only the PIN key is written inline.
        requestParams.put(Template.Query.roleStr, Template.Query.role);
        requestParams.put(Template.Query.dev_os_type, Template.Query.os_type);
        requestParams.put("pin", pin);
        String url = Config.BASE_URL + Config.REGISTER;
        // The handler is created on the main thread, so the library runs onSuccess and onFailure
        // there, where they can dismiss the dialog and show toasts.
        asyncHttpClient.post(
                url, requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // body is not valid JSON.
                            progressDialog.dismiss();
                            JSONObject responseJsonObject =
                                    new JSONObject(new String(responseBody, "UTF-8"));
                            Log.d(TAG, "responseJsonObject: \n" +
                                    new String(responseBody, "UTF-8"));
                            // A missing success or message key throws JSONException, which is only
                            // printed, so the user sees no feedback.
                            if (responseJsonObject.getBoolean("success")) {
                                Intent toLoginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // LoginActivity gets AUTOLOGIN true and the normalized phone.
                                // finish takes registration off the back stack, so Back does not
                                // return here.
                                toLoginIntent.putExtra("AUTOLOGIN", true);
                                toLoginIntent.putExtra("PHONE", normalizedPhone);
                                startActivity(toLoginIntent);
                                finish();
                            } else {
                                Toast.makeText(
                                        RegisterActivity.this,
                                        responseJsonObject.getString("message"),
                                        Toast.LENGTH_LONG
                                ).show();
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
                        progressDialog.dismiss();
                        // No body when the request failed without a server response
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            String responseBodyString = new String(responseBody, "UTF-8");
                            // Error bodies are read as JSON with a message key; a body that is not
                            // JSON is only printed, and no toast appears.
                            String message =
                                    (new JSONObject(responseBodyString)).getString("message");
                            Toast.makeText(
                                    RegisterActivity.this,
                                    message,
                                    Toast.LENGTH_LONG
                            ).show();
                            Log.d(TAG, responseBodyString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
