/*
 * Shows the terms of service page from the API host in a JavaScript-enabled WebView and returns to
 * MainActivity when the back button is pressed.
 */
package com.prineria.calljack;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class TermOfService extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_services);

        final WebView wv_tos = (WebView) findViewById(R.id.wv_tos);
        final Button btn_back_tos = (Button)findViewById(R.id.btn_back_tos);
        wv_tos.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to an
        // external browser.
        wv_tos.setWebViewClient(new WebViewClient());
        // Transparent, so the layout's own background shows behind the page.
        wv_tos.setBackgroundColor(Color.TRANSPARENT);
        wv_tos.loadUrl("http://api.example/cj.api/Tos");


        btn_back_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules removal, so the MainActivity start below still runs.
                finish();

                Intent intent = new Intent(TermOfService.this, MainActivity.class);
                startActivity(intent);

            }
        });
    }
}
