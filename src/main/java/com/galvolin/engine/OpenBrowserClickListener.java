/*
 * Download button of the new-version dialog. It turns the stored download URL into an ACTION_VIEW
 * intent and starts it from the controller's context. When no installed app can open the URL, it
 * shows a toast instead.
 */
package com.galvolin.engine;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

class OpenBrowserClickListener implements DialogInterface.OnClickListener{
    final NewVersionDialogTask task;
    final String url;

    OpenBrowserClickListener(NewVersionDialogTask task,String url){
        this.task=task;
        this.url=url;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            // A null result from resolveActivity means no installed activity handles the URL. The
            // toast is shown instead of letting startActivity throw ActivityNotFoundException.
            if (intent.resolveActivity(GalvolinController.getInstance().getContext().getPackageManager()) != null) {
                ComponentName componentName = intent.resolveActivity(GalvolinController.getInstance().getContext().getPackageManager());
                Debug.d("onConfigurationChanged: " + componentName);
                Debug.d("onConfigurationChanged: " + componentName.getClassName());
                Debug.d("onConfigurationChanged: " + componentName.getPackageName());
                GalvolinController.getInstance().getContext().startActivity(intent);
            } else {
                Toast.makeText(GalvolinController.getInstance().getContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
            }
        }catch(ActivityNotFoundException e){
            Debug.w(e);
        }
    }
}
