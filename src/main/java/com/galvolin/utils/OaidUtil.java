/*
 * Obtains the device advertising identifier (OAID) through a native SDK reached by reflection, and
 * hands it to a caller's callback through a lazily created singleton. init checks the PackConfig
 * switch and loads the native library. It then initializes a certificate, read from an asset named
 * after the package, until that succeeds once, builds a listener and starts the SDK. The listener
 * stores the identifier in the public oaid field, passes it to the callback, logs it and
 * dispatches an init event. The SDK's start code is then logged, and for the listed failure codes
 * the listener is fired directly so the callback still runs.
 */
package com.galvolin.utils;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.OAIDInitEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class OaidUtil implements com.galvolin.utils.NotProguard {

    private final static String TAG = "OAIDUtil";

    /**
     * Created once by getInstance; every later call returns the same object.
     */
    private static OaidUtil instance;

    /**
     * Replaced on each init call; handleSdkInitResult fires it for failure codes.
     */
    private IIdentifierListener identifierListener;

    /**
     * Becomes true only after a successful certificate init, after which later init calls skip
     * that step; after a failure it stays false, so the next init retries.
     */
    private boolean isCertInit = false;

    private OaidCallback oaidUpdater;

    /**
     * Empty until onSupport first runs, then overwritten on each call.
     */
    public String oaid = "";

    /**
     * Passed as the first boolean of the SDK start call.
     */
    public boolean isSDKLogOn = true;

    private OaidUtil()
    {

    }


    /**
     * The outer check skips the lock once an instance exists; the inner one stops two threads that
     * both passed the first check from each creating an instance.
     */
    public static OaidUtil getInstance() {
        if (instance == null) {
            synchronized (OaidUtil.class) {
                if (instance == null) {
                    instance = new OaidUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the SDK's InitSdk result code to a log line. For the failure codes it calls the
     * listener itself, with a fresh IdSupplierImpl, so the caller's callback still fires.
     * identifierListener must therefore already be set.
     */
    private void handleSdkInitResult(int code)
    {

        IdSupplier idSupplier = new IdSupplierImpl();
        String messageText;

        switch (code)
        {
            // Only these two codes are logged at info level and leave the listener untouched.
            case 1008614:
                messageText = "result delay (async)";
                Debug.i(TAG, messageText);
                break;
            case 1008610:
                messageText = "result ok (sync)";
                Debug.i(TAG, messageText);
                break; // 不需要回调 onSupport
            case 1008611:
                messageText = "manufacturer not supported";
                Debug.w(TAG, messageText);
                identifierListener.onSupport(idSupplier);
                break;
            case 1008612:
                messageText = "device not supported";
                Debug.w(TAG, messageText);
                identifierListener.onSupport(idSupplier);
                break;
            case 1008613:
                messageText = "failed to load config file";
                Debug.w(TAG, messageText);
                identifierListener.onSupport(idSupplier);
                break;
            case 1008616:
                messageText = "cert not init or check not pass";
                Debug.w(TAG, messageText);
                identifierListener.onSupport(idSupplier);
                break;
            case 1008615:
                messageText = "sdk call error";
                Debug.w(TAG, messageText);
                identifierListener.onSupport(idSupplier);
                break;
            // Any other code logs only and never fires the listener. For example, a reflection
            // failure returns -1 and lands here, so the callback gets no call.
            default:
                messageText = "unknown code: " + code;
                Debug.w(TAG, "getOAID: " + messageText);
        }

    }


    /**
     * Looks up InitCert(Context, String) by name, passes it the PEM text read from assets, and
     * returns its result, or false when anything is thrown. A missing asset still reaches
     * InitCert, as the empty text that loadPemFromAssetFile returns.
     */
    private boolean initCertByReflection(Context context, String certName) {
        try {
            Class<?> mdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initCert = mdidSdkHelper.getDeclaredMethod("InitCert", Context.class, String.class);

            String certContent = loadPemFromAssetFile(context, certName);
            // The cast unboxes the returned Boolean; a null return would throw
            // NullPointerException, which is caught below and yields false.
            return (boolean) initCert.invoke(mdidSdkHelper, context, certContent);

        } catch (Error | Exception e) {

            String logText;
            if (e instanceof Error) {
                logText = "initCertByReflection Error: " + e.getMessage();
                Debug.e(TAG,logText);
                e.printStackTrace();
            } else {
                logText = "initCertByReflection failed: " + e.getMessage();
                Debug.e(TAG,logText);
            }
            return false;
        }
    }


    private int initSdkByReflection(Context context, boolean isLogOn, IIdentifierListener listener) {
        try {
            Class<?> mdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initSdk = mdidSdkHelper.getDeclaredMethod("InitSdk",
                    Context.class, boolean.class, boolean.class, boolean.class, boolean.class, IIdentifierListener.class);

            // Only the first flag varies; the other three are fixed as true, false, false.
            return (int) initSdk.invoke(mdidSdkHelper, context, isLogOn, true, false, false, listener);

        } catch (Error | Exception e) {
            if (e instanceof Error) {
                Debug.e(TAG,"initSdkByReflection Error: " + e.getMessage());
                e.printStackTrace();
            } else {
                Debug.w(TAG,"initSdkByReflection Exception: " + e.getMessage());
            }
            // -1 is not one of the codes handleSdkInitResult names, so it takes the default
            // branch.
            return -1;
        }
    }

    /**
     * readLine strips line endings, and each line gets '\n' added back, so "A\r\nB" becomes
     * "A\nB\n". Bytes are decoded with the platform default charset, and on IOException the result
     * is "".
     */
    public static String loadPemFromAssetFile(Context context, String assetsName) {
        try (InputStream is = context.getAssets().open(assetsName);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Debug.w(TAG,"loadPemFromAssetFile failed");
        }
        return "";
    }


    /**
     * Runs only when PackConfig.oaidConfig is 1, so PackConfig.init must have run first; with its
     * default of 0 this returns at once.
     */
    public void init(Context context,OaidCallback callback) {
        Debug.i(TAG,"OAID init");
        if (PackConfig.oaidConfig != 1) {
            return;
        }
        try {
            // On failure it returns before any certificate or listener work, so the callback never
            // fires.
            System.loadLibrary("msaoaidsec");
        } catch (UnsatisfiedLinkError e) {
            Debug.w(TAG,"Failed to load library: " + e.getMessage());
            return;
        }

            int code = 0;
            oaidUpdater = callback;
            if (!isCertInit) {
                // For package "a.b.c" the asset is "a.b.c.cert.pem".
                String oaid_cert_name = context.getPackageName() + ".cert.pem";
                Debug.d(TAG,"cert name :" + oaid_cert_name);
                isCertInit = initCertByReflection(context,oaid_cert_name);
                if (!isCertInit) {
                    Debug.w(TAG, "getDeviceIds: cert init failed");
                    // Returning here leaves the callback uncalled and dispatches no event.
                    return;
                }
            }

            if (isCertInit) {



                // The listener captures this call's callback parameter.
                identifierListener = new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier supplier) {
                        // A null supplier ends the call with no callback and no event.
                        if (supplier == null) {
                            Debug.w(TAG,"onSupport: supplier is null");
                            return;
                        }

                        // Get whether device support Chinese manufacturers advertising ID
                        boolean isSupport  = supplier.isSupported();

                        // Get whether it is limited to tracking
                        boolean isLAT = supplier.isLimited();

                        // Get Chinese manufacturers advertising ID
                        oaid = supplier.getOAID();

                        callback.onOaidReceived(oaid);

                        StringBuilder sb = new StringBuilder();
                        sb.append("support: ").append(isSupport ? "true" : "false").append("\n");
                        sb.append("limit: ").append(isLAT ? "true" : "false").append("\n");
                        sb.append("OAID: ").append(oaid).append("\n");
                        Debug.d(TAG,"onSupport: ids: \n" + sb.toString());

                        // The event always carries true, even when this runs for a failure code
                        // from handleSdkInitResult.
                        GalvolinController.getInstance().getEventManager().dispatchEvent(new OAIDInitEvent(true));
                    }
                };

                code = initSdkByReflection(context,isSDKLogOn,identifierListener);
            }

            // Runs synchronously after the start call; for failure codes it fires the listener
            // before init returns.
            handleSdkInitResult(code);
    }

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

}
