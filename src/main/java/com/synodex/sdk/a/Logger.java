package com.synodex.sdk.a;

import android.util.Log;

import com.synodex.sdk.a.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * d2 always writes to logcat, d only while debug is on. While debug is on, every line is also kept
 * until the debug log file job takes it.
 */
public class Logger {
    private static volatile boolean debug = false;
    private static final List<String> kept = new ArrayList<>();

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void d(Object tag, String msg) {
        if (debug) {
            d2(tag, msg);
        }
    }

    public static void d2(Object tag, String msg) {
        String name = tag == null ? "" : tag.getClass().getSimpleName();
        name = name.isEmpty() ? "AdsUtils" : name;
        Log.d(name, msg);
        if (debug) {
            synchronized (kept) {
                kept.add(Utils.getDateTimeStr("HH:mm:ss.SSS") + " " + name + " " + msg);
            }
        }
    }

    /**
     * Returns the lines kept since the last call and forgets them.
     */
    public static List<String> takeLines() {
        synchronized (kept) {
            List<String> lines = new ArrayList<>(kept);
            kept.clear();
            return lines;
        }
    }
}
