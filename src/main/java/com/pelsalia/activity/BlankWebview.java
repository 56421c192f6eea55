/*
 * Puts a single WebView on screen with JavaScript on, and loads into it the address another screen
 * left in DataHolder under the URL key.
 */
package com.pelsalia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsalia.R;
import com.pelsalia.utils.DataHolder;

/**
 * Shows a web page outside the app's content, the address handed on in DataHolder.URL.
 */
public class BlankWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl((String) DataHolder.get().getLargeData(DataHolder.URL));
    }
}
