/*
 * Routes the launch on the stored login state: it starts MainActivity or LoginActivity and
 * finishes itself at once, so Back never returns to it.
 */
package com.garmenia.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmenia.reader.MyApplication;

/**
 * Launcher: opens the main screen when a login is stored, otherwise the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = MyApplication.getApplication().isLogined() ? MainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
