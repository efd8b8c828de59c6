/*
 * Reads and writes the push setting and, when push is turned on, starts device registration and
 * tells listeners. isPushEnabled only reads the stored flag. setPushEnabled writes that flag,
 * updates the static AppParameters flag at once, and on enabling chains the token request to the
 * server registration before posting the event.
 */
package com.melvarex.helpers;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.melvarex.events.PushActivationEvent;
import com.melvarex.model.AppParameters;
import com.melvarex.stubs.push.PushServiceStandIn;
import com.groupemarieclaire.cuisinevinfrance.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The push notification setting: stored in the default preferences (key push_enabled_key_name,
 * off until turned on) and mirrored in AppParameters.PUSH_DISABLED.
 */
public final class PushActivationManager {

    private PushActivationManager() {
    }

    /**
     * The default is false, so a device that has never stored a choice reports push as off.
     */
    public static boolean isPushEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.push_enabled_key_name), false);
    }

    /**
     * Turns push on: PUSH_DISABLED becomes false, the device token is registered with the server
     * and PushActivationEvent is posted. Turning it off only stores the choice.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        // The application context is used for the preferences and for the token callback, so the
        // callback handed to PushServiceStandIn holds no reference to the caller's screen.
        Context appContext = context.getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putBoolean(appContext.getString(R.string.push_enabled_key_name), enabled)
                .apply();
        // apply() writes to disk asynchronously, but the static flag is set right away, so other
        // code sees the new state immediately.
        AppParameters.PUSH_DISABLED = !enabled;
        if (enabled) {
            PushServiceStandIn.requestDeviceToken(appContext,
                    deviceToken -> new DataWebServicesHelper(appContext).sendRegistrationToServer(deviceToken));
            EventBus.getDefault().post(new PushActivationEvent());
        }
    }
}
