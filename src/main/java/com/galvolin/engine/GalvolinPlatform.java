/*
 * Static facade that a host game calls, backed by one shared instance that init creates either as
 * this class or as a proxy subclass loaded by reflection. Startup runs init, then a background
 * version check, then the privacy step. The PrivacyAllowedEvent handler registered in init is what
 * finally reports SUCCESS. Activity lifecycle hooks become events on the controller's event
 * manager, and login, payment and toolbar calls go to the managers that createManager builds. Most
 * entry points catch and log every exception, so a call made before init or after release usually
 * ends with only a log line.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import app.settings.PlatformConfig;
import popup.ActivityPopup;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.engine.manager.impl.ToolBarManagerImpl;
import com.galvolin.engine.manager.impl.UserManagerImpl;
import com.galvolin.entity.Track;
import com.galvolin.entity.User;
import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.Handle;
import com.galvolin.event.IdentityEvent;
import com.galvolin.event.PrivacyAllowedEvent;
import com.galvolin.event.exevent.ActivityBackPressedEvent;
import com.galvolin.event.exevent.ActivityConfigurationChangedEvent;
import com.galvolin.event.exevent.ActivityNewIntentEvent;
import com.galvolin.event.exevent.ActivityOnWindowFocusChangedEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityRequestPermissionsResultEvent;
import com.galvolin.event.exevent.ActivityRestartEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.exevent.ActivityStopEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.CheckUserTypeHandler;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.IdentityHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.ToolBarManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.AdultCheckRequest;
import com.galvolin.network.CheckActivityRequest;
import com.galvolin.network.GuestCheckRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.SetGameInfoRequest;
import com.galvolin.ui.ExitDialog;
import com.galvolin.ui.PermissionSetActivity;
import com.galvolin.ui.PermissionTipsPopup;
import com.galvolin.ui.PrivacyActivity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.user.OpenActWebActivity;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GalvolinPlatform implements NotProguard
{
	/**
	 * Assigned by init(GalvolinRunConfig, ...) and cleared by release(). getInstance() throws
	 * while it is null.
	 */
	protected static GalvolinPlatform instance;
	/**
	 * Config read from XML in init; extra attributes such as extraSDK and isSupportSubscribe are
	 * looked up in it.
	 */
	protected final GalvolinRunConfig staticConfig;
	protected UserManager userManager;
	/**
	 * Last value passed to updateGameUserInfo; requestLogout sets it back to null.
	 */
	public UserManager.GameUserInfo gameUserInfo;
	protected PaymentManager paymentManager;
	protected ToolBarManager toolbarManager;
	protected PlatformInitCompleteCallback callback;
	/**
	 * Login handler parked by requestLogin while the permission step runs, and only when
	 * DynamicConfig.enableRequiredLogin is on. The permission-result handler in init replays the
	 * login with it.
	 */
	private UserLoginHandler tempLoginHandler = null;

	/**
	 * createManager runs inside this constructor, so an overriding version runs before a
	 * subclass's own constructor body has set that subclass's fields.
	 */
	protected GalvolinPlatform(GalvolinRunConfig staticConfig, PlatformInitCompleteCallback callback)
	{
		this.callback = callback;
		this.staticConfig = staticConfig;
		this.createManager();
	}

	/**
	 * Registers the optional handler, then dispatches CLOSED with age -1 and no message straight
	 * away. No request is sent on this path; requestCheckUserType is the method that sends the
	 * guest check.
	 */
	public static void CheckUserType(Activity activity, CheckUserTypeHandler checkUserTypeHandler)
	{
		try
		{
			if(checkUserTypeHandler!=null) {
				GalvolinController.getInstance().getEventManager().registerEventHandler(checkUserTypeHandler);
			}
			GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(CheckUserTypeEvent.CLOSED, -1, null));
		}catch (Exception e)
		{
			Debug.e(e);
		}
	}

	/**
	 * The handler is registered before checkAdult so it is already listening when the identity
	 * event goes out. In this class checkAdult dispatches CLOSED at once. The method uses the
	 * shared instance, so init must have run first; otherwise the failure is caught and logged.
	 */
	public static void Identity(Activity activity, IdentityHandler identityHandler)
	{
		try
		{
			if(identityHandler!=null) {
				GalvolinController.getInstance().getEventManager().registerEventHandler(identityHandler);
			}
			instance.checkAdult(activity,"CP",null);
		}
		catch (Exception e)
		{
			Debug.e(e);
		}
	}

	/**
	 * 检查是否有优惠券、充值、抽奖活动
	 */
	public static void checkActivity(String gameUserId,String serverId, CheckActivityRequestListener listener)
	{
		try {
			Debug.i( "checkActivity");

			// Without a logged-in user the method returns before any request is made, and the
			// listener is never called.
			User activeUser = GalvolinController.getInstance().getUserSession().getActiveUser();

			if (activeUser == null) {
				Debug.e( " activeUser is null " + " 请登录后操作");
				return;
			}
			// The anonymous request is connected as soon as it is built. An error is only logged,
			// and only the success path reaches the listener.
			new CheckActivityRequest(activeUser.getUserId(), activeUser.getToken(),gameUserId,serverId) {
				@Override
				protected void onCheckActivityFailed(int code, String msg) {
					Debug.e( msg);
				}

				@Override
				protected void onCheckActivitySuccess(JSONObject result) {
					try {
						Debug.e( result.toString());
						// Each count becomes a flag through count > 0. For example, coupon 2,
						// lottery 0 and recharge 1 give hasActivity(true, true, false), because
						// the listener takes coupon, recharge, lottery in that order. A missing
						// key throws JSONException, which is logged, and the listener is skipped.
						int couponCount = result.getInt("coupon_count");
						int lotteryCount = result.getInt("lottery_count");
						int rechargeCount = result.getInt("recharge_count");
						listener.hasActivity(couponCount>0,rechargeCount>0,lotteryCount>0);


					} catch (JSONException e) {
						Debug.e( "CheckCouponRequest JSONException: " + e.getMessage());
					}
				}
			}.connect();
		}catch (Exception e) {
			Debug.e("checkCoupon");
			Debug.e(e);
		}
	}

	/**
	 * Builds external storage /Download/ plus the last path segment of filename and reports
	 * whether that file exists; "a/b/c.apk" checks Download/c.apk. A name with no "/" is used
	 * whole, since lastIndexOf gives -1 and substring starts at 0.
	 */
	private boolean checkDownloadFilePath(String filename){
		String rootDir = Environment.getExternalStorageDirectory()
				+ "/Download/" + filename.substring(filename.lastIndexOf("/") + 1);
		File file = new File(rootDir);
		return file.exists();
	}

	/**
	 * The handler is registered first so it receives the ExitEvent that doExit's dialog
	 * dispatches: code 0 on confirm, code 1 on cancel.
	 */
	public static void exit(Activity activity, ExitHandler exitHandler)
	{
		try {
			if(exitHandler!=null) {
				GalvolinController.getInstance().getEventManager().registerEventHandler(exitHandler);
			}
			instance.doExit(activity);
		}catch (Exception e)
		{
			Debug.e("exit");
			Debug.e(e);
		}
	}

	/**
	 * The screen gets gameUserId and serverId as extras of the same names. startActivity only
	 * queues the launch, so the static listener is set before the new screen can report a product.
	 * Any failure shows a toast.
	 */
	public static void getActProductInfo(Activity activity,String  gameUserId, String serverId,ProductInfoListener listener) {

		try {
			Intent intent = new Intent(activity, OpenActWebActivity.class);
			intent.putExtra("gameUserId",gameUserId);
			intent.putExtra("serverId",serverId);
			activity.startActivity(intent);

			OpenActWebActivity.setProductInfoListener(listener);
		} catch (Exception e) {
			Debug.e("getActProductInfo Exception " + e.getMessage());
			Toast.makeText(activity, "获取商品信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null, after logging, when the controller call throws.
	 */
	public static String getAppID()
	{
		String result = null;
		try {
			result = GalvolinController.getInstance().getAppId();
			Debug.i("GaveGamePlatform", "getAppID : " + result);
		}catch (Exception e) {
			Debug.e("getAppID");
			Debug.e(e);
		}
		
		return result;
	}

	/**
	 * Failures are logged only as warnings and yield null. The result is logged either way.
	 */
	public static String getChannel()
	{
		String result = null;
		try {
			result = GalvolinController.getInstance().getChannelId();
		}catch (Exception e) {
			Debug.w("getChannelID");
			Debug.w(e);
		}
		Debug.i("GaveGamePlatform", "getChannelID: "+result);
		return result;
	}

	/**
	 * Alias of getChannel.
	 */
	public static String getChannelID()
	{
		return getChannel();
	}

	public static GalvolinPlatform getInstance()
	{
		if (instance == null) {
			Debug.e("Platform", "GaveGamePlatform has not init");
			throw new RuntimeException("Cannot get GaveGamePlatform instance.");
		}
		return instance;
	}

	/**
	 * The context must be an Activity, because it is cast for setLastActivity. Any failure in
	 * this sequence, including that cast, marks init as failed and reports INIT_FAILED. SUCCESS is
	 * not reported here: it comes later from the PrivacyAllowedEvent handler.
	 */
	public static void init(final Context context, final PlatformInitCompleteCallback callback)
	{
		try {
			// The config must be read and the controller initialised before any other
			// GalvolinController.getInstance() call below.
			GalvolinRunConfig staticConfig = GalvolinRunConfig.initFromXML(context);
			GalvolinController.init(staticConfig);
			// Only basic device info is gathered here. Sensitive info waits for consent in
			// onPrivacyAllowed, and permission-dependent info waits for a permission result or a
			// returning start.
			GalvolinController.getInstance().getSystemInfo().normalInfoInit(context);
			// The init event is reported before any instance exists; reportTrackEvents reads only
			// controller values, so it does not need the instance.
			reportTrackEvents(Track.EVENTS_INIT,null);
			GalvolinController.getInstance().getActivityManager().setLastActivity((Activity) context);
			// Creates the instance and starts the background version check. The handler below is
			// registered right after this call, and it receives the PrivacyAllowedEvent that the
			// check leads to.
			init(staticConfig, callback);

			// One anonymous handler covers both the permission result and privacy consent. It
			// closes over the context and callback from this call.
			GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler(){
				@Handle(ActivityRequestPermissionsResultEvent.class)
				private void onActivityRequestPermissions(ActivityRequestPermissionsResultEvent event){
					Debug.i("In SDK: onActivityRequestPermissionsResult");
					String permissions[] = event.getPermissions();
					try {
						// Only a result with request code GRANT_CODE ends the pending permission step.
						// It records the state, hides the tips popup and replays a login that
						// requestLogin parked in tempLoginHandler.
						if (event.getRequestCode() == PermissionHelper.GRANT_CODE) {
							GalvolinController.getInstance().setPermissionRequireState();
							PermissionTipsPopup.getInstance().hideTips();
							if(DynamicConfig.enableRequiredLogin && instance.tempLoginHandler!=null){
								Debug.i("enable requestLogin after permission check, continue login");
								// The login resumes with the controller's context cast to
								// Activity, not with the activity passed to the original
								// requestLogin.
								instance.userManager.requestLogin((Activity) GalvolinController.getInstance().getContext(), instance.tempLoginHandler);
							}
						}
						// Permission info is re-read only if the result touches a permission the
						// config requires. Required {A, B} and result {B, C} intersect to {B},
						// whose size is 1, so the info is refreshed; a result of only {C} leaves
						// it alone.
						Set<String> myPermissionSet = new HashSet<String>(Arrays.asList(PlatformConfig.requiredPermissions));
						Set<String> sdkPermissionSet = new HashSet<String>(Arrays.asList(permissions));
						myPermissionSet.retainAll(sdkPermissionSet);
						if (myPermissionSet.size() > 0) {
							Debug.i("In SDK: " + " SDK Permissions Status MayChanged");
							GalvolinController.getInstance().getSystemInfo().permissionRequiredInfoInit(GalvolinController.getInstance().getContext());
						}
					}catch(Exception e){
						Debug.w("onActivityRequestPermissions",e);
					}
				}

				@Handle(PrivacyAllowedEvent.class)
				private void onPrivacyAllowed(final PrivacyAllowedEvent event){
					Debug.i("In SDK: onPrivacyAllowed");
					// Sensitive device info is collected only now, after consent.
					GalvolinController.getInstance().getSystemInfo().sensitiveInfoInit(context);
					// The open action and the OPEN track event fire two seconds later on the main
					// thread, apart from the SUCCESS report posted next.
					GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							GalvolinController.getInstance().sendOpenAction();
							TrackManager.TrackEvent openEvent = new TrackManager.TrackEvent("OPEN");
							GalvolinController.getInstance().getTrackManager().trackEvent(openEvent);
						}
					},2000);
					GalvolinController.getInstance().post2MainThread(new Runnable() {
						@Override
						public void run() {
							// privacyProcessor passes true only from its consent dialog's agree
							// button. For every other path, meaning consent was already given or
							// the switch is off, permission info is refreshed here.
							if(!event.isFirstEnter){
								GalvolinController.getInstance().getSystemInfo().permissionRequiredInfoInit(GalvolinController.getInstance().getContext());
							}
							GalvolinController.getInstance().requestNotify(15);
							// SUCCESS is sent only when init chose this class rather than a proxy.
							// For a proxy, this handler reports nothing.
							if(!GalvolinController.getInstance().isThirdPlatform()) {
								notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.SUCCESS);
							}
						}
					});
				}
			});

		} catch (Exception e)
		{
			Debug.e("GaveGamePlatform", "初始化失败: ");
			Debug.e(e);
			// Clearing the flag makes both requestLogin forms and requestOwnedProduct return
			// without acting.
			DynamicConfig.setInitSuccess(false);
			notifyPlatformInitComplete(callback, PlatformInitCompleteCallback.INIT_FAILED);
			reportTrackEvents(Track.EVENTS_INIT_FAILED,null);
		}
	}
	
	/**
	 * An extraSDK that is missing, blank or "Galvolin" (any case) selects this class. Any other
	 * value loads a proxy: "Foo" loads com.galvolin.engine.sdkproxy.FooPlatformProxy. The proxy
	 * needs a public (GalvolinRunConfig, PlatformInitCompleteCallback) constructor and must
	 * extend this class. Otherwise the reflection or cast exception propagates to the caller.
	 */
	public static void init(GalvolinRunConfig staticConfig, PlatformInitCompleteCallback callback) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		String extraSDK = staticConfig.getExtraAttribute("extraSDK");
		if (extraSDK == null || extraSDK.trim().equals("") || extraSDK.equalsIgnoreCase("Galvolin")) {
			instance = new GalvolinPlatform(staticConfig, callback);
		} else {
			// The flag is set before the proxy class is loaded. onPrivacyAllowed and
			// requestCheckUserType read it.
			GalvolinController.getInstance().setThirdPlatform(true);
			Class clz = Class.forName("com.galvolin.engine.sdkproxy." + extraSDK + "PlatformProxy");
			Constructor co = clz.getConstructor(GalvolinRunConfig.class, PlatformInitCompleteCallback.class);
			instance = (GalvolinPlatform) co.newInstance(staticConfig, callback);
		}
		// Both paths end in checkVersion on the new instance, so a proxy may override it. The
		// config's context is cast to Activity here, and that cast throws if the context is not an
		// Activity.
		instance.checkVersion(staticConfig.enableCheckVersion(), (Activity)staticConfig.getContext());
	}

	/**
	 * Returns true only for the exact, case-sensitive attribute text "true". A missing attribute,
	 * any other text, or an unset instance gives false.
	 */
	public static boolean isSupportSubscribe(Activity activity) {
		try {
			String text = instance.getStaticConfig().getExtraAttribute("isSupportSubscribe");
			return text != null && text.equals("true");
		} catch (Exception e) {
			Debug.w(e);
			return false;
		}
	}

	/**
	 * A null callback is allowed and is simply skipped.
	 */
	protected static void notifyPlatformInitComplete(PlatformInitCompleteCallback callback, int code)
	{
		if (callback != null) {
			callback.onPlatformInitComplete(code);
		}
	}

	/**
	 * Each lifecycle hook from here on logs and dispatches a matching event on the controller's
	 * event manager. A failure is logged and never thrown back to the activity.
	 */
	public static void onActivityBackPressed()
	{
		Debug.i("onActivityBackPressed");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityBackPressedEvent());
		} catch (Exception e) {
			Debug.e("onActivityBackPressed throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityConfigurationChanged(Configuration newConfig)
	{
		Debug.i("onActivityConfigurationChanged");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityConfigurationChangedEvent(newConfig));
		} catch (Exception e) {
			Debug.e("onActivityConfigurationChanged throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityNewIntent(Intent intent)
	{
		Debug.i("onActivityNewIntent");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityNewIntentEvent(intent));
		} catch (Exception e) {
			Debug.e("onActivityNewIntent throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityPause()
	{
		Debug.i("onActivityPause");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPauseEvent());
		} catch (Exception e) {
			Debug.e("onActivityPause throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityRestart()
	{
		Debug.i("onActivityRestart");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRestartEvent());
		} catch (Exception e) {
			Debug.e("onActivityRestart throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Debug.i("onActivityResult");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
		} catch (Exception e) {
			Debug.e("onActivityResult throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityResume()
	{
		Debug.i("onActivityResume");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityResumeEvent());
		} catch (Exception e) {
			Debug.e("onActivityResume throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityStart()
	{
		Debug.i("onActivityStart");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
		} catch (Exception e) {
			Debug.e("onActivityStart throw exception");
			Debug.e(e);
		}
	}

	public static void onActivityStop()
	{
		Debug.i("onActivityStop");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
		} catch (Exception e) {
			Debug.e("onActivityStop throw exception");
			Debug.e(e);
		}
	}

	/**
	 * Only logs; nothing is set up at attach time.
	 */
	public static void onApplicationAttachBaseContext(Context context)
	{
		Debug.i("onApplicationAttachBaseContext");
	}

	/**
	 * The context must be the Application, because it is cast for GalvolinController.preInit.
	 * Unlike the lifecycle hooks, a failure here is not caught.
	 */
	public static void onApplicationCreate(Context context)
	{

		Debug.i("onApplicationCreate");
		GalvolinController.preInit((Application)context);
	}

	/**
	 * Releases only the controller; the platform instance is cleared separately by release().
	 */
	public static void onApplicationTerminate(Context context)
	{
		Debug.i("onApplicationTerminate");
		GalvolinController.release();
	}
	/**
	 * Feeds the permission-result handler registered in init, which acts on request code
	 * PermissionHelper.GRANT_CODE.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		Debug.i("onRequestPermissionsResult");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityRequestPermissionsResultEvent(requestCode, permissions, grantResults));
		} catch (Exception e) {
			Debug.e("onRequestPermissionsResult throw exception");
			Debug.e(e);
		}
	}
	/**
	 * The toolbar follows window focus, shown on gain and hidden on loss, after the event is
	 * dispatched. A null instance is caught and logged.
	 */
	public static void onWindowFocusChanged(boolean hasFocus)
	{
		Debug.i("ActivityOnWindowFocusChanged");
		try {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityOnWindowFocusChangedEvent(hasFocus));
			if(hasFocus) {
				instance.getToolbarManager().show();
			}else{
				instance.getToolbarManager().hide();
			}
		} catch (Exception e) {
			Debug.e("ActivityOnWindowFocusChanged throw exception");
			Debug.e(e);
		}
	}

	/**
	 * Opens the user-center web screen at the given route. Any launch failure becomes a toast.
	 */
	public static void openActInfo(Activity activity,String route) {
		try {
			Intent intent = new Intent(activity,OriginalUserCenterWebActivity.class);
			intent.putExtra("route",route);
			activity.startActivity(intent);
		} catch (Exception e) {
			Debug.e("openCouponInfo Exception ");
			Toast.makeText(activity, "跳转优惠券页失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static void openCustomerService(Activity activity)
	{
	}

	/**
	 * Opens the permission settings screen only when the config lists extra permissions. With an
	 * empty map nothing happens.
	 */
	public static void permissionSet(Activity activity){
		try{
			if(instance.getStaticConfig().getExtraPermissionMap().size()>0) {
				activity.startActivity(new Intent(activity, PermissionSetActivity.class));
			}
		}catch(Exception e){
			Debug.w(e);
		}
	}

	/**
	 * The toolbar manager, not the event manager, holds the account handler.
	 */
	public static void registerAccountEvent(Activity activity, AccountEventHandler accountEventHandler)
	{
		try {
			Debug.i("registerAccountEvent");
			instance.toolbarManager.registerAccountEvent(activity, accountEventHandler);
		} catch (Exception e) {
			Debug.e("registerAccountEvent");
			Debug.e(e);
		}
	}

	/**
	 * The toolbar is released before the instance is cleared. After that, getInstance throws, and
	 * most static helpers that use instance log an error instead of acting.
	 */
	public static void release()
	{
		Debug.i("GalvolinPlatform", "release");
		if (instance != null)
		{
			if (instance.toolbarManager != null) {
				instance.toolbarManager.release();
			}
			instance = null;
		}
		return;
	}
	public static void reportTrackEvents(String eventName,HashMap<String,String> eventDetail){
		try {
			// The endpoint is the events address plus /api/pingback/event. client_timestamp is the
			// current time in milliseconds as a decimal string.
			String urlPath = NetworkUtil.getEventsAddress()+"/api/pingback/event";
			Map<String, String> urlParams = new HashMap<>();
			urlParams.put("app_id", GalvolinController.getInstance().getAppId());
			urlParams.put("platform_id", GalvolinController.getInstance().getPlatformId());
			urlParams.put("channel_id", GalvolinController.getInstance().getChannelId());
			urlParams.put("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
			urlParams.put("event_name", eventName);
			urlParams.put("client_timestamp", System.currentTimeMillis()+"");
			urlParams.put("track_version",String.valueOf(PackConfig.trackVersion));
			// Without detail, event_data is still sent, as a null value, rather than left out.
			if(eventDetail==null) {
				urlParams.put("event_data", null);
			}else {
				try {
					// The detail map becomes one JSON string, for example {"k":"v"}. If that
					// conversion fails, the whole event is dropped rather than sent without data.
					JSONObject jsonObject = new JSONObject(eventDetail);
					urlParams.put("event_data",jsonObject.toString());
				}catch (Exception e) {
					Debug.w("reportTrackEvents",e);
					return ;
				}
			}
			GalvolinController.getInstance().getStatisticManager().reportEvent(urlPath, urlParams,true);
		}catch (Exception e) {
			Debug.e("trackEvents");
			Debug.e(e);
		}
	}

	/**
	 * Ends the whole process with System.exit(0) on the main thread after delay milliseconds. The
	 * exit buttons in this package all pass 1000, which gives a one-second delay.
	 */
	public static void requestAppExit(int delay){
		GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				Debug.i("requestAppExit");
				System.exit(0);
			}
		}, delay);
	}

	public static void requestCustomerService(Activity activity){
		try {
			instance.customerService(activity);
		}catch (Exception e){
			Debug.w(e);
		}
	}

	/**
	 * deleteUser does nothing in this class; a proxy may override it.
	 */
	public static void requestDeleteUser()
	{
		try {
			instance.deleteUser();
		}catch (Exception e){
			Debug.w(e);
		}
	}

	public static void requestLogin(Activity activity, UserLoginHandler userLoginHandler)
	{
		try {
			// Before the version check has succeeded, the call is dropped and the handler gets no
			// callback.
			if(!DynamicConfig.getInitSuccess()){
				return;
			}
			// When permissions are due, this login is held back. On the main thread the handler is
			// parked (if enableRequiredLogin is on) and the permission prompt is made. The
			// GRANT_CODE branch of init's handler then resumes the login.
			if(GalvolinController.getInstance().isTimeToRequirePermission()){
				Debug.i("需拉进行权限逻辑处理, 本次登录阻断");
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						if(DynamicConfig.enableRequiredLogin) {
							instance.tempLoginHandler = userLoginHandler;
						}
						instance.requestPermission((Activity) GalvolinController.getInstance().getContext());
					}
				});
				return;
			}

			instance.userManager.requestLogin(activity, userLoginHandler);
		}catch (Exception e){
			Debug.e("requestLogin");
			Debug.e(e);
		}
	}

	/**
	 * This form skips the permission step. It stores showLeft and showY in the controller only
	 * after the login has been started.
	 */
	public static void requestLogin(Activity activity, Boolean showLeft, int showY, UserLoginHandler userLoginHandler){
		try {
			if(!DynamicConfig.getInitSuccess()){
				return;
			}
			instance.userManager.requestLogin(activity, userLoginHandler);
			GalvolinController.getInstance().setShowLeft(showLeft);
			GalvolinController.getInstance().setShowY(showY);
		}catch (Exception e){
			Debug.e("requestLogin");
			Debug.e(e);
		}
	}
	
	
	public static void requestLoginByOPPO()
	{
		try {
			instance.loginByOPPO();
		}catch (Exception e){
			Debug.w(e);
		}
	}

	/**
	 * The steps share one catch and run in order. If the user-manager logout throws, the later
	 * steps are skipped: the heartbeat and anti-addiction checks keep running and gameUserInfo is
	 * kept.
	 */
	public static void requestLogout(UserLogoutHandler userLogoutHandler)
	{
		try {
			instance.userManager.requestLogout(userLogoutHandler);
			GalvolinController.getInstance().heartbeatManager.stopHeartbeatLoop();
			GalvolinController.getInstance().antiAddictionChecker.stopCheck();
			instance.gameUserInfo = null;
		}catch (Exception e){
			Debug.e("requestLogout");
			Debug.e(e);
		}
	}
	
	/**
	 * Unlike most helpers this one has no try/catch, so it requires init to have run.
	 */
	public static void requestOwnedProducts(OwnedProductRequestListener listener)
	{
		instance.requestOwnedProduct(listener);
	}

	/**
	 * Payment is handled entirely by the payment manager built in createManager; failures are only
	 * logged.
	 */
	public static void requestPay(Activity activity, PaymentManager.PaymentRequest paymentRequest, PaymentHandler paymentHandler)
	{
		try {
			Debug.e("requestPayclick");
			instance.paymentManager.requestPay(activity, paymentRequest, paymentHandler);
		} catch (Exception e) {
			Debug.e("requestPay");
			Debug.e(e);
		}
	}

	public static void setDialogShape(Activity activity,AlertDialog dialog){
		Window dialogWindow =dialog.getWindow();
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the system bars, so the size is based on the full display.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		//屏幕的宽和高
		int height=dm.heightPixels;//屏幕高(像素)
		int width=dm.widthPixels;//屏幕宽(像素)

		//窗口的属性
		WindowManager.LayoutParams lp =dialogWindow.getAttributes();
		//横屏按屏幕高、竖屏按屏幕宽的0.77设置宽高相等的窗口
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Worked example: a landscape display 1080 pixels high gives (int)(1080 * 0.77) = 831,
			// so the window is 831 by 831. An orientation other than landscape or portrait leaves
			// the size unchanged.
			lp.width =(int)(height*0.77);
			lp.height = lp.width;
		} else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			lp.width =(int)(width*0.77);
			lp.height = lp.width;
		}

		dialogWindow.setAttributes(lp);
		//透明背景
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

	}

	/**
	 * Read-only view of the privacy page. Unlike privacyProcessor's dialog it is cancelable, and
	 * its only button just dismisses it. It records no consent and dispatches no event.
	 */
	public static void showPrivacy(final Activity activity){
		GalvolinController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				final View view=activity.getLayoutInflater().inflate(TR.layout.gg_dialog_show_privacy_url,null);
				WebView webView=view.findViewById(TR.id.gg_webview_dialog_show_privacy);
				webView.getSettings().setJavaScriptEnabled(true);//启用js
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new WebViewClient(){

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						handler.cancel();//证书验证错误时取消加载
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// A link clicked inside the page opens in PrivacyActivity. Returning true
						// stops this WebView from loading the link itself.
						Intent intent = new Intent(activity, PrivacyActivity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);
						return true;
					}

				});
				webView.loadUrl(DynamicConfig.getPrivacyUrl());
				// Unlike privacyProcessor's dialog, this one can be closed with back.
				builder.setCancelable(true);
				final AlertDialog dialog = builder.create();
				dialog.show();
				dialog.setContentView(view);
				//等同意
				Button agreeButton = view.findViewById(TR.id.gg_button_show_privacy_agree);
				agreeButton.setText(TR.string.gg_show_privacy_agree_continue);

				agreeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				// Sizing runs last, once the dialog is showing with its content set.
				setDialogShape(activity,dialog);
			}
		});
	}

	public static void updateGameUserInfo(UserManager.GameUserInfo gameUserInfo)
	{
		try{
			instance.userManager.updateGameUserInfo(gameUserInfo);
			new SetGameInfoRequest(gameUserInfo).connect();
			instance.gameUserInfo = gameUserInfo;

			// Only type "EnterServer" triggers the activity check. The popup appears when any of
			// coupon, recharge or lottery is present.
			if("EnterServer".equals(gameUserInfo.getType())){
				//检查活动信息
				checkActivity(gameUserInfo.gameUserId, gameUserInfo.gameServerId, new CheckActivityRequestListener() {
					

					@Override
					public void hasActivity(boolean hasCoupon, boolean hasRecharge, boolean hasLottery) {
						if(hasCoupon||hasRecharge||hasLottery){
							
							ActivityPopup.getInstance().show();
						}
					}
				});
			}

		}catch (Exception e){
			Debug.e("updateGameUserInfo");
			Debug.e(e);
		}
	}
	/**
	 * True when the session holds a cached user, the same test AutoLoginRunnable uses to choose
	 * token login.
	 */
	protected boolean HasUserCache(){
		User user =  GalvolinController.getInstance().getUserSession().getCachedUser();
		return user != null;
	}
	/**
	 * This version sends no request and reports identity CLOSED with age -1 and an empty message;
	 * requestCheckAdult is the form that sends one.
	 */
	protected void checkAdult(Activity activity,String userType,Map<String, String> userInfo){
		notifyIdentityClose(-1,"");
	}
	/**
	 * Starts a new VersionCheckThread on every call. Its result then drives the update dialog, the
	 * retry dialog or the privacy step.
	 */
	public void checkVersion(boolean enable, Activity activity){
		new VersionCheckThread(this,activity).start();
	}
	/**
	 * The toolbar manager is built from the controller's context, so GalvolinController must be
	 * initialised before the constructor runs.
	 */
	protected void createManager()
	{
		userManager = new UserManagerImpl();
		paymentManager = new GaveGamePaymentManagerImpl();
		toolbarManager = new ToolBarManagerImpl(GalvolinController.getInstance().getContext());
	}

	protected void customerService(final Activity activity){
		GalvolinController.getInstance().post2MainThread(new Runnable() {
			@Override
			public void run() {
				// With neither csUrl nor csInfo set, a toast is shown. When both are set, csInfo
				// wins and is shown in a plain dialog instead of opening the URL.
				if(DynamicConfig.csUrl==null && DynamicConfig.csInfo==null) {
					Toast.makeText(activity, "暂未开放", Toast.LENGTH_SHORT).show();
					return;
				}

				if( DynamicConfig.csInfo != null ){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("客户服务")
							.setMessage(DynamicConfig.csInfo)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
					return;
				}
				Uri uri = Uri.parse(DynamicConfig.csUrl);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(uri);
				// The URL opens only if some activity can handle the VIEW intent; otherwise a
				// toast is shown.
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
					Debug.d("onlineService: " + componentName);
					Debug.d("onlineService: " + componentName.getClassName());
					Debug.d("onlineService: " + componentName.getPackageName());
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, "无法打开系统浏览器", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Empty here. requestDeleteUser reaches it, so a proxy can override it.
	 */
	protected void deleteUser() {

	}
	  /**
	   * Confirm dispatches ExitEvent(0) and marks the controller as not logged in. Cancel
	   * dispatches ExitEvent(1).
	   */
	  protected void doExit(Activity activity)
	  {
		  ExitDialog.getInstance().exit(activity, new ExitDialog.ExitCallback() {
		        @Override
		        public void onConfirm() {
		            notifyExitSuccess();
		        }

		        @Override
		        public void onCancel() {
		            notifyCancelExit();
		        }
		    });
	  }
	/**
	 * Exception, share and track managers live on the controller. Only the user, payment and
	 * toolbar managers belong to this instance.
	 */
	public ExceptionManager getExceptionManager() {
		return GalvolinController.getInstance().getExceptionManager();
	}
	public UserManager.GameUserInfo getGameUserInfo(){
		return this.gameUserInfo;
	}

	public PaymentManager getPaymentManager()
	{
		return paymentManager;
	}

	public ShareManager getShareManager()
	{
		return GalvolinController.getInstance().getShareManager();
	}

	public GalvolinRunConfig getStaticConfig()
	{
		return staticConfig;
	}

	public ToolBarManager getToolbarManager()
	{
		return toolbarManager;
	}

	public TrackManager getTrackManager()
	{
		return GalvolinController.getInstance().getTrackManager();
	}

	public UserManager getUserManager()
	{
		return userManager;
	}

	public void jumpThirdRealName(Context context){
	}

	/**
	 * Starts the login screen from the controller's active context and registers the handler for
	 * later login events. AutoLoginRunnable, AutoLoginRequest and SwitchAccountClickListener all
	 * fall back to this method.
	 */
	protected void loginByGaveGame(UserLoginHandler userLoginHandler)
	{
		Intent intent = new Intent(GalvolinController.getInstance().getActiveContext(), OriginalLoginActivity.class);
		GalvolinController.getInstance().getActiveContext().startActivity(intent);
		GalvolinController.getInstance().getEventManager().registerEventHandler(userLoginHandler);
	}

	protected void loginByOPPO() {

	}
	/**取消退出**/
	protected void notifyCancelExit() {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(1));
	}
	protected void notifyExitSuccess() {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new ExitEvent(0));
		GalvolinController.getInstance().setLoginSuccess(false);
	}
	/**
	 * The three identity notifiers differ only in event kind; the success form always passes a
	 * null message.
	 */
	protected void notifyIdentityClose(int age,String message) {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(IdentityEvent.CLOSED,age,message));
	}
	protected void notifyIdentityFailed(int age,String message) {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(IdentityEvent.FAILED,age,message));
	}
	protected void notifyIdentitySuccess(int age) {
		GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(IdentityEvent.SUCCESS, age, null));
	}
	protected void privacyProcessor(final Activity activity) {
		// Three outcomes. With the switch on and consent missing, the consent dialog is shown.
		// With the switch on and consent given, or with the switch off, PrivacyAllowedEvent(false)
		// is dispatched at once. Only the agree button dispatches true.
		if (DynamicConfig.getPrivacyClose()){
			Debug.i("隐私策略开关开启");
			if(!GalvolinController.getInstance().isPrivacyAllowed()) {
				Debug.i("首次进入或玩家未同意隐私协议");
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						final AlertDialog.Builder builder=new AlertDialog.Builder(activity);
						final View view=activity.getLayoutInflater().inflate(TR.layout.gg_dialog_privacy_url,null);
						WebView webView=view.findViewById(TR.id.gg_webview_dialog_privacy);
						webView.setBackgroundColor(Color.TRANSPARENT);
						webView.getSettings().setJavaScriptEnabled(true);//启用js
						webView.getSettings().setSupportZoom(true);
						webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
						webView.setWebChromeClient(new WebChromeClient());
						webView.setWebViewClient(new WebViewClient(){

							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
								handler.cancel();//证书验证错误时取消加载
							}

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								Intent intent = new Intent(activity, PrivacyActivity.class);
								intent.putExtra("url", url);
								activity.startActivity(intent);
								return true;
							}

						});
						// The URL comes from DynamicConfig, which onLatestVersion fills just
						// before calling this method.
						webView.loadUrl(DynamicConfig.getPrivacyUrl());
						// Back cannot close this dialog, so the user must agree or refuse.
						builder.setCancelable(false);
						final AlertDialog dialog = builder.create();
						dialog.show();
						dialog.setContentView(view);
						//等同意
						Button agreeButton = view.findViewById(TR.id.gg_button_agree);
						agreeButton.setText(TR.string.gg_privacy_agree_continue);

						agreeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Debug.i("用户同意隐私协议");
								// Consent is stored before the event is dispatched, so handlers of
								// the event already see it recorded.
								GalvolinController.getInstance().setAllowedPrivacyState();
								GalvolinController.getInstance().getEventManager().dispatchEvent(new PrivacyAllowedEvent(true));
								dialog.dismiss();
							}
						});

						//拒绝
						Button refuseButton = view.findViewById(TR.id.gg_button_refuse);
						refuseButton.setText(TR.string.gg_privacy_refuse_exit);

						refuseButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Debug.i("拒绝隐私，关闭应用");
								// Refusing leaves the dialog open and ends the process one second
								// later.
								GalvolinPlatform.requestAppExit(1000);
							}
						});
						setDialogShape(activity,dialog);
					}
				});

			}else {
				Debug.i("非首次进入(且玩家已同意隐私协议)");
				// Consent was already given, so the event goes out at once with false, and
				// onPrivacyAllowed also refreshes permission info.
				GalvolinController.getInstance().getEventManager().dispatchEvent(new PrivacyAllowedEvent(false));
			}
		}else {
			Debug.d("隐私策略开关关闭");
			// With the switch off no dialog is shown, and startup continues as if consent had been
			// given.
			GalvolinController.getInstance().getEventManager().dispatchEvent(new PrivacyAllowedEvent(false));
		}
	}
	/**
	 * register and unregister pass straight through to the controller's event manager.
	 */
	public void registerEventHandler(EventHandler eventHandler)
	{
		Debug.i( "registerEventHandler");
		GalvolinController.getInstance().getEventManager().registerEventHandler(eventHandler);
	}
	/**
	 * Posted to the main thread because AutoLoginRunnable builds and shows a dialog.
	 */
	protected void requestAutoLogin(Activity activity,UserLoginHandler userLoginHandler){
		GalvolinController.getInstance().post2MainThread(new AutoLoginRunnable(this , userLoginHandler));
	}
	/**
	 * Every outcome dispatches identity CLOSED. On error, the error code travels in the age slot
	 * with errMsg as the message, so error 1001 gives CLOSED(1001, errMsg). On success, age is -1
	 * with an empty message.
	 */
	public void requestCheckAdult(Activity activity, String userType, Map<String, String> userInfo){
		Debug.i("checkAdultRequest");
		new AdultCheckRequest(userType, userInfo){

			@Override
			protected void onError(int errCode, JSONObject errDt, String errMsg) {
				notifyIdentityClose(errCode,errMsg);
			}

			@Override
			protected void onSuccess(JSONObject data) {
				notifyIdentityClose(-1,"");
			}
			
		}.connect();
	}
	/**
	 * The CLOSED event with age -1 goes out at once for a third-party platform. Otherwise it goes
	 * out when the guest check errs or succeeds.
	 */
	public void requestCheckUserType(Activity activity, String userType, Map<String, String> userInfo){
		Debug.i("requestCheckUserType");
		if(GalvolinController.getInstance().isThirdPlatform()){
			GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(CheckUserTypeEvent.CLOSED, -1, null));
			return;
		}
		new GuestCheckRequest(userType, userInfo){
			@Override
			protected void onError(int errCode, JSONObject errDt, String errMsg) {
				GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(CheckUserTypeEvent.CLOSED, -1, null));
			}

			@Override
			protected void onSuccess(JSONObject data) {
				try
				{
					GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(CheckUserTypeEvent.CLOSED, -1, null));
				}catch (Exception e){
					// If dispatching in onSuccess throws, it is tried once more, and only for user
					// type "CP".
					if("CP".equals(userType)){
						GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(CheckUserTypeEvent.CLOSED, -1, null));
					}
					Debug.e(e);
				}

			}

		}.connect();
	}
	/**
	 * This class owns no products. After a successful init, a non-null listener gets onFailed(-1,
	 * "this channel not support"); before that it gets no callback at all.
	 */
	public void requestOwnedProduct(OwnedProductRequestListener listener)
	{
		try
		{
			if (DynamicConfig.getInitSuccess() && listener != null)
			{
				listener.onFailed(-1, "this channel not support");
			}
		}
		catch (Exception e)
		{
			Debug.e("requestOwnedProduct");
			Debug.e(e);
		}
	}
	/**
	 * The activity argument is not used. The controller's context is cast to Activity and passed
	 * to PermissionHelper, and its GRANT_CODE result is handled in init.
	 */
	protected void requestPermission(Activity activity){
		PermissionHelper.checkAccess((Activity) GalvolinController.getInstance().getContext());
	}
	/**
	 * The whole detail map goes as one JSON string under event_detail: a map {a=1} becomes
	 * event_detail = {"a":"1"}.
	 */
	public void sendActionInfo(String actionName, String eventId,Map<String, String>  eventDetail)
	{
		JSONObject eventDetailJson = new JSONObject(eventDetail);
		Map<String, String> post_param = new HashMap<String, String>();
		post_param.put("event_detail", eventDetailJson.toString());
		GalvolinController.getInstance().getStatisticManager().sendAction(actionName, eventId, post_param);
	}
	public void unRegisterEventHandler(EventHandler eventHandler)
	{
		Debug.i( "unRegisterEventHandler");
		GalvolinController.getInstance().getEventManager().unregisterEventHandler(eventHandler);
	}

	/**
	 * Of these codes, this class reports only SUCCESS (from onPrivacyAllowed) and INIT_FAILED
	 * (from init's catch).
	 */
	public static interface PlatformInitCompleteCallback extends NotProguard
	{
		public static final int INIT_FAILED = -2;
		public static final int NETWORK_FAILED = -1;
		public static final int SUCCESS = 0;
		public static final int WRONG_CONFIG = -3;
		void onPlatformInitComplete(int code);
	}

}
