package com.jalvivik.aframework.base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Plain base of the app's activities. It sets no layout and runs no restore check, so the splash
 * screen, which starts every process, can extend it directly.
 */
public class AmcBaseActivity extends AppCompatActivity {
}
