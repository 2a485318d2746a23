package com.appsflyer;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib. Nothing is sent anywhere: logged events are
 * kept in a list a test reads with getLoggedEvents(), and the conversion listener given to init
 * is kept (getConversionListener()) so a test can deliver a conversion to it.
 */
public class AppsFlyerLib {

    /** One logged event: its name and values (an empty map when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + values;
        }
    }

    private static AppsFlyerLib instance = new AppsFlyerLib();

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private boolean debugLog;
    private boolean collectAndroidId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Test hook: replaces the instance with a fresh one (no events, no listener, not started). */
    public static void reset() {
        instance = new AppsFlyerLib();
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        loggedEvents.add(new LoggedEvent(eventName, values));
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }
}
