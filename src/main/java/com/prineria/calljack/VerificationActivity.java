/*
 * Confirms a customer's login with the SMS code sent to the phone stored in LocalUser. A
 * successful check against auth/sms saves the tokens, name, email and role, sets the state to
 * LOGGED_IN and opens MainActivity; one specific server error message sets LOGGED_OUT instead.
 * Resending reruns the auth/local request, which stores a fresh code expiry and the VERIFY state
 * and then starts a new instance of this screen. onPostResume reads the stored state to move to
 * the main or login screen, and the countdown is built from the stored expiry.
 */
package com.prineria.calljack;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prineria.calljack.Utils.Request;
import com.prineria.calljack.api.localuser.LocalUser;
import com.prineria.calljack.api.restresponse.VerifySmsResponse;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements View.OnClickListener {

    Request mRequest = new Request();
    EditText smsCode, custPhone;
    Button btnVer;
    Boolean jsonObject;
    private String TAG = ".VerificationAct";
    private TextView txtKadluarsaTimer,txtEnterPhone;
    private Button resendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered with Fabric as the first step of this screen's setup, before
        // the layout is set.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_verification);
        initObject();
    }

    /**
     * Binds the views and click listeners, shows the stored phone, and starts a countdown to the
     * stored code expiry; it is called once, from onCreate.
     */
    private void initObject() {

        // object init
        custPhone           = (EditText)findViewById(R.id.custPhone);
        smsCode             = (EditText)findViewById(R.id.smsCode);
        btnVer              = (Button)findViewById(R.id.btnVer);
        txtEnterPhone       = (TextView)findViewById(R.id.txtEnterPhone);
        txtKadluarsaTimer   = (TextView) findViewById(R.id.txtKadaluarsaTimer);
        resendBtn           = (Button)findViewById(R.id.btnResend);

        // Appends " +" and the stored phone to the prompt text already in the view.
        txtEnterPhone.append(" +"+LocalUser.getPhone(this));


        long currentTime        = System.currentTimeMillis();
        long verificationExpire = LocalUser.getVerificationExpire(this)*1000L;
        // The expiry is stored in seconds, so it is scaled to milliseconds before the current time
        // is subtracted. An expiry already passed gives a zero or negative length, and the timer
        // then goes straight to onFinish.
        long timeToExpire       = verificationExpire - currentTime;

        // Both buttons are routed to this activity's onClick, which tells them apart by view id.
        btnVer.setOnClickListener(this);
        resendBtn.setOnClickListener(this);

        new CountDownTimer(timeToExpire, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 61,900 ms left is 61 s: menit 1 and detik 1, displayed as "1:1".
                long menit = ((millisUntilFinished/1000) / 60);
                long detik = (millisUntilFinished/1000) - (menit * 60);

                txtKadluarsaTimer.setText(menit + ":" + detik);
            }

            @Override
            public void onFinish() {
                // The onFinish text replaces the digits in the same TextView.
                txtKadluarsaTimer.setText("Kode telah kadaluarsa.");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any id not listed fall through, and nothing happens.
        switch (v.getId()){
            case R.id.btnVer:
                verifyUserViaSms();
                break;
            case R.id.btnResend:
                resendVerificationSms();
                break;
        }
    }

    private void resendVerificationSms() {
        // Reuses the login request with the stored phone. That writes the same phone back and, on
        // success, opens a new verification screen.
        login(LocalUser.getPhone(this));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // LOGGED_IN and LOGGED_OUT each open their own screen; any other state, such as the VERIFY
        // set by login, keeps the user here. This activity is not finished in either case.
        if(LocalUser.getState(this).equals("LOGGED_IN")){
            startActivity(new Intent(this, MainActivity.class));
        }else if(LocalUser.getState(this).equals("LOGGED_OUT")){
            startActivity(new Intent(this, LoginActivity.class));
        }

        // The comparison is in seconds. With a stored expiry of 1,000,300 and a current time of
        // 1,000,400,000 ms (1,000,400 s), the toast is shown. This check also runs after one of
        // the screens above was started.
        if(LocalUser.getVerificationExpire(this) < (System.currentTimeMillis()/1000)){
            Toast.makeText(this, "Kode verifikasi telah kadaluarsa, silahkan login ulang", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the stored phone and the typed code to the SMS check endpoint; the reply is handled
     * asynchronously in the callbacks below.
     */
    private void verifyUserViaSms() {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("phone", LocalUser.getPhone(this));
        requestParams.put("role", "CUSTOMER");
        requestParams.put("sms_code", smsCode.getText().toString());
        Log.d(TAG, "phone : \n" + LocalUser.getPhone(this));

        String url = "http://api.example:3000/api/auth/sms";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject responseJsonObject = new JSONObject(new String(responseBody,"UTF-8"));

                    // If success is false the reply is ignored: no message is shown and the state
                    // is unchanged.
                    final boolean isSuccess = responseJsonObject.getBoolean("success");
                    if(isSuccess){
                        Gson gson = new Gson();
                        // The "result" value is read as a string and mapped by Gson onto
                        // VerifySmsResponse, whose getters supply the tokens and profile fields
                        // saved below.
                        VerifySmsResponse verifySmsResponse = gson.fromJson
                                (responseJsonObject.getString("result")
                                        , VerifySmsResponse.class);
                        // Every value is stored before MainActivity is started, so the next screen
                        // can read the session from LocalUser.
                        LocalUser.setState(VerificationActivity.this, "LOGGED_IN");
                        LocalUser.saveToken(VerificationActivity.this, verifySmsResponse.getAccess_token(), verifySmsResponse.getRefresh_token());
                        LocalUser.setEmail(VerificationActivity.this, verifySmsResponse.getCust_email());
                        LocalUser.setName(VerificationActivity.this, verifySmsResponse.getCust_name());
                        LocalUser.setDevOsType(VerificationActivity.this, "ANDROID");
                        LocalUser.setRole(VerificationActivity.this, "CUSTOMER");
                        startActivity(new Intent(VerificationActivity.this, MainActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // some error handling
                error.printStackTrace();
                // No body when the request failed without a server response
                if (responseBody == null) {
                    return;
                }
                try {
                    // Error bodies are logged in full; only the exact message checked below
                    // changes the state.
                    String errorResponseString = new String(responseBody, "UTF-8");

                    Log.d(TAG, "Error :\n" + errorResponseString);
                    // The match is on the full message text, so any other wording from the server
                    // is only logged. Setting LOGGED_OUT makes the next onPostResume send the user
                    // to LoginActivity.
                    if(new JSONObject(errorResponseString).getString("message").equals("Validasi gagal, kode sms salah atau tidak valid.")){
                        LocalUser.setState(VerificationActivity.this, "LOGGED_OUT");
                        Toast.makeText(VerificationActivity.this,
                                "Verifikasi gagal. Kode SMS salah atau tidak valid.", Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the phone first, then asks auth/local to send a new code. The saved phone is the one
     * that verifyUserViaSms and the prompt read.
     */
    private void login(final String phone) {
        LocalUser.setPhoneNumber(this, phone);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        requestParams.put("role", "CUSTOMER");
        requestParams.put("phone", phone);

        String url = "http://api.example:3000/api/auth/local";
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject responseJsonObject = new JSONObject(new String(responseBody,"UTF-8"));
                    Log.d(TAG, "responseJsonObject: \n" + new String(responseBody, "UTF-8"));
                    final boolean isSuccess = responseJsonObject.getBoolean("success");
                    if(isSuccess){
                        JSONObject resultJsonObject = responseJsonObject.getJSONObject("result");
                        // sms_code_expired is stored as received, in seconds, which matches the
                        // scaling by 1000L in initObject and the comparison in seconds in
                        // onPostResume.
                        long smsCodeExpire = resultJsonObject.getLong("sms_code_expired");
                        LocalUser.setVerificationExpire(VerificationActivity.this, smsCodeExpire);
                        LocalUser.setState(VerificationActivity.this, "VERIFY");
                        // A new instance is started so that its initObject builds a countdown from
                        // the new expiry; the current instance stays open beneath it.
                        startActivity(new Intent(VerificationActivity.this, VerificationActivity.class));
                    }else{
                        // A reply with success false carries its reason in "message", which is
                        // shown as a toast.
                        Toast.makeText(VerificationActivity.this, responseJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // some error handling
                error.printStackTrace();
                // No body when the request failed without a server response
                if (responseBody == null) {
                    return;
                }
                try {
                    String errorResponseString = new String(responseBody, "UTF-8");
                    // Only failures that carry a body reach this toast, which shows the "message"
                    // field as it is.
                    Toast.makeText(VerificationActivity.this, new JSONObject(errorResponseString).getString("message"), Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
