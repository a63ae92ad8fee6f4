/*
 * Stand-in for ThinkingData's analytics SDK, which no registry serves. It holds what the SDK gives it
 * (app id, server, flags, events) so that a caller can read it back; it sends nothing anywhere.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TDAnalytics {
    public static String appId;
    public static String serverUrl;
    public static boolean logEnabled;
    public static int autoTrackTypes;
    public static int thirdPartySharingTypes;
    /** Each tracked event: its name, then its properties (null when none). */
    public static final List<Object[]> events = new ArrayList<>();
    private static String distinctId;

    public static void init(Context context, String appId, String serverUrl) {
        TDAnalytics.appId = appId;
        TDAnalytics.serverUrl = serverUrl;
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
        }
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void enableAutoTrack(int types) {
        autoTrackTypes = types;
    }

    public static void enableThirdPartySharing(int types) {
        thirdPartySharingTypes = types;
    }

    public static String getDistinctId() {
        return distinctId;
    }

    public static void track(String eventName, JSONObject properties) {
        events.add(new Object[]{eventName, properties});
    }
}
