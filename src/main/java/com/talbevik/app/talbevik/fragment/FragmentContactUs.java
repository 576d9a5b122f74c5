package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;

/**
 * Shows the contact page in a WebView, the same way FragmentAbout shows the about page.
 */
public class FragmentContactUs extends Fragment {

    public WebView contactWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_about is just a full-size WebView, so it is reused here.
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        contactWebView = (WebView) v.findViewById(R.id.aboutWebView);
        // Reloaded every time the view is recreated, like the about page.
        contactWebView.loadUrl(MMApp.apiBaseUrl + "mobile/contact.php");
        return v;
    }
}
