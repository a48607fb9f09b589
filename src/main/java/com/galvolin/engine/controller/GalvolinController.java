/*
 * Holds the process-wide SDK state in one static instance and hands out its request dispatcher,
 * user session and managers. preInit stores the application context and copies host settings from
 * the XML config into static fields. init then builds the instance, calls init on every declared
 * field whose type implements ComponentLifecycle (found by reflection), observes the process
 * lifecycle and can start a background service; release sends a release event and releases those
 * same fields. The login notifications update the session and then start the heartbeat and
 * identity checks. A small state machine drives a single progress dialog on the main thread, and
 * the request methods fetch badge and notification data.
 */
package com.galvolin.engine.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ComponentLifecycle;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.engine.manager.impl.ActivityTracker;
import com.galvolin.engine.manager.impl.EventManagerImpl;
import com.galvolin.engine.manager.impl.ExceptionManagerImpl;
import com.galvolin.engine.manager.impl.ShareManagerImpl;
import com.galvolin.engine.pingback.StatisticManager;
import com.galvolin.engine.thirdplatform.ThirdPlatformManager;
import com.galvolin.engine.track.TrackManagerImpl;
import com.galvolin.entity.Order;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.heartbeat.AntiAddictionManager;
import com.galvolin.heartbeat.ApplicationObserver;
import com.galvolin.heartbeat.HeartbeatManager;
import com.galvolin.info.CommonInfo;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.BadgeRequest;
import com.galvolin.network.EventsRequest;
import com.galvolin.network.NetworkRequest;
import com.galvolin.network.RequestDispatcher;
import com.galvolin.network.RequestFactory;
import com.galvolin.service.GalvolinService;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.ui.user.ReadInformation;
import com.galvolin.ui.user.ReadInformationCache;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DynamicConfig;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

import app.settings.PlatformConfig;

