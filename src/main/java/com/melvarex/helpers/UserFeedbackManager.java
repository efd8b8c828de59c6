/*
 * Works on three system-preference keys: a sent flag, a read count and a last-read timestamp. Only
 * the flag and the count are written here.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;

/**
 * Decides when the reader is asked for feedback, from the reading counters ReadIssueAction keeps in the
 * system preferences, and stores the reader's reply.
 */
public class UserFeedbackManager {

    private final SharedPreferences systemPrefs;

    public UserFeedbackManager(Context context) {
        // The application context is always used, so holding this manager does not keep an
        // activity alive.
        systemPrefs = context.getApplicationContext()
                .getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when the popup is enabled, the reader has not answered it yet, has read at least
     * READER_USAGE_COUNT_THRESHOLD issues, and the last read is at least READER_USAGE_MIN_TIME_INTERVAL ms
     * old (the reader came back to the app, not straight from a reading).
     */
    public boolean isUserFeedbackAvailable() {
        if (!AppParameters.FEEDBACK_POPUP_ENABLED
                || systemPrefs.getBoolean(GenericConst.USER_FEEDBACK_SENT_PREF_NAME, false)) {
            return false;
        }
        int readCount = systemPrefs.getInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 0);
        // With no read recorded, the timestamp is 0 and the interval test passes, so only the
        // count can hold the popup back.
        long lastReadTimestamp = systemPrefs.getLong(GenericConst.LAST_ISSUE_READ_TIMESTAMP_PREF_NAME, 0);
        // For example, with a threshold of 3 and an interval of 86400000 ms, three reads with the
        // last one 25 hours ago give true, and the last one 2 hours ago gives false.
        return readCount >= AppParameters.READER_USAGE_COUNT_THRESHOLD
                && System.currentTimeMillis() - lastReadTimestamp >= AppParameters.READER_USAGE_MIN_TIME_INTERVAL;
    }

    /** The reader rated the app or wrote to support: the popup is not offered again. */
    public void setUserFeedbackSent() {
        systemPrefs.edit().putBoolean(GenericConst.USER_FEEDBACK_SENT_PREF_NAME, true).apply();
    }

    /** The reader put the question off: it comes back after READER_USAGE_COUNT_THRESHOLD more reads. */
    public void postponeUserFeedback() {
        // Only the count is reset and the sent flag stays false, so the popup returns once the
        // count reaches the threshold again.
        systemPrefs.edit().putInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 0).apply();
    }
}
