/*
 * Hosts a payment page in a WebView and reports the outcome as an ActivityPayResultEvent through
 * the controller's event manager. onCreate derives a base URL from the "merchantUrl" extra, sends
 * an OrderRequest to its "mobile/pay/select" path, and loads the returned HTML on the main thread.
 * The WebViewClient routes each navigation to an external app, to the system for .apk files, or
 * back into the same WebView with a Referer header tracked in the referer field. The page ends the
 * flow through the js2java bridge (payResult, closeDialog), while the close button and Back
 * dispatch a cancel result before finishing.
 */
package com.galvolin.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.OrderRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    private WebView webView;
    /**
     * Character table; paymentUrl below is assembled from its entries by index with fixed
     * separators.
     */
    private final String[] urlParts = {"a", "e", "i", "n", "p", "w", "x", "y", "l"};
    String paymentUrl = urlParts[5] + urlParts[1] + urlParts[2] + urlParts[6] + urlParts[2] + urlParts[3] + "://" + urlParts[5] + urlParts[0] + urlParts[4] + "/" + urlParts[4] + urlParts[0] + urlParts[7];
    // Origin of the last loaded URL, sent as Referer with the next request
    String referer = "";

    public static String getOrigin(String url) throws MalformedURLException, URISyntaxException {
        URL urlObject = new URL(url);
        String domain = urlObject.getHost();
        String scheme = urlObject.toURI().getScheme();
        return scheme + "://" + domain;
    }

    /**
     * Called from page JavaScript on a WebView bridge thread, so the dispatch and finish are moved
     * onto the UI thread; it reports a cancel with an empty order id and extra.
     */
    @JavascriptInterface
    public void closeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_CANCEL, "", "");
                finish();
            }
        });
    }

    /**
     * Every result report in this class goes through here, and each call produces one
     * ActivityPayResultEvent.
     */
    protected void dispatchPayResult(int ret, String orderId, String extra) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(
                new ActivityPayResultEvent(ret, orderId, extra));
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel with an empty order id, unlike the close button, which passes the
        // intent's orderId.
        dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_CANCEL, "", "");
        finish();
    }

    @Override
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_payment_activity);
        Intent intent = getIntent();
        // Declared final because the close listener and the OrderRequest subclass below capture
        // them.
        final String userId = intent.getStringExtra("userId");
        final String orderId = intent.getStringExtra("orderId");
        String merchantUrl = intent.getStringExtra("merchantUrl");
        ImageView ivClose = findViewById(TR.id.gg_iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel from the close button carries the order id taken from the intent.
                dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_CANCEL, orderId, "");
                finish();
            }
        });
        webView = findViewById(TR.id.gg_webview_payment);
        // JavaScript must be enabled for the js2java bridge added below to be callable from the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        // A plain or empty merchant URL falls back to the default host; otherwise it is Base64 encoded
        String baseUrl;
        if ((merchantUrl != null && merchantUrl.startsWith("http")) || ((merchantUrl != null && merchantUrl.startsWith("https")) || (merchantUrl != null && merchantUrl.isEmpty()))) {
            baseUrl = NetworkUtil.getHostAddress() + "/";
        } else {
            byte[] decodedBytes = Base64.decode(merchantUrl, Base64.DEFAULT);
            baseUrl = new String(decodedBytes);
        }
        final String selectUrl = baseUrl + "mobile/pay/select";
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.d("PayActivity", "url: " + url);
                // The header carries the origin recorded at the previous navigation, and then
                // referer advances to this URL's origin, so the first navigation sends the initial
                // empty string. If getOrigin throws, the header already holds the old value and
                // referer stays unchanged.
                HashMap<String, String> header = new HashMap<>();
                try {
                    header.put("Referer", referer);
                    referer = getOrigin(url);
                } catch (Exception e) {
                    Debug.w(e);
                }
                // Branch order matters: any non-http scheme goes to the system first, only http(s)
                // URLs are checked for ".apk", and the rest reload here. Returning true in every
                // branch means the WebView never follows a link on its own.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Toast.makeText(PayActivity.this, "正在拉起支付程序", Toast.LENGTH_SHORT).show();
                        // ACTION_VIEW lets the system pick an app for the scheme; when none
                        // exists, startActivity throws, the exception is only logged, and the page
                        // stays.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Debug.w("PayActivity", "Payment, Intent Exception: ");
                        Debug.w(e);
                    }
                    return true;
                } else if (url.endsWith(".apk")) {
                    try {
                        Toast.makeText(PayActivity.this, "将跳转浏览器下载支付应用程序，请安装后重试", Toast.LENGTH_SHORT).show();
                        // The .apk URL is handed to whichever app views it rather than being
                        // loaded in this WebView.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Debug.w("PayActivity", "Payment, System WebView Exception: ");
                        Debug.w(e);
                    }
                    return true;
                } else {
                    // Loading manually with loadUrl(url, header) is how the Referer value computed
                    // above is attached.
                    webView.loadUrl(url, header);
                    return true;
                }
            }
        });
        // Only public methods marked @JavascriptInterface become callable from the page under the
        // name js2java.
        webView.addJavascriptInterface(this, "js2java");
        // Posts to selectUrl with the user and order ids; on failure a FAILED result is
        // dispatched, but the activity stays open.
        OrderRequest request = new OrderRequest(selectUrl, userId, orderId) {

            @Override
            protected void onError(int errCode, String errMsg) {
                Debug.w("PayActivity", "onSelectFailed errorCode = " + errCode + " , errorMessage = " + errMsg);
                dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_FAILED, "", "");
            }

            @Override
            protected void onSuccess(final String response) {
                // Posted to the main thread because WebView calls belong on the UI thread; passing
                // selectUrl as the base URL lets relative links in the returned HTML resolve
                // against it.
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(selectUrl, response, "text/html", "UTF-8", null);
                    }
                });
            }
        };
        // Started only after the client and bridge are installed, so the loaded page already has
        // both.
        request.connect();
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            // Loading empty content first stops the current page and its scripts before teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewParent parent = webView.getParent();
            // The view is detached from its parent before destroy, since WebView expects to be out
            // of the view hierarchy when destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        Debug.w("PayActivity", "PayActivity destroy");
        super.onDestroy();
    }

    /**
     * Expects JSON such as {"ret":0,"orderId":"A1"}, which dispatches ret 0 with order "A1" and
     * closes. A missing key or malformed text throws JSONException, reports FAILED with empty ids
     * and leaves the activity open. The work hops to the UI thread because bridge calls arrive on
     * a WebView thread.
     */
    @JavascriptInterface
    public void payResult(final String json) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(json);

                    int ret = result.getInt("ret");
                    String orderId = result.getString("orderId");

                    dispatchPayResult(ret, orderId, "");

                    finish();
                    return;
                } catch (JSONException e) {
                    Debug.w(e);
                }

                dispatchPayResult(GaveGamePaymentManagerImpl.GALVOLIN_RESPONSE_RESULT_FAILED, "", "");
            }
        });
    }
}
