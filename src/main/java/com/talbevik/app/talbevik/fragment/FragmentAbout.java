/*
 * Shows the about page inside this fragment: onCreateView inflates the about layout, finds its
 * WebView and starts loading mobile/about.php from the shared API base address. The other
 * lifecycle overrides only call through to the superclass.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;

public class FragmentAbout extends Fragment{

    public WebView aboutWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        aboutWebView = (WebView) v.findViewById(R.id.aboutWebView);
        // The path is appended by plain string concatenation, so MMApp.apiBaseUrl must end with a
        // slash for the address to be well formed.
        aboutWebView.loadUrl(MMApp.apiBaseUrl + "mobile/about.php");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    
}
