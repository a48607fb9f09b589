/*
 * Shows the user-center web page in a full-screen WebView. onCreate configures the WebView,
 * exposes this activity as js2java, and starts a thread that sends a ProfileRequest for the active
 * user, game user info and route. On success, a main-thread step stores the returned URL in
 * profileUrl and the static blankUrl and loads it; on failure it shows a toast and finishes.
 * profileUrl decides through isSameOrigin which links stay in the WebView; the coupon page uses
 * that check too. Page script can log the user out, close the page, fetch device and session
 * fields, mark messages read in ReadInformationCache, and open customer service.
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
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.AccountEvent;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.network.ProfileRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OriginalUserCenterWebActivity extends Activity {

    /**
     * Overwritten from the Intent in onCreate, so it is null if the extra is absent; passed to
     * ProfileRequest.
     */
    private String route = "";
    private WebView webView;
    private AlertDialog errorDialog;
    private Intent intent;
    private String userId;
    private ProgressBar loadingBar;
    /**
     * Static, so it starts as about:blank and keeps the last profile URL across instances; Retry
     * loads it.
     */
    private static String blankUrl = "about:blank";
    /**
     * Null until the profile request succeeds. isSameOrigin returns false for a null base, so
     * until then every link leaves the app.
     */
    private String profileUrl;
    /**
     * Replaced with a new helper on each readInformation call.
     */
    private ReadInformationCache readInfoCache;

    private boolean isProfileOrigin(String url) {
        return isSameOrigin(profileUrl, url);
    }

    /**
     * True when url has the scheme and authority of baseUrl. The activity and coupon pages check
     * their links with it too.
     */
    static boolean isSameOrigin(String baseUrl, String url) {
        // A null on either side never matches.
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        // Scheme and authority are compared case-insensitively, and the authority includes port
        // and user info. So the same host on a different port fails, and a base with no scheme or
        // authority never matches.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getAuthority() != null && base.getAuthority().equalsIgnoreCase(target.getAuthority());
    }

    @JavascriptInterface
    public void accountChange() {
        Debug.i("UserCenterWebActivity", "accountChange");
        try {
            // Both callbacks dispatch the same AccountEvent, so listeners react alike whether or
            // not a user was logged in.
            GalvolinPlatform.requestLogout(new UserLogoutHandler() {

                @Override
                protected void onUserNotLogin() {
                    GalvolinController.getInstance().getEventManager().dispatchEvent(
                            new AccountEvent(2));
                }

                @Override
                protected void onLogoutSuccess(User user) {
                    GalvolinController.getInstance().getEventManager().dispatchEvent(
                            new AccountEvent(2));
                }
            });
            // Runs once requestLogout returns; an exception from either call skips it and is only
            // logged.
            finishAndRefresh();
        } catch (Exception e) {
            Debug.w("UserCenterWebActivity", e);
        }
    }


    /**
     * 返回监听
     */
    @JavascriptInterface
    public void close_window() {
        finishAndRefresh(); //关闭当前界面刷新角标
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @JavascriptInterface
    public String getInfo() {
        // Fields are added in order until something throws; whatever was gathered is still
        // returned. With no active user, the user_id step throws, and the JSON holds only app_id,
        // platform_id and channel_id.
        Map<String, Object> map = new HashMap<>();

        try {
            intent.getStringExtra("loginToken");
            map.put("app_id", GalvolinController.getInstance().getAppId());
            map.put("platform_id", GalvolinController.getInstance().getPlatformId());
            map.put("channel_id", GalvolinController.getInstance().getChannelId());
            map.put("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
            map.put("login_token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
            map.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
            map.put("sdk_version", "3.7.0.3");
            map.put("imei", GalvolinController.getInstance().getSystemInfo().imei);
            // Null or empty tdid becomes an empty string, so the key is present whenever this step
            // is reached.
            if (GalvolinController.getInstance().getSystemInfo().tdid != null && !GalvolinController.getInstance().getSystemInfo().tdid.equals(""))
                map.put("tdid", GalvolinController.getInstance().getSystemInfo().tdid);
            else {
                map.put("tdid", "");
            }
            map.put("package_name", GalvolinController.getApplicationContext().getPackageName());
            map.put("app_version", GalvolinController.getInstance().getSystemInfo().app_version);
            map.put("app_versioncode", GalvolinController.getInstance().getSystemInfo().app_versioncode);
            map.put("sdk_version", "3.7.0.3");
            map.put("os_version", GalvolinController.getInstance().getSystemInfo().os_version);
            map.put("mobile_operator", GalvolinController.getInstance().getSystemInfo().mobile_operator);
            map.put("os_lang", GalvolinController.getInstance().getSystemInfo().os_lang);
            map.put("os_name", GalvolinController.getInstance().getSystemInfo().os_name);
            map.put("connection_type", GalvolinController.getInstance().getSystemInfo().connection_type);
            map.put("oaid", GalvolinController.getInstance().getSystemInfo().oaid);
            map.put("model", GalvolinController.getInstance().getSystemInfo().model);
            map.put("screen_resolution", GalvolinController.getInstance().getSystemInfo().screen_resolution);
            // Carries the controller's badge request info to the page.
            map.put("data", GalvolinController.getInstance().getRequestBadgeInfo());
            // Game fields are present only when game user info is set; otherwise those keys are
            // absent.
            if (GalvolinPlatform.getInstance().getGameUserInfo() != null) {
                map.put("game_user_name", GalvolinPlatform.getInstance().getGameUserInfo().gameUserName);
                map.put("game_user_id", GalvolinPlatform.getInstance().getGameUserInfo().gameUserId);
                map.put("game_server_name", GalvolinPlatform.getInstance().getGameUserInfo().gameServerName);
                map.put("game_server_id", GalvolinPlatform.getInstance().getGameUserInfo().gameServerId);
                Debug.e(GalvolinPlatform.getInstance().getGameUserInfo().gameUserName);
            }

        } catch (Exception e) {
            Debug.w(e);
        }
        // 只记录键名，避免把登录凭证写进日志
        Debug.d("js bridge getInfo", map.keySet().toString());
        return (new JSONObject(map)).toString();
    }

    public void finishAndRefresh() {
        GalvolinController.getInstance().requestBadge(); //关闭当前activity,更新角标
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // Must precede setContentView below, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        userId = intent.getStringExtra("userId");
        route = intent.getStringExtra("route");

        setContentView(TR.layout.gg_user_center_activity);

        loadingBar = findViewById(TR.id.gg_user_center_loading);

        webView = findViewById(TR.id.gg_webview_user_center);
        // layout adjusted when soft keyboard showed
        // so we don't need to do manually
        KeyboardAdjuster.attach(this, webView);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // enable javascript storage API.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // set default encoding
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // fetch images on the web
        webView.getSettings().setBlockNetworkImage(false);
        // set cache strategy
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // fit the page.
        webView.getSettings().setUseWideViewPort(true);

        if (GalvolinController.debugMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // A plain chrome client; console messages are not forwarded here.
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Hides the spinner once the new page is about to be drawn.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main document opens the dialog; subresource failures are ignored.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(OriginalUserCenterWebActivity.this);
                builder.setMessage(TR.string.gg_user_center_message);
                // 设置积极按钮
                builder.setPositiveButton(TR.string.gg_user_center_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry loads blankUrl: the profile URL once fetched, otherwise
                        // about:blank or a URL kept from an earlier instance.
                        view.loadUrl(blankUrl);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                });
                // 设置消极按钮
                builder.setNegativeButton(TR.string.gg_user_center_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close dismisses the dialog and finishes without a badge refresh.
                        errorDialog.dismiss();
                        loadingBar.setVisibility(View.GONE);
                        finish();
                    }
                });
                errorDialog = builder.create();
                errorDialog.show();
                // Non-cancelable, so the user must choose Retry or Close.
                errorDialog.setCancelable(false);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Stops the load on any certificate error.
                handler.cancel(); //证书错误时不继续加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                Debug.e("shouldOverrideUrlLoading " + url);

                // Only links in the profile URL's origin stay here; before profileUrl is set,
                // every link goes to ACTION_VIEW.
                if ((url.startsWith("http") || url.startsWith("https")) && isProfileOrigin(url)) {

                    webView.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent); //handle unexpected exception
                    } catch (Exception e3) {
                        Debug.w(e3);
                    }
                }


                // Always true, so the WebView never navigates by itself.
                return true;
            }
        });

        // Exposes this activity's five @JavascriptInterface methods to page script as js2java.
        webView.addJavascriptInterface(
                this,                // 添加 js应用的对外接口
                "js2java"  // 添加成功后在 js代码里可以通过“js2java”在js里进行对外的调用
        );

        // The request runs on its own thread, and both results are posted back to the main thread
        // because they touch views and the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ProfileRequest(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId(),
                        GalvolinController.getInstance().getUserSession().getActiveUser().getToken(),
                        GalvolinPlatform.getInstance().getGameUserInfo(), route) {
                    @Override
                    protected void onProfileSuccess(final String url) {
                        GalvolinController.getInstance().post2MainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both fields are set before loading, so link checks during that
                                // load compare against the new origin.
                                blankUrl = url;
                                profileUrl = url;
                                // Null after onDestroy; a late success then loads nothing.
                                if (webView != null) {
                                    webView.loadUrl(url);
                                }
                            }
                        });
                    }

                    @Override
                    protected void onProfileFailed(int code, final String message) {
                        Debug.e("UcenterRequest", message);
                        GalvolinController.getInstance().post2MainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the server's message, then closes without a badge refresh.
                                Toast.makeText(
                                        OriginalUserCenterWebActivity.this,
                                        message,
                                        Toast.LENGTH_SHORT
                                ).show();
                                OriginalUserCenterWebActivity.this.finish();
                            }
                        });
                    }
                }.connect();
            }
        }).start();

    }


    /**
     * 已读信息
     */
    @JavascriptInterface
    public void readInformation(String msgId, String msgExpireAt) {
        Debug.d("js readInformation", "msg_id=" + msgId);
        Debug.d("js readInformation", "msgExpireAt=" + msgExpireAt);
        // A new helper opens the database on each call. insertIfAbsent skips a pair of active user
        // and msgId that is already stored, so repeated calls keep one row.
        readInfoCache = new ReadInformationCache(this);
        readInfoCache.insertIfAbsent(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId(), msgId, msgExpireAt);
    }


    /**
     * 客服入口
     */
    @JavascriptInterface
    public void onlineService() {
        Debug.d("js bridge getInfo", "onlineService");
        Debug.d("cs url is: ", DynamicConfig.csUrl);
        // Hands customer service off to the platform with this activity as context.
        GalvolinPlatform.requestCustomerService(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (webView != null) {
            // Replaces the page with empty HTML before clearing history and destroying. The null
            // field then makes late posted loads skip.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first; with none left it closes with a badge refresh.
            // Both branches consume the key.
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            } else {
                finishAndRefresh(); //关闭当前界面刷新角标
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