import init.ResourcesUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GalvolinController
{
    private final String appId;
    private final String appKey;
    /**
     * The only connection field that is not final, so setChannelId can replace it after init.
     */
    private String channelId;
    private final String adsChannelId;
    private final String platformId;
    private final int screenOrientation;
    private final Map<String ,String> extraAttributeMap;
    private final String appLanguage;
    /**
     * Keyed by Order.getOrderId(); putOrderToCache fills it and getOrderFromCache reads it, so a
     * second order with the same id replaces the first.
     */
    private final Map<String ,Order> orderCache;
    private final Handler mainHandler;
    private final RequestDispatcher client;
    private final UserSession userSession;
    private final EventManager eventManager;
    private final StatisticManager statisticManager;
    private final TrackManager trackManager;
    private final ActivityTracker activityManager;
    private final ExceptionManager exceptionManager;
    private final ThirdPlatformManager thirdPlatformManager;
    private final ShareManager shareManager;
    /**
     * One preferences file holds both the permission timestamp and the privacy flag read below.
     */
    private final SharedPreferences preferences;
    private static CommonInfo systemInfo;
    private static Context applicationContext;
    private Dialog progressDialog;
    private TextView progressText;
    /**
     * Holds one of the four PROGRESS_DIALOG_STATE_* values. showProgressDialog, showDialog, the
     * dialog listeners and closeProgressDialog all read or change it to decide whether to show,
     * defer or dismiss.
     */
    private int progressDialogState = 0;
    private static final int PROGRESS_DIALOG_STATE_NONE = 0;
    private static final int PROGRESS_DIALOG_STATE_SHOWING = 1;
    private static final int PROGRESS_DIALOG_STATE_SHOWED = 2;
    private static final int PROGRESS_DIALOG_STATE_CLOSE = 3;
    private Toast toast;
    /**
     * Set when a close is requested while the dialog is still SHOWING; the dialog's onShow
     * listener consumes it and dismisses right away.
     */
    private boolean dismissPending;

    private Boolean showLeft = true;

    /**
     * Starts at -1 and changes only through setShowY.
     */
    private int showY = -1;

    /**
     * Set by init and cleared by release; initManagers and releaseManagers read fields through it,
     * so it must be non-null while they run.
     */
    private static GalvolinController instance;

    public HeartbeatManager heartbeatManager;
    public AntiAddictionManager antiAddictionChecker;
    private int updateBadgeViewCount = 0;

    private JSONArray requestBadgeInfo;

    private String captcha = "";

    private boolean thirdPlatform = false;

    private boolean loginSuccess = false;

    public static boolean debugMode;

    /**
     *
     * Description:Private constructor
     * @param prop config
     */
    private GalvolinController(GalvolinRunConfig prop)
    {
        // debugMode is static, so each init call overwrites it for every reader in the process.
        GalvolinController.debugMode = prop.isDebug();
        this.appId = prop.getAppId();
        this.appKey = prop.getAppKey();
        this.channelId = prop.getChannelId();
        this.adsChannelId = prop.getAdsChannelId();
        this.platformId = prop.getPlatformId();
        this.screenOrientation = prop.getScreenOrientation();
        this.extraAttributeMap = prop.getExtraAttributeMap();
        // When the config gives no locale, the current resource configuration's locale is used;
        // e.g. a device set to Locale("zh","CN") yields appLanguage "zh".
        Locale locale = prop.getLocale();
        if (locale == null)
        {
            locale = prop.getContext().getResources().getConfiguration().locale;
        }
        this.appLanguage = locale.getLanguage();
        this.orderCache = new HashMap<String ,Order>();
        // Bound to the main looper, so every runnable passed to post2MainThread runs on the UI
        // thread in the order it was posted.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.client = RequestFactory.createRequest();
        this.userSession = new UserSession();
        this.eventManager = new EventManagerImpl();
        this.statisticManager = new StatisticManager();
        this.trackManager = new TrackManagerImpl();
        this.activityManager = new ActivityTracker();
        this.exceptionManager = new ExceptionManagerImpl();
        this.thirdPlatformManager = new ThirdPlatformManager();
        this.shareManager = new ShareManagerImpl();
        this.preferences = prop.getContext().getSharedPreferences("GAVEGAME_COMMON_STATE", Context.MODE_PRIVATE);
    }

    /**
     *
     * Description:Post all manager in controller init method
     * @param prop
     * @return void
     */
    private void initManagers(GalvolinRunConfig prop)
    {
        // getDeclaredFields also returns private and static fields, which is why each one is made
        // accessible before it is read.
        Field[] fields = GalvolinController.class.getDeclaredFields();
        for (Field field : fields)
        {
            field.setAccessible(true);
            try
            {
                // asSubclass throws ClassCastException for any type that does not implement
                // ComponentLifecycle, including primitives such as int and types like String, so
                // those fields are skipped.
                field.getType().asSubclass(ComponentLifecycle.class);
            }
            catch (ClassCastException ignored)
            {
                continue;
            }
            try
            {
                // The value is read through the static instance. If the field is still null, the
                // resulting exception is logged below and the loop moves on to the remaining
                // fields.
                ComponentLifecycle component = (ComponentLifecycle) field.get(instance);
                component.init(prop);
            }
            catch (Exception e)
            {
                Debug.w("Init Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    /**
     *
     * Description:Post all manager in controller release method
     * @return void
     */
    private void releaseManagers()
    {
        // Reflects over the same fields as initManagers, so the same set of components gets
        // release.
        Field[] fields = GalvolinController.class.getDeclaredFields();
        for (Field field : fields)
        {
            field.setAccessible(true);
            try
            {
                field.getType().asSubclass(ComponentLifecycle.class);
            }
            catch (ClassCastException ignored)
            {
                continue;
            }
            try
            {
                // Depends on instance still being set, which is why release clears it only after
                // this method returns.
                ComponentLifecycle component = (ComponentLifecycle) field.get(instance);
                component.release();
            }
            catch (Exception e)
            {//ignore exception
                Debug.w("Release Manager Failed : " + field.getName());
                Debug.w(e);
            }
        }
    }

    public static Context getApplicationContext()
    {
        return applicationContext;
    }

    public static void setApplicationContext(Context context)
    {
        applicationContext = context;
    }

    /**
     * Description:Get singleton instance
     * @return GalvolinController
     */
    public static GalvolinController getInstance()
    {
        // Null before init has run or after release, so callers in those windows get a
        // RuntimeException rather than a null.
        if (instance == null)
        {
            Debug.e("GaveGameController", "Cannot get GaveGameController instance.");
            throw new RuntimeException("Cannot get GaveGameController instance.");
        }
        return instance;
    }

    /**
     * Description:Controller init method
     * @param prop config
     * @return void
     */
    public static void init(GalvolinRunConfig prop)
    {
        // Assigned before initManagers because that method reads each manager through the static
        // instance.
        instance = new GalvolinController(prop);
        instance.initManagers(prop);

        // Registers an ApplicationObserver with the process-wide lifecycle, so it receives
        // foreground and background transitions for the whole app rather than for a single
        // activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
        systemInfo = new CommonInfo(prop.getContext());
        // Uses the static applicationContext set by preInit or setApplicationContext; if neither
        // has run, this line fails when the service is enabled.
        if (PlatformConfig.serviceEnabled)
            applicationContext.startService(new Intent(applicationContext, GalvolinService.class));

        // getContext returns the last activity the tracker has seen, not the application context,
        // so the heartbeat manager gets whatever activity is tracked at this moment.
        instance.heartbeatManager = new HeartbeatManager(getInstance().getContext());
        instance.antiAddictionChecker = new AntiAddictionManager();
    }

    /**
     * Description:Controller release method
     * @return void
     */
    public static void release()
    {
        // A second release call, or one made before init, does nothing.
        if (instance != null)
        {
            // The release event goes out while the managers are still live, so listeners can use
            // them before releaseManagers tears them down.
            instance.eventManager.dispatchEvent(new PlatformReleaseEvent());
            instance.releaseManagers();
            instance = null;
        }
    }

    public static boolean isMainThread()
    {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Must run before init: it sets the applicationContext that init uses to start the service,
     * and it fills the PlatformConfig host fields.
     */
    public static void preInit(Application context)
    {
        Debug.i("GaveGameController Pre-Init");
        applicationContext = context;
        PackConfig.init(context);
        Debug.d("PackConfig.init");
        ResourcesUtil.initResourceFields(applicationContext);

        // The XML config is read only for its host addresses here; the other settings reach the
        // controller through the config passed to init.
        GalvolinRunConfig config = GalvolinRunConfig.initFromXML(applicationContext);

        PlatformConfig.domainSuffix = config.getHostAddress();
        PlatformConfig.eventsPrefix = config.getHostPrefix();
        PlatformConfig.eventsHost = config.getEventAddress();

        Debug.i("GaveGameController Pre-Init Finished");
    }

    public String getChannelId()
    {
        return channelId;
    }

    public synchronized void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    /**
     * Description:Get Context
     * @return Context
     */
    public Context getContext()
    {
        // Returns an Activity from the tracker rather than the application context, so callers can
        // start activities or show dialogs with it.
        return getActivityManager().getLastActivity();
    }

    /**
     * Description:Status access Active Context
     * @return Context
     */
    public Context getActiveContext()
    {
        Context context = getActivityManager().getActiveActivity();
        // Falls back to the last tracked activity when no activity is active at the moment.
        return context == null ? getContext() : context;
    }

    /**
     * Description:Get platform request queue
     * @return RequestDispatcher
     */
    public RequestDispatcher getClient()
    {
        return client;
    }

    /**
     * Description:Get user session control object
     * @return UserSession
     */
    public UserSession getUserSession()
    {
        return userSession;
    }

    /**
     * Description:Get event manager
     * @return EventManager
     */
    public EventManager getEventManager()
    {
        return eventManager;
    }

    /**
     * Description:Get a statistics manager
     * @return StatisticManager
     */
    public StatisticManager getStatisticManager()
    {
        return statisticManager;
    }

    /**
     * Description:Get tracking manager
     * @return TrackManager
     */
    public TrackManager getTrackManager()
    {
        return trackManager;
    }

    /**
     * Description:Get Activity Manager
     * @return ActivityTracker
     */
    public ActivityTracker getActivityManager()
    {
        return activityManager;
    }

    /**
     * Description:Get abnormal statistics manager
     * @return ExceptionManager
     */
    public ExceptionManager getExceptionManager()
    {
        return exceptionManager;
    }

    public ShareManager getShareManager()
    {
        return shareManager;
    }

    /**
     * Description:Gets the platform ID
     * @return the platform ID
     */
    public String getPlatformId()
    {
        return platformId;
    }

    /**
     * Description:Access to application configuration Id
     * @return application configuration Id
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * Description:access application configuration Key
     * @return application configuration Key
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * Description:Access to the application screen to display guide
     * @return screen display orientation
     */
    public int getScreenOrientation()
    {
        return screenOrientation;
    }

    /**
     * Description:Gets the extra properties set in the interface configuration
     * @param name
     * @return additional properties of configuration
     */
    public String getExtraAttribute(String name)
    {
        return extraAttributeMap.get(name);
    }

    /**
     * Description:Access to the interface mobile set extra attributes
     * @return map of extra interface setting properties
     */
    public Map<String, String> getExtraAttributeMap()
    {
        return extraAttributeMap;
    }

    /**
     * Description:Display Progress Bar
     * @param message
     * @return void
     */
    public void showProgressDialog(String message)
    {
        try
        {
            // Picks the window owner in priority order: the main activity, then the active
            // activity, then the last tracked one. A tracked context that is not an Activity
            // throws ClassCastException, which is caught below.
            Activity activity = (Activity) (activityManager.getMainActivity() == null ? (activityManager.getActiveActivity() == null ? getContext() : activityManager.getActiveActivity()) : activityManager.getMainActivity());
            // Skips the show when no activity is found or the chosen one is destroyed, because a
            // dialog cannot be attached to a dead window.
            if (activity != null && !isActivityDestroyed(activity))
            {
                showProgressDialog(activity, message);
            }
        }
        catch (Exception e)
        {
            Debug.w("showProgressDialog", "Exception");
            Debug.w(e);
        }
    }

    /**
     * Description:Get Language
     * @return application language
     */
    public String getAppLanguage()
    {
        return appLanguage;
    }

    /**
     * Description:Obtain channel Advertising ID
     * @return Channel Advertising ID
     */
    public String getAdsChannelId()
    {
        return adsChannelId;
    }

    /**
     * Description:Get Package Name
     * @return Package Name
     */
    public String getAppPackageName()
    {
        // Reads from the static application context, so this works before any activity is tracked
        // but only after preInit or setApplicationContext.
        return getApplicationContext().getPackageName();
    }

    /**
     * Description:Access to the common flag at the end of the show
     * @return Y
     */
    public int getShowY()
    {
        return showY;
    }

    /**
     * Description:Set a flag on the end of the common display
     * @param showY
     * @return void
     */
    public void setShowY(int showY)
    {
        this.showY = showY;
    }

    /**
     * Description:Obtain order information from the cache, ensure that the cache, by cp calls for consistency
     * @param  cpOrderId
     * @return Order
     */
    public Order getOrderFromCache(String cpOrderId)
    {
        if (orderCache != null) {
            // Returns null when no order with this id was cached.
            return orderCache.get(cpOrderId);
        } else {
            return null;
        }
    }

    /**
     * Description:Into the cache order information, to ensure consistency of the order id and CP
     * @param order
     * @return the old value of the order
     */
    public Order putOrderToCache(Order order)
    {
        if (orderCache != null) {
            // Returns the order previously stored under the same id, or null if there was none; a
            // null order throws on getOrderId.
            return orderCache.put(order.getOrderId(), order);
        } else {
            return null;
        }
    }

    /**
     * Description:Post a runnable to the main thread
     * @param runnable The runnable to be posted.
     * @return void
     */
    public void post2MainThread(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    /**
     * Description:Delay the runnable to the main thread
     * @param runnable The runnable to be posted
     * @param delayMillis Delayed milliseconds
     * @return void
     */
    public void post2MainThreadDelayed(Runnable runnable, long delayMillis)
    {
        // The delay is measured from the time of posting, on the same main-thread queue as
        // post2MainThread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Description:Judge whether the activity is destroyed
     * @param
     *            activity
     * @return true if the activity is destroyed. Otherwise false.
     */
    public boolean isActivityDestroyed(Activity activity)
    {
        // Only Activity.isDestroyed is checked; an activity that is finishing but not yet
        // destroyed counts as alive.
        return activity.isDestroyed();
    }

    /**
     * Description:Display Toast message
     * @param message
     * @return void
     */
    public void showToast(final String message)
    {
        post2MainThread(new Runnable()
        {

            @Override
            public void run()
            {
                // One Toast is created lazily with the application context and reused afterwards,
                // so a new message replaces the visible text instead of queuing a second toast.
                if (toast == null)
                {
                    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

    /**
     * Description:According to the parameters to display the ProgressDialog
     * @param context
     *            Current context
     * @param message
     *            Loading information
     * @return void
     */
    public void showProgressDialog(final Context context, final String message)
    {
        // While a dialog is SHOWING or SHOWED, later calls are ignored and their message is
        // dropped; only states NONE and CLOSE allow a new show.
        if (progressDialogState == PROGRESS_DIALOG_STATE_SHOWED || progressDialogState == PROGRESS_DIALOG_STATE_SHOWING)
        {
            return;
        }

        // An empty or missing message is replaced with the default loading text.
        final String finalText = !VerifyUtil.notEmpty(message) ? GalvolinString.network_loading_loading : message;

        // The state changes here, on the caller's thread and before the post, so a second call
        // that arrives before the runnable runs returns early. Clearing dismissPending drops any
        // close request left over from an earlier show.
        dismissPending = false;
        progressDialogState = PROGRESS_DIALOG_STATE_SHOWING;

        post2MainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // onDismiss sets progressDialog to null, so after each dismissal the next show
                // builds a fresh dialog bound to the context passed in now.
                if (progressDialog == null)
                {
                    createProgressDialog(context);
                }

                progressText.setText(finalText);

                // showDialog posts again, so the dialog actually appears one main-thread message
                // after the text is set.
                showDialog();
            }
        });
    }

    /**
     * Description:Show the ProgressDialog
     * @return void
     */
    private void showDialog()
    {
        post2MainThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Re-asserts SHOWING in case closeProgressDialog or a dismissal changed the
                    // state between the two posts.
                    progressDialogState = PROGRESS_DIALOG_STATE_SHOWING;

                    if (progressDialog != null)
                    {
                        progressDialog.show();
                    }
                    else
                    {
                        // If there is no dialog, the state is reset to NONE so that later
                        // showProgressDialog calls are not blocked.
                        progressDialogState = PROGRESS_DIALOG_STATE_NONE;
                    }
                }
                catch (Exception e)
                {
                    Debug.w("Show ProgressDialog throw Exception:");
                    Debug.w(e);
                    progressDialogState = PROGRESS_DIALOG_STATE_NONE;
                }
            }
        });
    }

    /**
     * Description:Create ProgressDialog
     * @param
     *            context Current context
     * @return void
     */
    private void createProgressDialog(Context context)
    {
        // The dialog is tied to the given context, normally an Activity chosen by
        // showProgressDialog(String).
        progressDialog = new Dialog(context, TR.style.tivic_transparent_dialog);
        progressDialog.setContentView(TR.layout.gg_progress_dialog);

        progressText = progressDialog.findViewById(TR.id.gg_progress_dialog_text);

        // A non-cancelable dialog cannot be closed by the back key; only closeProgressDialog can
        // remove it.
        progressDialog.setCancelable(false);

        progressDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialog)
            {
                // A close that arrived while the dialog was still SHOWING is carried out here, as
                // soon as the window is visible, instead of moving the state to SHOWED.
                if (dismissPending)
                {
                    dismissPending = false;
                    dismissProgressDialog();
                }
                else
                {
                    progressDialogState = PROGRESS_DIALOG_STATE_SHOWED;
                }
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Resets the state so the next showProgressDialog call is accepted and creates a
                // new dialog.
                progressDialogState = PROGRESS_DIALOG_STATE_NONE;
                progressDialog = null;
            }
        });
    }

    /**
     * Description:Close Progress Bar
     * @return void
     */
    public void closeProgressDialog()
    {
        // Example: show is called (state SHOWING), then close is called before onShow fires, so
        // dismissPending is set; onShow then dismisses the dialog, and onDismiss returns the state
        // to NONE. In state NONE or CLOSE, a close does nothing.
        switch (progressDialogState)
        {
            case PROGRESS_DIALOG_STATE_SHOWING:
                dismissPending = true;
                break;

            case PROGRESS_DIALOG_STATE_SHOWED:
                dismissProgressDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Description:Close the progress bar sentence
     * @return void
     */
    private void dismissProgressDialog()
    {
        post2MainThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // CLOSE blocks nothing in showProgressDialog; it only marks that a dismissal
                    // is under way until onDismiss sets NONE.
                    progressDialogState = PROGRESS_DIALOG_STATE_CLOSE;

                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    else
                    {
                        // With no dialog, onDismiss will never fire, so the state is reset to NONE
                        // here directly.
                        progressDialogState = PROGRESS_DIALOG_STATE_NONE;
                    }
                }
                catch (Exception e)
                {
                    Debug.w("Dismiss ProgressDialog throw Exception:");
                    Debug.w(e);
                }
            }
        });
    }

    public CommonInfo getSystemInfo()
    {
        return systemInfo;
    }

    public void setSystemInfo(CommonInfo systemInfo)
    {
        GalvolinController.systemInfo = systemInfo;
    }


    /**
     * Start the user identity check
     */
    public void startAntiAddictionCheck()
    {
        try
        {
            Debug.w("startAntiAddictionCheck");
            // The identity check runs only when the dynamic config enables it and the user is not
            // on a third-party platform. Any exception is logged so that the login flow that
            // called it still completes.
            if (DynamicConfig.isIdentityAuthenticationEnable() && !getInstance().isThirdPlatform()) {
                instance.antiAddictionChecker.startCheck(getInstance().getContext(), "", "");
            }
        }
        catch (Exception e)
        {
            Debug.w(e);
        }
    }

    /**
     * Start Heartbeat
     */
    public void startHeartbeat(){
        try
        {
            Debug.w("startHeartbeat");
            // Runs only when the dynamic config enables heartbeats and a user is logged in;
            // hasActiveUser reports false instead of throwing.
            if (DynamicConfig.isHeartbeatEnable() && getInstance().hasActiveUser()) {
                String uid = getInstance().getUserSession().getActiveUser().getUserId();
                // The heartbeat id joins app id, channel id and user id with colons; e.g. app "A",
                // channel "C" and user "U" give "A:C:U".
                String heartId = GalvolinPlatform.getAppID() + ":" + GalvolinPlatform.getChannelID() + ":" + uid;
                instance.heartbeatManager.startHeartbeat(heartId);
            }
        }
        catch (Exception e)
        {
            Debug.w(e);
        }
    }

    public boolean hasActiveUser()
    {
        try
        {
            // Treats a missing session, a missing active user, or an exception while checking as
            // "no active user".
            if (this.userSession == null || (this.userSession.getActiveUser() == null))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            Debug.w(e);
            return false;
        }
    }

    public Boolean getShowLeft()
    {
        return showLeft;
    }

    public void setShowLeft(Boolean showLeft)
    {
        this.showLeft = showLeft;
    }

    public boolean isLoginSuccess()
    {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess)
    {
        this.loginSuccess = loginSuccess;
    }

    public boolean isThirdPlatform()
    {
        return thirdPlatform;
    }

    public void setThirdPlatform(boolean thirdPlatform)
    {
        this.thirdPlatform = thirdPlatform;
    }

    /**
     * Notify the GuestLoginSuccess system
     *
     * @param userId
     * @param loginToken
     * @param displayName
     */
    public void notifyGuestLoginSuccess(String userId, String loginToken, String displayName)
    {
        // The session is updated first so startHeartbeat sees an active user.
        userSession.notifyLoginSuccess(userId, displayName, loginToken, null, null);
        startHeartbeat();
        startAntiAddictionCheck();

    }

    /**
     * Notify the normal login success system
     *
     * @param mobile
     * @param username
     * @param password
     * @param userId
     * @param displayName
     * @param loginToken
     */
    public void notifyNormalLoginSuccess(String mobile, String username, String password, String userId, String displayName, String loginToken)
    {
        // Mobile and password are not passed to the session; the third-party name and id are given
        // as null.
        userSession.notifyLoginSuccess(userId, displayName, loginToken, null, null);
        // The mobile number is saved as the history name when it is non-empty; otherwise the user
        // name is saved.
        String historyUserName = VerifyUtil.notEmpty(mobile) ? mobile : username;
        userSession.saveHistoryUserName(historyUserName);
        startHeartbeat();
        startAntiAddictionCheck();

    }

    /**
     * Notify token login success
     *
     * @param userId
     * @param displayName
     * @param loginToken
     * @param thirdPlatformName
     * @param thirdPlatformUserId
     */
    public void notifyTokenLoginSuccess(String userId, String displayName, String loginToken, String thirdPlatformName, String thirdPlatformUserId)
    {
        userSession.notifyLoginSuccess(userId, displayName, loginToken, thirdPlatformName, thirdPlatformUserId);
        startHeartbeat();
        startAntiAddictionCheck();
    }

    /**
     * Notify the login success of logging in by code
     *
     * @return void
     */
    public void notifyLoginByCode(String mobile, String userId, String displayName, String loginToken)
    {
        // The mobile argument is not used; the session receives only id, display name and token.
        userSession.notifyLoginSuccess(userId, displayName, loginToken, null, null);
        startHeartbeat();
        startAntiAddictionCheck();
    }

    public void notifyRegisterSuccess(String userId, String displayName, String token)
    {
        // Unlike the login notifications, registration neither starts the heartbeat nor starts the
        // identity check.
        userSession.notifyRegisterSuccess(userId, displayName, token);
    }

    /**
     * get Permission Require time status
     *
     * @return permission require time status
     */
    public boolean isTimeToRequirePermission()
    {
        // Returns true only while no timestamp has been stored; once setPermissionRequireState
        // runs, it returns false for good.
        return preferences.getLong("permission_require_at", 0L) == 0L;
    }

    /**
     * set Permission for Require state
     */
    public void setPermissionRequireState()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the current time in milliseconds; apply writes to disk asynchronously, but the
        // in-memory value that isTimeToRequirePermission reads changes at once.
        editor.putLong("permission_require_at", System.currentTimeMillis());
        editor.apply();
    }

    public int getUpdateBadgeViewCount() {
        return updateBadgeViewCount;
    }

    public void setUpdateBadgeViewCount(int updateBadgeViewCount) {
        this.updateBadgeViewCount = updateBadgeViewCount;
    }

    public JSONArray getRequestBadgeInfo() {
        return requestBadgeInfo;
    }

    public void setRequestBadgeInfo(JSONArray requestBadgeInfo) {
        this.requestBadgeInfo = requestBadgeInfo;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /**
     * keep last user status of privacy state
     */
    public boolean isPrivacyAllowed()
    {
        return preferences.getBoolean("is_user_allowed_privacy", false);
    }

    /**
     * set user allowed privacy statement state
     */
    public void setAllowedPrivacyState()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_user_allowed_privacy", true);
        // commit writes synchronously and blocks until the flag is on disk, unlike the apply used
        // for the permission timestamp.
        editor.commit();
    }

    /**
     * Platform statistics
     */
    public void sendOpenAction()
    {
        Debug.i("Event", "sendOpenAction");
        getStatisticManager().recordEvent(2);
    }

    public void requestExitContext() {
        // Only finishes the last tracked context when it is an Activity; for any other context,
        // nothing happens.
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    //----------------------------------------------------------------------
    // Requests
    //----------------------------------------------------------------------

    /**
     * request Badge
     */
    public void requestBadge() {
        Debug.d("requestBadge");
        // Badges are requested only for a logged-in user who is not on a third-party platform.
        if (!instance.thirdPlatform && instance.getUserSession().getActiveUser() != null) {
            new BadgeRequest() {
                @Override
                protected void onBadgeFailed(int errorCode, String errorMessage) {
                }

                @Override
                protected void onBadgeSuccess(JSONObject jsonObject) {
                    try {
                        Debug.d("GetBadgeInformationV1Request", "data" + jsonObject.getString("data"));
                        // Adds user id and token to this request object after its response has
                        // arrived, using the session's current user.
                        if (GalvolinController.getInstance().getUserSession().getActiveUser() != null) {
                            this.addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                            this.addParam("token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
                        }

                        // The read-message cache is opened with the active context and queried by
                        // user id, giving the messages this user has already read.
                        ReadInformationCache cache = new ReadInformationCache(GalvolinController.getInstance().getActiveContext());
                        Map<String, Object> userSessionMap = cache.queryByUserId(GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Drops from the server list every message that has expired or that the
                        // user has already read, so the remaining length becomes the badge count.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJson = jsonArray.getJSONObject(i);
                            String msgToken = dataJson.getString("msg_id");
                            // each message is removed at most once
                            boolean removed = false;
                            // msg_expire_at is compared in seconds, hence currentTimeMillis
                            // divided by 1000.
                            if (dataJson.getLong("msg_expire_at") < (System.currentTimeMillis() / 1000L)) {
                                jsonArray.remove(i);
                                // Stepping i back makes the next iteration read the element that
                                // moved into the removed slot. For example, removing index 2 from
                                // five items makes the old index 3 the new index 2.
                                i = i - 1;
                                removed = true;
                            }
                            // Even after a message is dropped as expired, the loop still visits
                            // every cached entry so that it can purge expired ones.
                            for (Map.Entry<String, Object> entry : userSessionMap.entrySet()) {
                                if (entry.getValue() != null) {
                                    ReadInformation info = (ReadInformation) entry.getValue();
                                    // The cached expiry is a seconds timestamp stored as a string;
                                    // a non-numeric value throws, and the outer catch logs it and
                                    // abandons the badge update.
                                    if (Long.parseLong(info.getExpireAt()) < (System.currentTimeMillis() / 1000L)){
                                        cache.deleteExpired(info.getExpireAt());
                                    }
                                    // The removed flag stops a message that is both expired, or
                                    // matched by more than one cached entry, from being removed
                                    // twice, which would shift off an unrelated element.
                                    if (!removed && msgToken.equals(info.getMsgId())) {
                                        jsonArray.remove(i);
                                        i = i - 1;
                                        removed = true;
                                    }
                                }
                            }
                        }
                        // The filtered array and its length are stored before the toolbar is
                        // shown, so the toolbar reads the updated badge data.
                        GalvolinController.getInstance().setRequestBadgeInfo(jsonArray);
                        GalvolinController.getInstance().setUpdateBadgeViewCount(jsonArray.length());
                        GalvolinPlatform.getInstance().getToolbarManager().show();
                    } catch (Exception e) {
                        Debug.w(e);
                    }
                }
            }.connect();
            Debug.d("requestBadge-1");
        }
    }

    public void requestNotify(int eventType) {
        Debug.d("requestEvents", "type: " + eventType);
        NetworkRequest eventsRequest = new EventsRequest(eventType){

            @Override
            protected void onEventsReceived(JSONObject jsonObject) {
                try {
                    Debug.d("requestEvents, success: " + jsonObject.toString());
                    // NotifyActivity is launched only when the server returns at least one event;
                    // an empty data array does nothing.
                    if (jsonObject.getJSONArray("data").length() > 0) {
                        GalvolinController.this.requestNotifyActivity(jsonObject.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    Debug.w("requestEvents","Exception: ");
                    Debug.w(e);
                }
            }

            @Override
            protected void onEventsFailed(int errorCode, String message) {
                Debug.w("requestEvents, failed: " , errorCode + " " + message);
            }
        };
        try {
            // Exceptions thrown while starting the request are logged and not passed to the
            // caller.
            eventsRequest.connect();
        } catch (Exception e){
            Debug.w("requestEvents","Exception: ");
            Debug.w(e);
        }
    }

    public void requestNotifyActivity(final String object) {
        Intent intent;
        Debug.i("requestNotifyActivity");
        // The intent targets the last tracked activity, and the event array travels as a JSON
        // string in the "data" extra.
        intent = new Intent(
                instance.getContext(),
                NotifyActivity.class);
        intent.putExtra("data", object);
        instance.getContext().startActivity(intent);
    }
}
