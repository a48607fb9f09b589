/*
 * Declares a sharing contract in which callers can list enabled platform names, check one by name,
 * and hand an Activity, a platform name, a ShareRequest and a ShareHandler to requestShare.
 * ShareRequest is a mutable builder: each setter stores its argument and returns the same
 * instance, so calls can be chained, and each getter returns the last value set, or null (zero for
 * shareMode) if it was never set. Caller-defined string pairs go into a per-request map instead of
 * new fields.
 */
package com.galvolin.manager;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galvolin.event.handler.ShareHandler;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ShareManager extends NotProguard {


    List<String> getEnabledPlatformNames();

    boolean isPlatformEnabled(String platformName);

    void requestShare(Activity activity, String platformName, ShareRequest request, ShareHandler handler);

    public static class ShareRequest implements NotProguard {
        /**
         * Values for shareMode; because the field is an int that starts at 0, a request that never
         * calls setShareMode is already in NORMAL mode.
         */
        public static final int NORMAL=0;

        public static final int INVITE_FRIEND=1;

        /**
         * 分享模式
         */
        private int shareMode;
        /**
         * 跳转链接
         */
        private String targetLink;
        /**
         * 可以由调用者进行扩展
         */
        private Map<String,String> extraParams = new HashMap<>();

        /**
         * 图片url
         */
        private String pictureLink;

        /**
         * 分享内容
         */
        private String message;
        /**
         * 应用名
         */
        private String appName;

        /**
         * 分享标题
         */
        private String caption;
        /**
         * 分享描述
         */
        private String description;
        /**
         * 分享图片
         */
        private Bitmap pictureSource;

        /**
         * 回调数据
         */
        private String data;

        public String getAppName() {
            return appName;
        }

        public String getCaption() {
            return caption;
        }

        public String getData() {
            return data;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns null both for a key that was never set and for a key explicitly set to a null
         * value, since HashMap accepts null values.
         */
        public String getExtraParam(String key) {
            return extraParams.get(key);
        }

        public String getMessage() {
            return message;
        }

        public String getPictureLink() {
            return pictureLink;
        }

        public Bitmap getPictureSource() {
            return pictureSource;
        }

        /**
         * Any int can be stored here; setShareMode does not check it against NORMAL or
         * INVITE_FRIEND.
         */
        public int getShareMode() {
            return shareMode;
        }

        public String getTargetLink() {
            return targetLink;
        }

        public ShareRequest setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public ShareRequest setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public ShareRequest setData(String data) {
            this.data = data;
            return this;
        }

        public ShareRequest setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Adds one pair per call despite the plural name; setting the same key again replaces the
         * earlier value instead of adding a second entry.
         */
        public ShareRequest setExtraParams(String param, String value) {
            extraParams.put(param,value);
            return this;
        }

        public ShareRequest setMessage(String message) {
            this.message = message;
            return this;
        }

        public ShareRequest setPictureLink(String pictureLink) {
            this.pictureLink = pictureLink;
            return this;

        }

        /**
         * Stores the Bitmap reference as given, so later changes to that Bitmap are seen through
         * getPictureSource.
         */
        public ShareRequest setPictureSource(Bitmap pictureSource) {
            this.pictureSource = pictureSource;
            return this;
        }

        public ShareRequest setShareMode(int shareMode) {
            this.shareMode = shareMode;
            return this;
        }

        public ShareRequest setTargetLink(String targetLink) {
            this.targetLink = targetLink;
            return this;
        }

        /**
         * The single static field is shared process-wide, starts as null, and can be read or
         * replaced by any code, so it holds one request at a time.
         */
        public static class ShareRequestHolder {
            public static ShareRequest instance;
        }


    }


}
