/*
 * Shows the coming_soon layout and nothing else; it keeps no state and has no handlers.
 */
package com.prineria.calljack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ComingSoon extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coming_soon);
    }
}
