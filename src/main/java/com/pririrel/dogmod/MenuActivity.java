/*
 * Declares the menu activity, which adds nothing to AppCompatActivity.
 */
package com.pririrel.dogmod;

import android.support.v7.app.AppCompatActivity;

public class MenuActivity extends AppCompatActivity {
}
