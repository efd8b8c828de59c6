/*
 * Stand-in for the push notification service (not rebuilt here). It only gives this install a
 * device token, as the real service's token request would: a random id made once, kept in the
 * app's preferences and handed back on the main thread. It receives and shows no notification.
 */
package com.melvarex.stubs.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushServiceStandIn {

    public interface DeviceTokenCallback {
        void onDeviceToken(String deviceToken);
    }

    private static final String PREFS_NAME = "push_service_stand_in";
    private static final String TOKEN_KEY = "device_token";

    private PushServiceStandIn() {
    }

    /**
     * Gives the device token to the callback, later on the main thread.
     */
    public static void requestDeviceToken(Context context, DeviceTokenCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            prefs.edit().putString(TOKEN_KEY, token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onDeviceToken(deviceToken));
    }
}
