/*
 * Sends a report about an app problem to the configured monitoring URL through WebserviceProxy,
 * without waiting for a reply.
 */
package com.melvarex.actions;

import android.content.Context;

import com.melvarex.model.AppParameters;
import com.melvarex.utils.Utils;
import com.melvarex.utils.WebserviceProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports problems met by the app (e.g. a product with no price) to the monitoring service
 * {@link AppParameters#MONITORING_URL}. The reply is not read.
 */
public class MonitoringManager {

    public enum MonitoringActionType {
        BILLING_ERROR
    }

    private MonitoringManager() {
    }

    public static void sendMonitoringMessage(Context context, MonitoringActionType actionType, String message) {
        // Nothing is sent while no monitoring URL is configured.
        if (Utils.isEmptyString(AppParameters.MONITORING_URL)) return;
        Map<String, String> params = new HashMap<>();
        // The enum constant's name is sent, e.g. "BILLING_ERROR".
        params.put("actionType", actionType.name());
        // A null message is sent as an empty string, so the parameter map never holds null.
        params.put("message", message == null ? "" : message);
        new WebserviceProxy.WebserviceProxyBuilder(context, AppParameters.MONITORING_URL)
                .withParameters(params)
                .build()
                .callWebservice();
    }
}
