/*
 * Parses the bundled XML asset once in initFromXML and exposes it through getters. A single
 * pull-parser pass sorts each start tag by element name into the settings, extra and permission
 * maps or the tracker and platform lists. Unknown tags are skipped. On success it also sets two
 * static PlatformConfig flags; any read or parse error instead aborts with IllegalStateException.
 */
package com.galvolin.engine;

import android.content.Context;
import android.util.Xml;

import com.galvolin.engine.thirdplatform.ThirdPlatformConfig;
import com.galvolin.engine.track.TrackerConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.settings.PlatformConfig;

/**
 * The run settings of the SDK, read from the asset galvolin_config.xml that ships with the app:
 * {@code <setting name value/>} entries, {@code <extra>} attributes, {@code <permission>} texts, and
 * {@code <tracker>}/{@code <platform>} entries with {@code <param>} children.
 */
public class GalvolinRunConfig {

    /**
     * Opened from the app's assets, not from storage.
     */
    public static final String CONFIG_FILE = "galvolin_config.xml";

    private final Context context;
    /**
     * Filled from setting tags; a repeated name keeps the last value.
     */
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> extraAttributeMap = new HashMap<>();
    /**
     * A LinkedHashMap, so the permissions keep the order of the document.
     */
    private final Map<String, String> extraPermissionMap = new LinkedHashMap<>();
    private final List<TrackerConfig> trackerList = new ArrayList<>();
    private final List<ThirdPlatformConfig> thirdPlatformList = new ArrayList<>();

    private GalvolinRunConfig(Context context) {
        this.context = context;
    }

    public static GalvolinRunConfig initFromXML(Context context) {
        GalvolinRunConfig config = new GalvolinRunConfig(context);
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Holds the param map created for the latest tracker or platform element. Every param
            // must come after one of them; otherwise this is still null and the read fails.
            Map<String, String> params = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Both attributes are read for every tag and are null when absent, so an entry can
                // map a name to null.
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "setting": config.settings.put(name, value); break;
                    case "extra": config.extraAttributeMap.put(name, value); break;
                    case "permission": config.extraPermissionMap.put(name, value); break;
                    case "tracker":
                        params = new HashMap<>();
                        config.trackerList.add(new TrackerConfig(name, params));
                        break;
                    case "platform":
                        params = new HashMap<>();
                        config.thirdPlatformList.add(new ThirdPlatformConfig(name, params));
                        break;
                    // Adds to the map created for the most recent tracker or platform element. For
                    // example, in tracker A, param x, platform B, param y, x lands in A's map and
                    // y in B's.
                    case "param": params.put(name, value); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            // Covers a missing asset, bad XML and the null param map alike.
            throw new IllegalStateException("Cannot read " + CONFIG_FILE, e);
        }
        // Set only after a full successful parse.
        PlatformConfig.testingEnabled = config.flag("testing");
        PlatformConfig.serviceEnabled = config.flag("service");
        return config;
    }

    private boolean flag(String name) {
        // Only the exact, case-sensitive text "true" counts; "TRUE", "1" or an absent setting all
        // give false.
        return "true".equals(settings.get(name));
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return settings.get("appId");
    }

    public String getAppKey() {
        return settings.get("appKey");
    }

    public String getChannelId() {
        return settings.get("channelId");
    }

    public String getAdsChannelId() {
        return settings.get("adsChannelId");
    }

    public String getPlatformId() {
        return settings.get("platformId");
    }

    /**
     * An ActivityInfo screen orientation: "portrait" gives 1, anything else landscape (0).
     */
    public int getScreenOrientation() {
        // Only the exact text "portrait" gives 1; a missing value gives landscape.
        return "portrait".equals(settings.get("screenOrientation")) ? 1 : 0;
    }

    /**
     * "zh_CN" style; null (the device locale) when not set.
     */
    public Locale getLocale() {
        String locale = settings.get("locale");
        if (locale == null || locale.isEmpty()) {
            return null;
        }
        // "zh_CN" splits into Locale("zh", "CN") and "en" into Locale("en"). "a_b_c" uses only the
        // first two parts.
        String[] parts = locale.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public boolean isDebug() {
        return flag("debug");
    }

    public String getHostAddress() {
        return settings.get("hostAddress");
    }

    public String getHostPrefix() {
        return settings.get("hostPrefix");
    }

    public String getEventAddress() {
        return settings.get("eventAddress");
    }

    public boolean enableCheckVersion() {
        return flag("checkVersion");
    }

    public String getExtraAttribute(String name) {
        return extraAttributeMap.get(name);
    }

    public Map<String, String> getExtraAttributeMap() {
        // Returns the live map, so changes a caller makes show up in later reads.
        return extraAttributeMap;
    }

    public Map<String, String> getExtraPermissionMap() {
        return extraPermissionMap;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return thirdPlatformList;
    }
}
