/*
 * Keeps one current issue and a queue of waiting ones, both guarded by the manager's own lock, and
 * runs each issue's fetching as a DownloadTask on a single background thread. downloadIssue,
 * continueDownloadForIssue and startNextDownload all go through startDownload, which makes a new
 * task current. The task polls its stop and cancel flags between buffers and between files. A stop
 * clears only currentTask; any other ending goes through finish, which clears both current fields,
 * posts the final event and starts the next queued issue. currentProgress is written by the task
 * and read from other threads, hence volatile.
 */
package com.melvarex.helpers;

import android.net.Uri;
import android.util.Log;

import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.events.IssueDownloadEvent.DownloadState;
import com.melvarex.model.Issue;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads issues one at a time: the first one asked becomes the current download, the others
 * wait in a queue. The current download can be stopped (it stays current and can be continued),
 * and any download, current or queued, can be cancelled. The files of an issue
 * ({@link Issue#getFilesToDownload()}) are fetched into its local folder; once all are there the
 * issue is added to the storage. Every change is posted as an {@link IssueDownloadEvent}.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String PART_SUFFIX = ".part";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Created lazily by getDownloadManager and kept for the life of the process.
     */
    private static DownloadManager downloadManager;

    /**
     * One thread, so a task submitted to continue a stopped download waits until the old task has
     * fully returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Issues waiting behind the current one, started first in, first out by startNextDownload;
     * contains and remove rely on Issue.equals.
     */
    private final LinkedList<Issue> downloadQueue = new LinkedList<>();
    /** The issue being downloaded, or stopped while being downloaded; null when none. */
    private Issue currentIssue;
    /**
     * Null while the current issue is stopped or when nothing is current; isDownloadRunning and
     * continueDownloadForIssue rely on this to tell a stopped download from a running one.
     */
    private DownloadTask currentTask;
    /** Progress (0-100) of the current issue, kept while it is stopped. */
    private volatile int currentProgress;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    /**
     * Starts downloading the issue, or queues it behind the current download. An issue already
     * current or queued is left as it is, except a stopped current issue, which continues.
     */
    public void downloadIssue(Issue issue) {
        if (issue == null || issue.isNil()) return;
        synchronized (this) {
            // A running current issue is left alone and posts no QUEUED event; a stopped one gets
            // a new task.
            if (issue.equals(currentIssue)) {
                if (currentTask == null) startDownload(currentIssue);
                return;
            }
            if (downloadQueue.contains(issue)) return;
            // Posted before the download can start, so its RUNNING events come after this one.
            EventBus.getDefault().post(new IssueDownloadEvent(issue.contentId, DownloadState.QUEUED, 0));
            // Example: with A running, asking for B and then C gives the queue [B, C], and B
            // starts once A completes, fails or is cancelled.
            if (currentIssue == null) {
                startDownload(issue);
            } else {
                downloadQueue.add(issue);
            }
        }
    }

    public synchronized Issue getCurrentlyDownloadingIssue() {
        return currentIssue;
    }

    public synchronized boolean isDownloadRunning() {
        return currentTask != null;
    }

    /**
     * @return The progress (0-100) of the current download, running or stopped.
     */
    public int getCurrentDownloadProgress() {
        return currentProgress;
    }

    public synchronized boolean isIssueInDownloadQueue(Issue issue) {
        return downloadQueue.contains(issue);
    }

    /**
     * Stops the running download. The issue stays the current one; its fetched files are kept.
     */
    public synchronized void stopDownload() {
        // The task checks the flag between buffers and files. Only the task clears currentTask, so
        // isDownloadRunning stays true until it has actually stopped.
        if (currentTask != null) currentTask.stopRequested = true;
    }

    /**
     * Continues the download of the current issue after a stop.
     */
    public synchronized void continueDownloadForIssue(Issue issue) {
        if (issue != null && issue.equals(currentIssue) && currentTask == null) {
            startDownload(currentIssue);
        }
    }

    /**
     * Cancels the download of the issue, whether it is queued, running or stopped, and removes
     * the files already fetched.
     */
    public void cancelDownload(Issue issue) {
        if (issue == null) return;
        Issue cancelledIssue = null;
        boolean stoppedCurrent = false;
        synchronized (this) {
            // A queued issue is only taken off the queue; the current download is not touched.
            if (downloadQueue.remove(issue)) {
                cancelledIssue = issue;
            } else if (issue.equals(currentIssue)) {
                if (currentTask != null) {
                    // The task ends itself, removes the files and posts the cancellation.
                    currentTask.cancelRequested = true;
                    return;
                }
                // A stopped issue has no task to clean up, so deleting its files, posting the
                // event and starting the next issue are done here, outside the lock.
                cancelledIssue = currentIssue;
                currentIssue = null;
                stoppedCurrent = true;
            }
        }
        // The issue was neither queued nor current: nothing is cancelled and no event is posted.
        if (cancelledIssue == null) return;
        // A queued issue has no files yet; a stopped one keeps those fetched before the stop.
        if (stoppedCurrent) deleteIssueFiles(cancelledIssue);
        EventBus.getDefault().post(new IssueDownloadEvent(cancelledIssue.contentId, DownloadState.CANCELLED, 0));
        // Starts something only if the cancelled issue was the stopped current one; after removing
        // a queued issue, the current download carries on.
        startNextDownload();
    }

    /** Must be called holding the lock. */
    private void startDownload(Issue issue) {
        // Progress resets only for a different issue; continuing the stopped current issue keeps
        // it, and the new task posts that value first.
        if (!issue.equals(currentIssue)) currentProgress = 0;
        currentIssue = issue;
        currentTask = new DownloadTask(issue);
        executor.execute(currentTask);
    }

    /**
     * Checks again under the lock, since a downloadIssue call made since the current issue was
     * cleared may already have started a download.
     */
    private void startNextDownload() {
        synchronized (this) {
            if (currentIssue == null && !downloadQueue.isEmpty()) {
                startDownload(downloadQueue.removeFirst());
            }
        }
    }

    private static void deleteIssueFiles(Issue issue) {
        File folder = LocalStorageManager.getLocalStorageManagerSharedInstance().getIssueFolder(issue);
        deleteContents(folder);
    }

    /**
     * Empties the folder depth first and keeps the folder itself; when listFiles gives null (no
     * such directory, or an I/O error) nothing is deleted.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            if (!file.delete()) Log.w(TAG, "Could not delete " + file);
        }
    }

    private static String fileNameForUrl(String url, int index) {
        String name = Uri.parse(url).getLastPathSegment();
        return (name == null || name.isEmpty()) ? "file" + index : name;
    }

    /**
     * Fetches the files of one issue on the download thread.
     */
    private class DownloadTask implements Runnable {

        private final Issue issue;
        private volatile boolean stopRequested;
        private volatile boolean cancelRequested;
        /**
         * Starts at -1 so the first postProgress call posts even a progress of 0.
         */
        private int lastPostedProgress = -1;

        DownloadTask(Issue issue) {
            this.issue = issue;
        }

        @Override
        public void run() {
            LocalStorageManager localStorageManager = LocalStorageManager.getLocalStorageManagerSharedInstance();
            File folder = localStorageManager.getIssueFolder(issue);
            List<String> files = issue.getFilesToDownload();
            // At least 1 so the progress arithmetic never divides by zero; an issue with no files
            // skips the loop and completes at once.
            int total = Math.max(files.size(), 1);
            // A continued download starts from the progress reached before its stop.
            postProgress(currentProgress);
            try {
                for (int i = 0; i < files.size() && !stopRequested && !cancelRequested; i++) {
                    File target = new File(folder, fileNameForUrl(files.get(i), i));
                    // Files fetched before a stop are complete (a partial file keeps the .part
                    // suffix), so a continued download skips them.
                    if (!target.exists()) fetchFile(files.get(i), target, i, total);
                    // Example with 4 files: after index 1 the progress is 2 * 100 / 4 = 50. A file
                    // skipped because it already exists still advances the progress.
                    if (!stopRequested && !cancelRequested) postProgress((i + 1) * 100 / total);
                }
            } catch (IOException e) {
                Log.w(TAG, "Download of " + issue.contentId + " failed", e);
                finish(DownloadState.FAILED, true);
                return;
            }
            if (cancelRequested) {
                finish(DownloadState.CANCELLED, true);
            } else if (stopRequested) {
                // A stop keeps currentIssue so the same issue can be continued; the queue does not
                // advance.
                synchronized (DownloadManager.this) {
                    currentTask = null;
                }
                // The STOPPED event carries the last progress posted, which currentProgress also
                // keeps for the continued download.
                EventBus.getDefault().post(new IssueDownloadEvent(issue.contentId, DownloadState.STOPPED, Math.max(lastPostedProgress, 0)));
            } else {
                // The issue is added only after every file is in place, so isIssueOnStorage stays
                // false during a partial download.
                localStorageManager.addIssueToStorage(issue);
                finish(DownloadState.COMPLETED, false);
            }
        }

        /**
         * Ends the issue for good. Files are deleted before the lock is taken; COMPLETED posts 100
         * and any other state posts 0. The next queued issue then starts.
         */
        private void finish(DownloadState state, boolean deleteFiles) {
            if (deleteFiles) deleteIssueFiles(issue);
            synchronized (DownloadManager.this) {
                currentTask = null;
                currentIssue = null;
            }
            EventBus.getDefault().post(new IssueDownloadEvent(issue.contentId, state, state == DownloadState.COMPLETED ? 100 : 0));
            startNextDownload();
        }

        private void fetchFile(String url, File target, int index, int total) throws IOException {
            // Bytes go to the .part file and are renamed only on success, so the target name never
            // holds a partial file.
            File partFile = new File(target.getPath() + PART_SUFFIX);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                // Any other status raises an IOException, which fails the whole issue.
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
                // -1 when the server sends no length; no progress is then posted within the file,
                // only after it.
                long length = connection.getContentLengthLong();
                long read = 0;
                byte[] buffer = new byte[16384];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        if (stopRequested || cancelRequested) break;
                        out.write(buffer, 0, count);
                        read += count;
                        // Example: 4 files, index 1, 300 of 600 bytes read gives (100 + 50) / 4 =
                        // 37. Long arithmetic keeps read * 100 from overflowing on large files.
                        if (length > 0) postProgress((int) ((index * 100L + read * 100L / length) / total));
                    }
                }
                // A stopped or cancelled fetch drops its partial file, so a continued download
                // fetches this file again from the start.
                if (stopRequested || cancelRequested) {
                    if (!partFile.delete()) Log.w(TAG, "Could not delete " + partFile);
                } else if (!partFile.renameTo(target)) {
                    throw new IOException("Could not write " + target);
                }
            } finally {
                connection.disconnect();
            }
        }

        /** Posts a RUNNING event when the progress moved (0 is always posted, once). */
        private void postProgress(int progress) {
            // Progress only moves forward; a repeated or lower value, such as the per-file value
            // posted again at the end of a file, is dropped.
            if (progress <= lastPostedProgress) return;
            lastPostedProgress = progress;
            currentProgress = progress;
            EventBus.getDefault().post(new IssueDownloadEvent(issue.contentId, DownloadState.RUNNING, progress));
        }
    }
}
