/*
 * Builds the device and app facts sent with ad events as a JSON object, from one shared instance
 * made by the first getInstance call that has a non-null context.
 */
package com.synodex.sdk.a;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Plain facts of the device and the app, sent with every ad event.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        // Keeps the application context when there is one, so the shared instance does not hold on
        // to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Made from the first non-null context; null until then.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public JSONObject build() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("package", context.getPackageName());
        // When the package lookup fails, the object is still returned, only without appVersion.
        try {
            jo.put("appVersion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jo.put("model", Build.MODEL);
        jo.put("osVersion", Build.VERSION.RELEASE);
        jo.put("language", Locale.getDefault().getLanguage());
        return jo;
    }
}
