/*
 * Shows a web page in the activity below an ad banner. The action bar's up button closes the
 * activity. During setup, the stored address text is passed through decodeUrl, which
 * Base64-decodes it three times. The result is loaded into the main WebView with JavaScript and
 * built-in zoom turned on. PageClient keeps every link the page follows inside that same WebView,
 * and a second WebView, webonline, gets a zero-size image tag from an inline HTML string.
 */
package com.zalrotia.toudh.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotia.toudh.R;
import com.zalrotia.toudh.manager.Logger;

public class LichBongDaActivity extends BaseActivity {

    private WebView webView = null;
    /**
     * Holds the encoded text until setupViews overwrites it with the decoded result of decodeUrl.
     */
    private String url = "WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1Nbmh3V1RKb2FXSXlOVzVhUjBWMVkwZG9kdz09";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide adView, webview and webonline, because setupViews looks up all
        // three by id and uses them without null checks.
        setContentView(R.layout.activity_calendar);
        setupViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        webView = (WebView) findViewById(R.id.webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.lich_bong_da));

        webView.setWebViewClient(new PageClient());
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // Decoding must come before loadUrl, which receives the output of decodeUrl rather than
        // the stored form.
        this.url = this.decodeUrl(this.url);
        webView.loadUrl(this.url);
        webView.requestFocus(View.FOCUS_DOWN);

        WebView wv = (WebView) findViewById(R.id.webonline);
        String frameVideo = "<img src='http://whos.amung.us/widget/YOUR_WIDGET_ID.png' width='0' border='0' height='0'>";
        wv.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the up button is handled, by finishing the activity; the event is still passed
            // to the superclass call below.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // The stored address is Base64-encoded three times.
    private String decodeUrl(String url) {
        // The input, each intermediate result and the final result all go to Logger.logError.
        Logger.logError("sendPostRequest_FIRST", url);
        // Each pass decodes the output of the previous one, so the text must be valid Base64 at
        // all three levels; Base64.decode throws IllegalArgumentException on malformed input.
        for (int i = 0; i < 3; i++) {
            byte[] data = Base64.decode(url, Base64.DEFAULT);
            // Bytes become a String in the platform default charset.
            String text = new String(data);
            Logger.logError("sendPostRequest_" + i, text);
            url = text;
        }
        Logger.logError("sendPostRequest_AFTER", url);
        return url;
    }
}
