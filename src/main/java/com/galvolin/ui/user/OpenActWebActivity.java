/*
 * Shows an activity or coupon web page for the signed-in user in a WebView. onCreate configures
 * the view, then an OpenActivityRequest built from the active user, game user and server returns a
 * "game_coupon_url", which is stored in couponUrl and loaded on the main thread. couponUrl also
 * serves as the error retry target and decides which links stay inside the view. The page ends the
 * screen through js2java by calling close_window or getProductInfo, and the latter needs the
 * static listener set first. Back walks WebView history before calling requestBadge and closing.
 */
package com.galvolin.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvolin.engine.ProductInfoListener;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.OpenActivityRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import org.json.JSONObject;

public class OpenActWebActivity extends Activity {

    private Intent intent;
    /**
     * Kept so onDestroy can dismiss an error dialog that is still showing.
     */
    private AlertDialog dialog;
    private WebView webView;
    private ProgressBar progressBar;
    private String gameUserId;
    private String serverId;
    /**
     * Null until the request succeeds; afterwards it is the retry target and the reference for
     * link origin checks.
     */
    private String couponUrl;
    /**
     * Static, so one listener is shared by every instance and outlives each of them.
     */
    private static ProductInfoListener productInfoListener;

    /**
     * A close from the page also calls requestBadge, unlike the close button, which only finishes.
     */
    @JavascriptInterface
    public void close_window() {
        requestBadgeAndClose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on a WebView bridge thread, so the listener is invoked on that thread; the activity
     * closes right after delivering.
     */
    @JavascriptInterface
    public void getProductInfo(String productId, String productName) {
        Debug.e("getProductInfo productId " + productId + " " + "productName " + productName);
        productInfoListener.onProductInfoReceived(productId, productName);
        finish();
    }

    public void requestBadgeAndClose() {
        GalvolinController.getInstance().requestBadge();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        gameUserId = intent.getStringExtra("gameUserId");
        serverId = intent.getStringExtra("serverId");
        setContentView(TR.layout.gg_coupon_info_activity);
        ImageView ivClose = findViewById(TR.id.gg_iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(TR.id.gg_coupon_info_loading);
        webView = findViewById(TR.id.gg_webview_coupon_info);
        KeyboardAdjuster.attach(this, webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        // Pages are always fetched from the network, never from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // File URLs cannot reach other origins, and http content is blocked inside https pages.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Remote debugging is a process-wide static switch and is turned on only in debugMode.
        if (GalvolinController.debugMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Debug.e("onConsoleMessage : " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // The progress bar stays visible from page start until the first content is committed
            // to screen.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored; only a main-frame failure replaces the content
                // with about:blank and offers retry or close.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(OpenActWebActivity.this);
                builder.setMessage(TR.string.gg_user_center_message);
                builder.setPositiveButton(TR.string.gg_user_center_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reloads couponUrl, not the URL that failed, so it returns to the
                        // entry page.
                        view.loadUrl(couponUrl);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                builder.setNegativeButton(TR.string.gg_user_center_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenActWebActivity.this.dialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                });
                // Because setCancelable(false) is applied, Back and outside taps do not dismiss
                // the dialog; one of its buttons must be pressed.
                dialog = builder.create();
                dialog.show();
                dialog.setCancelable(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.e("shouldOverrideUrlLoading " + url);
                // A link leaves the app through ACTION_VIEW when it is not http(s) or when
                // isSameOrigin rejects it against couponUrl; accepted links load here. Both
                // branches return true, so the WebView never navigates by itself, and a missing
                // handler is only logged.
                if ((!url.startsWith("http") && !url.startsWith("https")) || !OriginalUserCenterWebActivity.isSameOrigin(couponUrl, url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Debug.w(e);
                    }
                    return true;
                } else {
                    webView.loadUrl(url);
                    return true;
                }
            }
        });
        webView.addJavascriptInterface(this, "js2java");
        Debug.i("OpenActWebActivity");
        final User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();
        // Without a signed-in user, the screen closes before any request is sent.
        if (activeUser == null) {
            Debug.e("checkActivity activeUser is null  请登录后操作");
            finish();
            return;
        }
        // On failure this only logs, and no page is loaded.
        new OpenActivityRequest(webView, activeUser.getUserId(), activeUser.getToken(), gameUserId, serverId) {
            @Override
            protected void onOpenActivityFailed(int errCode, String errMsg) {
                Debug.e("GetActInfoRequest onFailed " + errMsg);
            }

            @Override
            protected void onOpenActivitySuccess(JSONObject result) {
                try {
                    OpenActWebActivity.this.couponUrl = result.getString("game_coupon_url");
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers onDestroy clearing webView before this posted
                            // load runs.
                            if (OpenActWebActivity.this.webView != null) {
                                OpenActWebActivity.this.webView.loadUrl(OpenActWebActivity.this.couponUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    Debug.e("GetCouponInfoRequest JSONException " + e.getMessage());
                }
            }
        }.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaking the dialog's window when the activity dies while it is
        // shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (webView != null) {
            // The field is nulled after destroy so the posted load in onCreate skips a dead view.
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and, on the first page, calls
        // requestBadgeAndClose; returning true consumes the key so the default finish does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                requestBadgeAndClose();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the listener for every current and later instance; it must be called before the
     * page can reach getProductInfo.
     */
    public static void setProductInfoListener(ProductInfoListener listener) {
        productInfoListener = listener;
    }
}
