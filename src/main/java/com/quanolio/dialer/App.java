/*
 * Keeps a static map from whitespace-stripped, normalized references to VehicleInfo records for
 * register, contains and lookup, and installs logging and crash handling at application start.
 */
package com.quanolio.dialer;

import android.app.Application;

import logging.AppLog;
import app.dialer.CrashHandler;
import app.dialer.ContactTextUtils;
import app.vehicle.VehicleInfo;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Keyed by the normalized reference with all whitespace removed.
     */
    private static final Map cache = new HashMap();

    /**
     * The key is built in the same two steps that contains and lookup use, so references that
     * differ only in spacing still match; a repeated key replaces the older record.
     */
    public static void register(VehicleInfo info) {
        String number = ContactTextUtils.normalize(info.getReference().replaceAll("\\s", ""));
        cache.put(number, info);
    }

    public static boolean contains(String number) {
        number = ContactTextUtils.normalize(number.replaceAll("\\s", ""));
        return cache.containsKey(number);
    }

    /**
     * Returns null for a null number or for a key that was never registered.
     */
    public static VehicleInfo lookup(String number) {
        if (number == null) return null;
        number = ContactTextUtils.normalize(number.replaceAll("\\s", ""));
        return (VehicleInfo)cache.get(number);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.setHandler(new AppLog.DefaultHandler());
        new CrashHandler(this);
    }

    public static void clear() {
        cache.clear();
    }
}
