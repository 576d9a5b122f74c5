/*
 * Asks the server to handle a forgotten password for the email the user types. The button rejects
 * an empty field, shows the progress layout and calls forgotPass. forgotPass shows the reply's
 * errorMessage as a toast whatever the status is. Both callbacks hide the progress layout.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassActivity extends BaseActivity {
    public EditText email_filed;
    public Button btnLogin;
    public LinearLayout loginPB;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_forgot_pass);

        loginPB = (LinearLayout) findViewById(R.id.loginPB);

        email_filed = (EditText) findViewById(R.id.forgot_pass);
        btnLogin = (Button) findViewById(R.id.button);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an empty field is rejected; the email's format is not checked here.
                if (!email_filed.getText().toString().equals("")) {
                    loginPB.setVisibility(View.VISIBLE);
                    forgotPass(email_filed.getText().toString());
                } else {
                    Toast.makeText(MMApp.context, "Please enter required filed", Toast.LENGTH_LONG).show();
                }
            }
        });
        initToolbar(false, true);
    }

    public void forgotPass(String email) {
        // Math.random gives a new value in [0, 1) for each request, and it is sent along with the
        // email.
        double rnd = Math.random();
        MMApp.httpService.forgotPass(email, rnd).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("Forgot Pass", response.body().toString());
                // Both branches hide the progress layout and toast errorMessage, so the server's
                // errorMessage text is shown even on "success". The body is read without a null
                // check.
                if (response.body().get("status").getAsString().equals("success")) {
                    loginPB.setVisibility(View.GONE);
                    Toast.makeText(MMApp.context, response.body().get("errorMessage").getAsString(), Toast.LENGTH_LONG).show();
                } else {
                    loginPB.setVisibility(View.GONE);
                    Toast.makeText(MMApp.context, response.body().get("errorMessage").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loginPB.setVisibility(View.GONE);
                // A failure without a message is named by its class.
                Toast.makeText(MMApp.context, t.getMessage() != null ? t.getMessage() : t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back, and control still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    // Closes every open activity.
    public void closeAll() {
        closeAllActivities();
    }
}
