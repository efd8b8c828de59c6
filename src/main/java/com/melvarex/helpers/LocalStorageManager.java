/*
 * Keeps an in-memory list of stored issues, read once from the encrypted file when the manager is
 * built and written back whole as a JSON array after each addition. An issue counts as on the
 * device only when it is in the list and its folder under the app's files directory exists.
 * Entries are matched by contentId, not Issue.equals. The list methods share the manager's lock,
 * while the folder helpers only touch the file system.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.melvarex.model.Issue;
import com.melvarex.utils.GenericFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The issues downloaded on the device: each has a folder under files/issues/, and their list is kept
 * (encrypted) in private storage so it persists across starts.
 */
public class LocalStorageManager {

    private static final String ISSUES_FOLDER = "issues";
    private static final String ON_STORAGE_ISSUES_FILE_NAME = "issues_on_storage";

    private static LocalStorageManager localStorageManager;

    private final Context context;
    private final List<Issue> onStorageIssues = new ArrayList<>();

    private LocalStorageManager(Context context) {
        this.context = context;
        String storedIssues = GenericFileUtils.readEncryptedDataFromPrivateStorage(context, ON_STORAGE_ISSUES_FILE_NAME);
        // With nothing saved the list starts empty and nothing is parsed.
        if (storedIssues.isEmpty()) return;
        try {
            JSONArray issues = new JSONArray(storedIssues);
            for (int i = 0; i < issues.length(); i++) {
                Issue issue = new Issue();
                issue.fillObjectFromJSON(issues.getJSONObject(i));
                onStorageIssues.add(issue);
            }
        } catch (JSONException e) {
            AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
        }
    }

    /**
     * The manager of the running application (a new application instance gets its own).
     */
    public static synchronized LocalStorageManager getLocalStorageManagerSharedInstance() {
        GenericMagDataHolder application = GenericMagDataHolder.getSharedInstance();
        // A manager built for an earlier application instance is replaced, which reads the list
        // from storage again.
        if (localStorageManager == null || localStorageManager.context != application) {
            localStorageManager = new LocalStorageManager(application);
        }
        return localStorageManager;
    }

    /**
     * A new list holding the stored Issue instances themselves (changes to them are kept by the next save).
     */
    public synchronized List<Issue> getOnStorageIssuesList() {
        return new ArrayList<>(onStorageIssues);
    }

    public synchronized boolean isIssueOnStorage(Issue issue) {
        // Both checks are needed: a listed issue whose folder was removed does not count as
        // stored.
        return indexOf(issue) >= 0 && issueFolder(issue).isDirectory();
    }

    /** The folder of the issue's files (files/issues/contentId), created if needed. */
    public File getIssueFolder(Issue issue) {
        File folder = issueFolder(issue);
        // Throws rather than returning a folder that cannot hold files; DownloadManager calls this
        // when a download starts and when files are deleted.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("cannot create " + folder);
        }
        return folder;
    }

    /** Adds the issue, or replaces the stored issue of the same contentId with it. */
    public synchronized void addIssueToStorage(Issue issue) {
        int index = indexOf(issue);
        if (index >= 0) {
            // Replacing keeps the issue's place in the list.
            onStorageIssues.set(index, issue);
        } else {
            onStorageIssues.add(issue);
        }
        saveOnStorageIssues();
    }

    /** Writes the list of stored issues (with their current data) to private storage. */
    synchronized void saveOnStorageIssues() {
        JSONArray issues = new JSONArray();
        for (Issue issue : onStorageIssues) {
            issues.put(issue.parseToJSON());
        }
        // The write runs in the background; the in-memory list is already current, so reads do not
        // wait for it.
        GenericFileUtils.saveEncryptedDataInPrivateStorageAsynchronously(context, ON_STORAGE_ISSUES_FILE_NAME,
                                                                         issues.toString(), null);
    }

    private int indexOf(Issue issue) {
        for (int i = 0; i < onStorageIssues.size(); i++) {
            // TextUtils.equals also matches two null contentIds with each other.
            if (TextUtils.equals(onStorageIssues.get(i).contentId, issue.contentId)) return i;
        }
        return -1;
    }

    private File issueFolder(Issue issue) {
        return new File(new File(context.getFilesDir(), ISSUES_FOLDER), issue.contentId);
    }
}
