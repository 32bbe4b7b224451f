/*
 * Signs a customer in by phone number and PIN against an auth server and routes to the next screen
 * based on the reply. A PIN login posts the role, the normalized phone and the PIN. On success it
 * stores the tokens and profile fields in LocalUser, sets the state to LOGGED_IN, opens
 * MainActivity and starts SocketService. When launched with the AUTOLOGIN extra, it instead posts
 * only the phone to request an SMS code, stores the code's expiry, sets the state to VERIFY and
 * opens VerificationActivity. On every resume, a LOGGED_IN state sends the user straight to
 * MainActivity and closes this screen.
 */
package com.prineria.calljack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.api.restresponse.VerifySmsResponse;
import com.prineria.calljack.service.SocketService;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText custPhone, custPin;

    Button registerBtn, loginBtn, forgotPinBtn;
    /**
     * Shown only when the PIN login button is pressed; the request callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    private String TAG = ".LoginActivity";
    /**
     * Set by the first back press and cleared by a handler two seconds later; a second press while
     * it is true exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        initObject();

        // Autologin needs the AUTOLOGIN flag set to true and uses the PHONE extra. It skips the
        // PIN form and takes the SMS-verification route. progressDialog must already exist here
        // because login's callbacks dismiss it.
        if (getIntent().getExtras() != null) {
            if(getIntent().getBooleanExtra("AUTOLOGIN", false)){
                login(getIntent().getStringExtra("PHONE"));
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume. A successful PIN login does not finish this activity, so if the
        // activity comes back to the front, this check sends the user to MainActivity and closes
        // the login screen.
        if(LocalUser.getState(this).equals("LOGGED_IN")){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void initObject() {
        custPhone = (EditText) findViewById(R.id.custPhone);
        registerBtn = (Button) findViewById(R.id.register);
        loginBtn = (Button) findViewById(R.id.btnLogHp);
        custPin = (EditText) findViewById(R.id.custPin);
        forgotPinBtn = (Button) findViewById(R.id.btnForgetPin);
        forgotPinBtn.setOnClickListener(this);

        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }



    /**
     * One listener serves all three buttons, which are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogHp:
                progressDialog.show();
                String normalizedPhone = custPhone.getText().toString();
                // Replace the leading 0 of a local number with the country code
                if (normalizedPhone.startsWith("0")) {
                    // For example, 08123 becomes 628123; numbers that do not start with 0 are sent
                    // as typed.
                    normalizedPhone = normalizedPhone.substring(1, normalizedPhone.length());
                    normalizedPhone = "62" + normalizedPhone;
                }
                // The PIN is sent exactly as typed, even when it is empty.
                loginWithPin(normalizedPhone, custPin.getText().toString());
                break;
            case R.id.btnForgetPin:
                intent = new Intent(this,ResetPinActivityInputNumber.class);
                startActivity(intent);
                break;
        }
    }

    public void onBackPressed() {
        // A second press inside the two-second window finishes the activity through super, then
        // brings up the home screen as a new task.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Tekan BACK sekali lagi untuk keluar",
                    Toast.LENGTH_SHORT).show();
            // Posted on the main thread, where onBackPressed runs; after 2000 ms the window closes
            // and one more press is needed again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Requests an SMS verification code for the phone. The number is stored in LocalUser before
     * the request, so it is kept even when the request fails.
     */
    private void login(String normalizedPhone){
        LocalUser.setPhoneNumber(this, normalizedPhone);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("role", "CUSTOMER");
        requestParams.put("phone", normalizedPhone);
        String url = "http://app-server.example:3000/api/auth/local";
        asyncHttpClient.post(
                url,
                requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            progressDialog.dismiss();
                            JSONObject responseJsonObject =
                                    new JSONObject(new String(responseBody, "UTF-8"));
                            Log.d(TAG, "responseJsonObject: \n" +
                                    new String(responseBody, "UTF-8"));
                            // When success is false, the server's message is shown and the stored
                            // state is left unchanged.
                            if(responseJsonObject.getBoolean("success")){
                                // The expiry is stored exactly as the server sends it, with no
                                // unit conversion.
                                long smsCodeExpire = responseJsonObject.getJSONObject("result")
                                        .getLong("sms_code_expired");
                                LocalUser.setVerificationExpire(LoginActivity.this, smsCodeExpire);
                                LocalUser.setState(LoginActivity.this, "VERIFY");
                                startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
                            }
                            else {
                                Toast.makeText(
                                        LoginActivity.this,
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
                        // Network or HTTP errors only hide the dialog; no message is shown to the
                        // user.
                        error.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
                );
    }

    /**
     * Sends the same fields as login plus the PIN, to the PIN endpoint. A successful reply carries
     * the token pair and the customer profile under result.
     */
    private void loginWithPin(final String normalizedPhone, String pin){
        LocalUser.setPhoneNumber(this, normalizedPhone);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("role", "CUSTOMER");
        requestParams.put("phone", normalizedPhone);
        requestParams.put("pin", pin);
        String url = "http://app-server.example:3000/api/auth/pin";
        asyncHttpClient.post(
                url, requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject responseJsonObject =
                                    new JSONObject(new String(responseBody, "UTF-8"));
                            Log.d(TAG, "responseJsonObject received");
                            if (responseJsonObject.getBoolean("success")) {
                                progressDialog.dismiss();
                                Gson gson = new Gson();
                                // result is read as a JSON string and parsed by Gson into
                                // VerifySmsResponse, so its field names must match the server's
                                // keys.
                                VerifySmsResponse verifySmsResponse = gson.fromJson(
                                        responseJsonObject.getString("result"),
                                        VerifySmsResponse.class
                                );
                                Log.d(TAG, "Access Token received");
                                // LocalUser is fully updated before MainActivity and SocketService
                                // start.
                                LocalUser.setState(LoginActivity.this, "LOGGED_IN");
                                LocalUser.saveToken(LoginActivity.this,
                                        verifySmsResponse.getAccess_token(), verifySmsResponse.getRefresh_token());
                                Log.d(TAG, "Access Token saved");
                                Log.d("CekCek", verifySmsResponse.getCust_name());

                                LocalUser.setEmail(LoginActivity.this, verifySmsResponse.getCust_email());
                                LocalUser.setName(LoginActivity.this, verifySmsResponse.getCust_name());
                                // The OS type and role are fixed values, not taken from the
                                // response.
                                LocalUser.setDevOsType(LoginActivity.this, "ANDROID");
                                LocalUser.setRole(LoginActivity.this, "CUSTOMER");



                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                Intent toSocketIOServiceIntent = new Intent(LoginActivity.this, SocketService.class);
                                startService(toSocketIOServiceIntent);
                            }
                            else {
                                // When success is false, the dialog is closed, the server's
                                // message is shown and the login state is left as it was.
                                progressDialog.dismiss();
                                Toast.makeText(
                                        LoginActivity.this,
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
                        // An error body is read as JSON with a message field; a body that does not
                        // parse is only logged by the catch below.
                        try {
                            String responseBodyString = new String(responseBody, "UTF-8");
                            String message =
                                    (new JSONObject(responseBodyString)).getString("message");
                            Toast.makeText(
                                    LoginActivity.this,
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
