/*
 * Displays the page whose address arrives in the url intent extra, inside a WebView with
 * JavaScript and zoom enabled, plus a return button that closes the screen.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class PrivacyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TR.layout.gg_privacy_url);

        String url = getIntent().getStringExtra("url");
        Debug.i("PrivacyActivity", "Privacy LoadUrl : " + url);

        findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = this.findViewById(TR.id.gg_webview_privacy);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
