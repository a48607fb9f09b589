/*
 * Base for the app's requests. The constructor seeds params with the device's system info, the
 * app, channel and platform ids and a timestamp, and subclass constructors add their own params
 * after it. When the request starts, all params are encrypted by NetworkUtil into one string sent
 * under signatureKey. When it finishes, the progress dialog is closed if showProgressDialog is
 * set.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.VerifyUtil;

public class GalvolinRequest extends NetworkRequest {

    protected boolean showProgressDialog = true;
    protected String loadingText;

    /**
     * @description 打包后的参数在请求中的键名
     */
    protected String signatureKey = "a";

    public GalvolinRequest() {
        params.putAll(GalvolinController.getInstance().getSystemInfo().getTotalSystemInfo());
        addParam("app_id", GalvolinController.getInstance().getAppId());
        addParam("channel_id", GalvolinController.getInstance().getChannelId());
        addParam("platform_id", GalvolinController.getInstance().getPlatformId());
        // Skipped when the ads channel id is null or empty.
        if (GalvolinController.getInstance().getAdsChannelId() != null && !GalvolinController.getInstance().getAdsChannelId().isEmpty()) {
            addParam("ads_channel_id", GalvolinController.getInstance().getAdsChannelId());
        }
        // Seconds since the epoch, from integer division of milliseconds: 12345678 ms becomes
        // "12345".
        addParam("timestamp", (System.currentTimeMillis() / 1000L) + "");
    }

    protected boolean isValidParamName(String paramName) {
        return VerifyUtil.validateUsername(paramName) == null;
    }

    protected boolean isValidParamValue(String paramValue) {
        return VerifyUtil.validateMobileNumber(paramValue) == null;
    }

    @Override
    protected void markStarted() {
        super.markStarted();
        String signature = NetworkUtil.encryptParams(params);
        // Clearing before the put leaves exactly one entry: signatureKey mapped to the packed
        // string.
        params.clear();
        params.put(signatureKey, signature);
    }

    @Override
    protected void markFinished() {
        super.markFinished();

        if (showProgressDialog)
            GalvolinController.getInstance().closeProgressDialog();
    }

    public void enableProgressDialog(boolean show) {
        showProgressDialog = show;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public NetworkRequest setLoadingString(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public String getLoadingString() {
        return loadingText;
    }
}
