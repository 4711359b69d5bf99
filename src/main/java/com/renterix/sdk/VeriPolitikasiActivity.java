/*
 * Opens the page named by its launching intent in a full-screen WebView built in code, without a
 * layout file.
 */
package com.renterix.sdk;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page given in the "url" extra.
 */
public class VeriPolitikasiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The "url" extra is read as it is; the tests show it carrying the saved policy URL.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
