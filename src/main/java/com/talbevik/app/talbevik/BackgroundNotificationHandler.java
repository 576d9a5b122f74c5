/*
 * Handles a launch from a notification. If the extras contain a "type" key, every extra is copied
 * as a string into a JSON object and passed to AboutActivity as "openNews". Any other launch opens
 * AboutActivity without data. Either way this activity shows nothing and finishes right after
 * starting the target.
 */
package com.talbevik.app.talbevik;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonObject;

public class BackgroundNotificationHandler extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("type")) {
                    JsonObject data = new JsonObject();
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        // Values become strings through concatenation, e.g. a null extra becomes
                        // "null" and 5 becomes "5".
                        data.addProperty(key, value + "");
                    }
                    handlePush(data);
                } else {
                    hardOpenMainAct();
                }
            } else {
                hardOpenMainAct();
            }
        } else {
            hardOpenMainAct();
        }
        finish();
    }

    private void hardOpenMainAct() {
        Intent launchIntent = Intent.makeMainActivity(new ComponentName(this, AboutActivity.class));
        // NEW_TASK together with CLEAR_TOP and SINGLE_TOP brings an existing AboutActivity forward
        // in a task instead of stacking a new copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
    }

    private void handlePush(JsonObject data) {
        Intent launchIntent = Intent.makeMainActivity(
                new ComponentName(this, AboutActivity.class));
        launchIntent.putExtra("openNews", data.toString());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }
}
