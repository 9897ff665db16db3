/*
 * Opens a screen that only inflates the activity_help layout on creation; it keeps no state and
 * reads no input.
 */
package com.drarinia.dripperdischargecalculator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
