/*
 * Handles the Play Store install-referrer broadcast. The referrer extra is URL-decoded and
 * reported as an install_referrer statistics event. If reporting throws, the value is saved to
 * shared preferences instead. The intent is then passed to the Adjust SDK's ReferrerReceiver
 * through reflection, so a missing SDK class is only logged. Broadcasts with any other action are
 * only logged.
 */
package com.galvolin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GalvolinReferrerReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context,Intent intent) {
		Debug.i("GalvolinReferrerReceiver","Receive Intent : " + intent.getAction());
		
		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
			String referrer = intent.getStringExtra("referrer");
			if(referrer != null){
				referrer = URLDecoder.decode(referrer);
			}
			
			// From here on, both the preferences fallback and the forwarded onReceive call use the
			// application context when one is available.
			if(context.getApplicationContext() != null){
				context = context.getApplicationContext();
			}
			
			if(referrer == null || referrer.length() == 0){
				Debug.i("GalvolinReferrerReceiver","Have No Referrer.");
			}else{
				Debug.i("GalvolinReferrerReceiver","Referrer:" + referrer);
			}
			
			try{ 
				Map<String,String> tempReferrer = new HashMap();
				// A null or empty referrer is still reported, because the check above only changes
				// what is logged.
				tempReferrer.put("referrer", referrer);
				GalvolinController.getInstance().getStatisticManager().user_defined("install_referrer", tempReferrer, false);
			}catch(Exception e){
				Debug.w("GalvolinReferrerReceiver","Send Referrer throw Exceptions.Try save it.");
				Debug.w(e);
				// The value is stored under key Referrer in the GavegameReferrer preferences file,
				// and commit writes it synchronously before onReceive returns.
				SharedPreferences.Editor editor = context.getSharedPreferences("GavegameReferrer", Context.MODE_PRIVATE).edit();
				editor.putString("Referrer", referrer);
				editor.commit();
			}
			
			// Forward to adjust
			try {
				// Create ReferrerReceiver class using reflection.
				Class<?> referrerReceiverClass = Class.forName("com.adjust.sdk.ReferrerReceiver");
				Object referrerReceiverObject = referrerReceiverClass.newInstance();
				Method onReceiveMethod = referrerReceiverClass.getDeclaredMethod("onReceive", Context.class, Intent.class);
				// The Adjust receiver gets the same intent and the application context; any
				// reflection failure, including the class not being present, falls to the catch
				// below.
				onReceiveMethod.invoke(referrerReceiverObject, context, intent);
			} catch (Exception e) {
				Debug.w("Error when calling adjust's ReferrerReceiver");
				Debug.w(e);
            }
		}
	}

}
