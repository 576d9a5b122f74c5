package com.talbevik.app.talbevik;

import android.app.Activity;
import android.os.Bundle;

import com.talbevik.app.talbevik.singleton.UserSingleton;

/**
 * Launcher: refreshes the stored user, which then opens ShopActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSingleton.getInstance().checkUser();
        finish();
    }
}
