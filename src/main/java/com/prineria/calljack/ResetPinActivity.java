/*
 * Lets a customer finish a PIN reset. The phone number comes from the launching Intent's "PHONE"
 * extra, and the reset code and new PIN typed here are posted to the pin/reset endpoint; a
 * successful reply leads to LoginActivity. The resend button posts to pin/forgot, stores the new
 * code expiry through LocalUser and restarts the countdown. startTimer is the only place that
 * binds the two expiry TextViews, and onCreate calls it last, so the resend handler relies on that
 * first call having run.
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

import com.prineria.calljack.api.localuser.LocalUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPinActivity extends AppCompatActivity{

    private String TAG = ".ResetPinActivity";
    private EditText resetPinEt, newPinEt;
    private Button sendBtn, resendBtn;
    /**
     * txtKadluarsaTimer and tv_kadaluarsa stay null until startTimer runs, because they are looked
     * up there rather than with the other views in onCreate.
     */
    private TextView tv_petunjuk, txtKadluarsaTimer;
    TextView tv_kadaluarsa;

    /**
     * Milliseconds left until the stored code expiry, recomputed by each startTimer call; it is
     * zero or negative when the code has already expired.
     */
    long timeToExpire = 0;
    /**
     * Holds the running countdown so that a later startTimer call can cancel it before starting
     * another.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);

        tv_petunjuk = (TextView) findViewById(R.id.txtEnterPhone);
        resetPinEt  = (EditText) findViewById(R.id.reset_pin_smsCode);
        newPinEt    = (EditText) findViewById(R.id.reset_pin_newPin);
        sendBtn     = (Button)   findViewById(R.id.reset_pin_btnVer);
        resendBtn   = (Button)   findViewById(R.id.reset_pin_btnResend);

        // Appends the phone to the instruction text already in the view; each request below reads
        // the same extra again.
        tv_petunjuk.append(getIntent().getStringExtra("PHONE"));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpClient client  = new AsyncHttpClient();
                RequestParams param     = new RequestParams();
                // Each click builds a fresh client and parameter set, so the request carries
                // whatever the two input fields hold at click time.
                param.put("phone", getIntent().getStringExtra("PHONE"));
                param.put("role", "CUSTOMER");

                param.put("pin", newPinEt.getText().toString());
                param.put("reset_code", resetPinEt.getText().toString());

                String url = "http://api.example:3000/api/auth/pin/reset";

                client.post(url, param, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The success body is parsed as JSON with a "message" key; if decoding
                            // or parsing fails, the exception is only printed, no toast appears
                            // and the user stays on this screen.
                            String responseString = new String(responseBody,"UTF-8");
                            String message = new JSONObject(responseString).getString("message");

                            Toast.makeText(ResetPinActivity.this, message, Toast.LENGTH_LONG).show();

                            // The screen moves to login only after the message has been read.
                            // finish() removes this screen, so going back from login does not
                            // return to the reset form.
                            startActivity(new Intent(ResetPinActivity.this, LoginActivity.class));
                            finish();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // No body when the request failed without a server response
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            // A server error body is shown to the user from its "message" field
                            // and also logged in full under TAG.
                            String responseBodyString = new String(responseBody,"UTF-8");
                            String message = new JSONObject(responseBodyString).getString("message");

                            Toast.makeText(ResetPinActivity.this, message, Toast.LENGTH_LONG).show();
                            Log.d(TAG, responseBodyString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                RequestParams requestParams = new RequestParams();
                requestParams.put("role", "CUSTOMER");
                requestParams.put("phone", getIntent().getStringExtra("PHONE"));
                String url = "http://api.example:3000/api/auth/pin/forgot";
                asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The reply must contain result.sms_code_expired. It is stored through
                            // LocalUser rather than used directly, because startTimer reads the
                            // expiry back from there.
                            String responseString = new String(responseBody,"UTF-8");
                            Log.d("Logs", "authLocal() responseString : \n" + responseString);
                            JSONObject responseJsonObject = new JSONObject(responseString);

                            JSONObject resultJsonObject = responseJsonObject.getJSONObject("result");
                            long smsCodeExpire = resultJsonObject.getLong("sms_code_expired");
                            LocalUser.setVerificationExpire(ResetPinActivity.this, smsCodeExpire);
                            // These views were bound by the startTimer call at the end of
                            // onCreate, which runs before any click can arrive. The label is set
                            // again here because onFinish replaces it with other text.
                            txtKadluarsaTimer.setVisibility(View.VISIBLE);
                            tv_kadaluarsa.setText("Kode verifikasi akan kadaluarsa dalam :");
                            // Restarting picks up the expiry just stored, and startTimer cancels
                            // the previous countdown first.
                            startTimer();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // No body when the request failed without a server response
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            String responseBodyString = new String(responseBody,"UTF-8");
                            String message = new JSONObject(responseBodyString).getString("message");

                            Toast.makeText(ResetPinActivity.this, message, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Runs last in onCreate: it binds the expiry views that the resend handler uses and starts
        // counting down the code already stored.
        startTimer();
    }

    /**
     * The empty body makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void startTimer(){

        long currentTime = System.currentTimeMillis();

//      mendapatkan interval waktu kadaluarsa
        long verificationExpire = LocalUser.getVerificationExpire(this)*1000L;
        // The stored expiry is in seconds, hence the scaling by 1000 above. For example, a stored
        // 1,000,300 with a current time of 1,000,000,000 ms leaves 300,000 ms, a five-minute
        // countdown. A zero or negative result makes the CountDownTimer go straight to onFinish.
        timeToExpire = verificationExpire - currentTime;
        txtKadluarsaTimer = (TextView)findViewById(R.id.txtKadaluarsaTimer);
        tv_kadaluarsa = (TextView)findViewById(R.id.tv_kadaluarsa_pin);
        // Cancelling first stops an earlier countdown from still writing into the same TextView
        // after a resend.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeToExpire, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. 125,400 ms is 125 s, giving
                // menit 2 and detik 5, which is shown as "2:5" with no zero padding.
                long menit = ((millisUntilFinished/1000) / 60);
                long detik = (millisUntilFinished/1000) - (menit * 60);

                txtKadluarsaTimer.setText(menit + ":" + detik);
            }

            @Override
            public void onFinish() {
                // When time runs out the digits are hidden and the label changes; a successful
                // resend makes the timer visible again.
                txtKadluarsaTimer.setVisibility(View.GONE);
                tv_kadaluarsa.setText("Kode telah kadaluarsa.");
            }
        }.start();
    }
}
