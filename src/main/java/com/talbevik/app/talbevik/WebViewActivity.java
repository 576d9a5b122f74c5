/*
 * Shows either inline HTML or a remote document in a WebView, with the title taken from the
 * intent's "title" extra. The "htmlContent" extra wins when both extras are present, and with
 * neither the view stays blank.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewActivity extends BaseActivity {

    public WebView webViewContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        registerBaseActivityReceiver();
        initToolbar(false, true);
        setTitle(getIntent().getExtras().getString("title"));
        webViewContainer = (WebView) findViewById(R.id.webViewContainer);
        webViewContainer.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled, and overview mode with a wide viewport scales pages to fit the
        // screen width.
        webViewContainer.getSettings().setJavaScriptEnabled(true);
        webViewContainer.getSettings().setLoadWithOverviewMode(true);
        webViewContainer.getSettings().setUseWideViewPort(true);
        if(getIntent().hasExtra("htmlContent")) {
            // loadData takes the HTML string itself, declared as UTF-8 text.
            webViewContainer.loadData(getIntent().getExtras().getString("htmlContent"), "text/html; charset=utf-8", "utf-8");
        } else if(getIntent().hasExtra("urlContent")) {
            // The address is not loaded directly: it is appended, unencoded, to the Google Docs
            // embedded viewer address, which renders the document.
            webViewContainer.loadUrl("https://docs.google.com/gview?embedded=true&url=" + getIntent().getExtras().getString("urlContent"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up behaves like back, and every item is reported as handled.
            case android.R.id.home:
                onBackPressed();
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
