/*
 * Shows a third-party login page, for either weibo or QQ. The page HTML is fetched from the game
 * host, shown in a WebView, and the activity exposes itself to page scripts as "js2java". When the
 * page reports a result through payResult, the current page is checked against the login host, and
 * the username and authcode from the JSON are sent on as a third-party token login. Success
 * notifies the controller and failure dispatches a failed UserLoginEvent; the activity finishes in
 * either case, and also when the page fetch fails.
 */
package com.galvolin.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.network.WebLoginRequest;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends Activity {
    private Button closeButton;
    protected String loginUrl = "";
    protected TextView titleView;
    private WebView webView;

    @Override
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A "screen_orientation" extra of 0 selects landscape. Any other value, including the
        // default 4 used when the extra is absent, selects portrait.
        setRequestedOrientation(getIntent().getIntExtra("screen_orientation", 4) == 0 ? 0 : 1);
        setContentView(TR.layout.gg_payment_activity);
        Intent intent = getIntent();
        this.titleView = findViewById(TR.id.gg_tv_payment_title);
        this.webView = findViewById(TR.id.gg_webview_payment);
        this.closeButton = findViewById(TR.id.gg_btn_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLoginActivity.this.finish();
            }
        });
        // The intent must carry a "service" extra: "weibo" chooses the weibo endpoint and title,
        // and every other value chooses QQ.
        if (intent.getStringExtra("service").equals("weibo")) {
            this.loginUrl = NetworkUtil.getHostAddress() + "/api/tpuser/weibologin";
            this.titleView.setText(TR.string.gg_weibo_login);
        } else {
            this.loginUrl = NetworkUtil.getHostAddress() + "/api/tpuser/qqlogin";
            this.titleView.setText(TR.string.gg_qq_login);
        }
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies are refused through the shared CookieManager. Together with LOAD_NO_CACHE, each
        // visit starts without stored session state.
        CookieManager.getInstance().setAcceptCookie(false);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every "https" URL also starts with "http", so only non-web schemes take this
                // branch. They are handed to the system as ACTION_VIEW, and an exception such as a
                // missing handler is swallowed. Web URLs reload in this same WebView, and
                // returning true keeps them out of the default handling.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        WebLoginActivity.this.startActivity(viewIntent);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
                WebLoginActivity.this.webView.loadUrl(url);
                return true;
            }
        });
        // Page scripts can call this activity's @JavascriptInterface methods through the js2java
        // object.
        this.webView.addJavascriptInterface(this, "js2java");
        new WebLoginRequest(this.loginUrl) {
            @Override
            protected void onSuccess(final String html) {
                // The request callback may run off the main thread, so the load is posted to it.
                // Using loginUrl as the base URL makes relative links in the fetched HTML resolve
                // against the login host.
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        WebLoginActivity.this.webView.loadDataWithBaseURL(WebLoginActivity.this.loginUrl, html, "text/html", "UTF-8", null);
                    }
                });
            }

            @Override
            protected void onError(int responseCode, String html) {
                // A failed fetch closes the activity without dispatching any login event.
                WebLoginActivity.this.finish();
            }
        }.connect();
    }

    @JavascriptInterface
    public void closeDialog() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void tpLogin(String tpUid, String authcode) {
        Map<String, String> tpdata = new HashMap<>();
        tpdata.put("tp_uid", tpUid);
        // Sends the auth code with tp_uid in the data map. Both outcomes finish the activity.
        new TPLoginRequest("gavegame", authcode, tpdata) {
            @Override
            protected void onLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName, String thirdPlatformUserId) {
                GalvolinController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId);
                WebLoginActivity.this.finish();
            }

            @Override
            protected void onLoginFailed(String message) {
                // Listeners receive FAILED with null data; the failure message is not forwarded.
                GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED, null));
                WebLoginActivity.this.finish();
            }
        }.connect();
    }

    private boolean isFromLoginHost(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        String expectedHost = Uri.parse(this.loginUrl).getHost();
        String scheme = page.getScheme();
        return expectedHost != null && expectedHost.equalsIgnoreCase(page.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    @JavascriptInterface
    public void payResult(final String json) {
        // Script calls arrive on a WebView background thread, so the work moves to the UI thread,
        // where the WebView's URL is read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!WebLoginActivity.this.isFromLoginHost(WebLoginActivity.this.webView.getUrl())) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // ret and authmsg are read only to require them: if either is missing or has
                    // the wrong type, the call throws. The same happens for a missing username or
                    // authcode; the exception is printed and no login is sent.
                    jsonObject.getInt("ret");
                    jsonObject.getString("authmsg");
                    String tpUid = jsonObject.getString("username");
                    String authcode = jsonObject.getString("authcode");
                    WebLoginActivity.this.tpLogin(tpUid, authcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
