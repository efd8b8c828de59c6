/*
 * Starts ReflowActivity for an issue already stored on the device. It refuses a null, nil or
 * missing issue, and otherwise counts the read in the system preferences before starting the
 * reader.
 */
package com.melvarex.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.melvarex.reader.reflow.ReflowActivity;

/**
 * Opens a downloaded issue in the reader. It never grants access: an issue that is not on the
 * device is refused, whoever asks (the bookmarks screen calls it without any check). Each read is
 * counted for the feedback popup.
 */
public class ReadIssueAction {

    private static final String TAG = "ReadIssueAction";

    private final Context context;

    public ReadIssueAction(Context context) {
        this.context = context;
    }

    /**
     * An empty bundle leaves every reader parameter at its default.
     */
    public void execute(Issue issue) {
        execute(issue, new Bundle());
    }

    /**
     * @param params Reader parameters, e.g. {@link GenericConst#START_PAGE} (0-based).
     */
    public void execute(Issue issue, Bundle params) {
        if (issue == null || issue.isNil()
                || !LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue)) {
            Log.w(TAG, "Issue not on storage, not opened: " + (issue == null ? null : issue.contentId));
            return;
        }
        // Counted only after the check passes, so refused opens never raise the count.
        countRead();

        Intent intent = new Intent(context, ReflowActivity.class);
        // Caller parameters go in first. The content id is put after them, so a same-named key in
        // params cannot override it.
        if (params != null) intent.putExtras(params);
        intent.putExtra(ReflowActivity.EXTRA_CONTENT_ID, issue.contentId);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void countRead() {
        // Read, increment and write: a count of 4 becomes 5, and the time of this read in epoch
        // milliseconds is stored with it. apply updates the in-memory values at once and writes to
        // disk in the background.
        SharedPreferences prefs = context.getSharedPreferences(GenericConst.SYSTEM_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, prefs.getInt(GenericConst.ISSUE_READ_COUNT_PREF_NAME, 0) + 1)
                .putLong(GenericConst.LAST_ISSUE_READ_TIMESTAMP_PREF_NAME, System.currentTimeMillis())
                .apply();
    }
}
