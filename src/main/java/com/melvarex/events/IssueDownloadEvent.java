/*
 * Immutable snapshot of one download update: the issue's content id, its state and a progress
 * value, all set at construction. Subscribers tell issues apart by the content id.
 */
package com.melvarex.events;

/**
 * Posted by the {@link com.melvarex.helpers.DownloadManager} on every state or progress change of
 * an issue download.
 */
public class IssueDownloadEvent {

    public enum DownloadState {
        /** Added to the downloads: waiting behind the current download, or about to start. */
        QUEUED,
        /** Files are being fetched; {@link #getProgress()} tells how far. */
        RUNNING,
        /** Stopped by the user; the issue stays the current download and can be continued. */
        STOPPED,
        /** Every file was fetched and the issue is on storage. */
        COMPLETED,
        /** A file could not be fetched; the partial files were removed. */
        FAILED,
        /** Cancelled by the user; the partial files were removed. */
        CANCELLED
    }

    private final String issueContentId;
    private final DownloadState downloadState;
    /**
     * Stored as given, with no clamping, so keeping it within 0 to 100 is up to whoever posts the
     * event.
     */
    private final int progress;

    public IssueDownloadEvent(String issueContentId, DownloadState downloadState, int progress) {
        this.issueContentId = issueContentId;
        this.downloadState = downloadState;
        this.progress = progress;
    }

    public String getIssueContentId() {
        return issueContentId;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * @return The progress of the download, from 0 to 100.
     */
    public int getProgress() {
        return progress;
    }
}
