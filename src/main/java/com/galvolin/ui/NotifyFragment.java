/*
 * Shows one notification message either in a WebView or as a title, text and button, chosen by the
 * message's action string. onCreateView inflates and configures the layout once, then calls
 * showNotifyMessage, which sets which views are visible and, for web actions, installs WebView
 * clients. Those clients record the current page URL and send links that are not web links to
 * other apps through ACTION_VIEW intents. The fragment is also exposed to page scripts as
 * "js2java", and getInfo adds user and device identifiers only while the current page has the same
 * origin as the message URL.
 */
package com.galvolin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotifyFragment extends Fragment {

	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;
	private NotifyActivity.NotifyMessage notifyMessage;
	private WebView webView;
	private View rootView;
	/**
	 * Written by onPageStarted and read by getInfo, which page scripts invoke on the WebView's
	 * bridge thread rather than the main thread; volatile makes the latest page URL visible there.
	 */
	private volatile String currentPageUrl;

	public NotifyFragment(NotifyActivity.NotifyMessage msg) {
		notifyMessage = msg;
	}

	private boolean isNotifyOrigin(String pageUrl) {
		// Before any page has started, currentPageUrl is null, so getInfo leaves out the user
		// fields.
		if (pageUrl == null || notifyMessage == null || notifyMessage.url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(notifyMessage.url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}

	/**
	 * Each call replaces both WebView clients and registers the bridge before the load is posted,
	 * so the first page already gets the origin tracking and link routing.
	 */
	private void loadWebView(final String url) {
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() // 为Webview自己处理url的加载
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page finish and forces each img element's background to
				// transparent with important priority, so images sit on the WebView's transparent
				// background; the callback only logs.
				webView.evaluateJavascript("var imgs = document.getElementsByTagName('img');" + 
						"for(var i=0; i<imgs.length; i++) {" + 
						"   imgs[i].style.setProperty('background-color', 'transparent', 'important');" + 
						"}",
						new ValueCallback<String>() {
							public void onReceiveValue(String s) {
				                Debug.d("所有图片背景色已设置");
							}
						});
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so a page with an invalid certificate is
				// never shown.
				Debug.i( "onReceivedSslError");
				// 展示错误页面
				handler.cancel();
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.i("shouldOverrideUrlLoading   " + url);
                // A URL whose text starts with "http" (which covers "https") loads in place.
                // Anything else, for example "tel:123", goes to whichever app handles that scheme,
                // and a missing handler is only logged.
                if (!url.startsWith("http")&&!url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e){
                        Debug.w(e);
                    }
                }else {
                    webView.loadUrl(url);
                }
                // Returning true tells the WebView that this method handled the URL, which is why
                // http links must be loaded explicitly with loadUrl.
                return true;
            }
		});
		// Page scripts can call this fragment's @JavascriptInterface methods, such as getInfo and
		// openSystemWebvew, through the name "js2java".
		webView.addJavascriptInterface(this, "js2java");
		GalvolinController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	protected void showNotifyMessage(NotifyActivity.NotifyMessage notifyMsg) {

		Debug.d("initByNotifyType " + notifyMsg.toString());

		final String url = notifyMsg.url;
		
		// Cases that are not listed leave the layout as inflated.
		switch (notifyMsg.action) {
			case "webview":
				titleView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				
				loadWebView(notifyMsg.url);
				break;
			case "webview_title":
				titleView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
	
				titleView.setText(notifyMsg.subject);
				
				loadWebView(notifyMsg.url);
				break;
			// Installs the same origin tracking and link routing as loadWebView but without the
			// image-background script, and adds a download handler.
			case "url":
				titleView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						currentPageUrl = url;
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						Debug.i( "onReceivedSslError");
						// 展示错误页面
						handler.cancel();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Debug.i("shouldOverrideUrlLoading : " + url);
						if (!url.startsWith("http")&&!url.startsWith("https")) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
							} catch (Exception e){
								Debug.w(e);
							}
						}else {
							webView.loadUrl(url);
						}
						return true;
					}
				});
				webView.addJavascriptInterface(this, "js2java");
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					
					@Override
					public void run() {
						webView.loadUrl(url);
					}
				});
				
				// Downloads are not saved here; the download URL is handed to an external app
				// through openSystemWebvew.
				webView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
							long contentLength) {
						Debug.d("DownloadListener" + url);
						openSystemWebvew(url);
					}
				});
				break;
			case "text":
				webView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				titleView.setText(notifyMsg.subject);
				contentView.setText(notifyMsg.content);
				confirmButton.setText(notifyMsg.buttonName);
				break;
			// When a URL is present, this replaces the button's default finish-the-activity
			// listener with one that opens the URL externally; with a null URL the button still
			// closes the activity.
			case "redirect":
				webView.setVisibility(View.GONE);
				titleView.setText(notifyMsg.subject);
				contentView.setText(notifyMsg.content);
				confirmButton.setText(notifyMsg.buttonName);
				if (url != null) {
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openSystemWebvew(url);
						}
					});
				}
				break;
		}
	}
	
	
	
	/**
	 * Builds the identifiers from the controller. Any exception is logged, and the page still
	 * receives whatever fields were added before the failure.
	 */
	@JavascriptInterface
	public String getInfo() {
		
		Debug.i("WebviewActivity getInfo pid = " + android.os.Process.myPid() + " , tid = " + android.os.Process.myTid()
				+ " , uid = " + android.os.Process.myUid());

		GalvolinController ctrl = GalvolinController.getInstance();

		Map<String, Object> map = new HashMap<>();

		try {
			map.put("app_id", ctrl.getAppId());
			map.put("platform_id", ctrl.getPlatformId());
			map.put("channel_id", ctrl.getChannelId());
			User user = ctrl.getUserSession().getActiveUser();
			// User ID, login token and udid are added only when the page currently loaded shares
			// its origin with the message URL; app, platform and channel IDs are always included.
			if (isNotifyOrigin(currentPageUrl)) {
				if(user != null) {
					map.put("user_id", user.getUserId());
					map.put("login_token", user.getToken());
				}
				map.put("udid", ctrl.getSystemInfo().udid);
			}
		} catch (Exception e) {
			Debug.w(e);
		}

		// The login token is left out of the log
		Map<String, Object> logMap = new HashMap<>(map);
		logMap.remove("login_token");
		Debug.i("js bridge getInfo", logMap.toString());
		// Returns a flat JSON object, for example {"app_id":…,"platform_id":…,"channel_id":…},
		// plus user fields when allowed.
		return new JSONObject(map).toString();
	}
	
	@Override
	@JavascriptInterface
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		 // The root view is kept across view destruction, so a recreated view reuses the same
		 // WebView and loaded page instead of inflating and loading again.
		 if(rootView==null){//当rootView为空时才加载xml布局文件
			 rootView = inflater.inflate(TR.layout.gg_notify_stage, container,false);
		 
			webView = rootView.findViewById(TR.id.gg_webview_notify);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setBackgroundColor(Color.TRANSPARENT);//背景透明
			webView.getSettings().setSupportZoom(true);  
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			
			titleView = rootView.findViewById(TR.id.gg_tv_title);
			contentView = rootView.findViewById(TR.id.gg_tv_content);
			confirmButton = rootView.findViewById(TR.id.gg_btn_confirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			showNotifyMessage(notifyMessage);
		 } 
		return rootView;
	}

	@Override
	public void onDestroy() {
		Debug.i("onDestroy event "+notifyMessage.id+" "+notifyMessage.subject);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Debug.i("onDestroyView event "+notifyMessage.id+" "+notifyMessage.subject);
		// The kept root view must be detached from its old parent, because adding a view that
		// still has a parent throws IllegalStateException in the next onCreateView.
		if (rootView!=null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		Debug.i("onDetach event "+notifyMessage.id+" "+notifyMessage.subject);
		super.onDetach();
	}
	
	/**
	 * Also callable from page scripts. Hands any URL to an ACTION_VIEW intent, and a parse failure
	 * or missing handler is logged instead of thrown.
	 */
	@JavascriptInterface
	public void openSystemWebvew(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(intent);
		} catch (Exception e) {
			Debug.e(e);
		}
	}
}
