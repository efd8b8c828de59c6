/*
 * Keeps one mutable adapter as the only source of what the layer shows. fillViewWithData swaps
 * that adapter and updateDownloadState writes into it, and both end in showDownloadState, which
 * sets every child's visibility and text from the adapter alone. The constructors inflate the
 * layout and render once with an empty adapter, so a new layer is transparent and its children are
 * hidden. setCoverSize changes only text size and can be called at any time. Button taps go to the
 * callback of whichever adapter is bound when the tap happens.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.events.IssueDownloadEvent;

/**
 * Layer drawn over a cover that shows its download: a waiting label while it is queued (QUEUED),
 * the progress and a Stop button while it runs (RUNNING), the progress reached and a Restart
 * button once stopped (STOPPED), and nothing otherwise (no download, or one that ended). The
 * parent gives it exactly the cover's size.
 */
public class CoverLayerView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView stateTextView;
    private TextView stopButton;
    private TextView restartButton;

    /**
     * Starts non-null, so showDownloadState and the click listeners can read it before any fill;
     * its null state means nothing is shown.
     */
    private CoverLayerViewAdapter coverLayerViewAdapter = new CoverLayerViewAdapter();

    public CoverLayerView(Context context) {
        super(context);
        initView();
    }

    public CoverLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cover_layer_view_layout, this, true);
        progressBar = findViewById(R.id.download_progress_bar);
        stateTextView = findViewById(R.id.download_state_text_view);
        stopButton = findViewById(R.id.stop_download_button);
        restartButton = findViewById(R.id.restart_download_button);

        // The adapter is read when the click happens, so a later fill keeps the buttons working.
        stopButton.setOnClickListener(v -> {
            if (coverLayerViewAdapter.coverLayerViewCallback != null) {
                coverLayerViewAdapter.coverLayerViewCallback.onStopDownloadButtonClicked();
            }
        });
        restartButton.setOnClickListener(v -> {
            if (coverLayerViewAdapter.coverLayerViewCallback != null) {
                coverLayerViewAdapter.coverLayerViewCallback.onRestartDownloadButtonClicked();
            }
        });

        // Renders the empty adapter, so the layer starts with a transparent background and every
        // child gone.
        showDownloadState();
    }

    public void setCoverSize(CoverSize coverSize) {
        // The label and both buttons get the same sp size; the progress bar is not resized.
        for (TextView textView : new TextView[]{stateTextView, stopButton, restartButton}) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, coverSize.textSizeSp);
        }
    }

    /**
     * Binds the adapter; a null adapter shows no download.
     */
    public void fillViewWithData(CoverLayerViewAdapter coverLayerViewAdapter) {
        // The given adapter is kept by reference, so later updateDownloadState calls write into
        // the caller's own object.
        this.coverLayerViewAdapter = coverLayerViewAdapter != null ? coverLayerViewAdapter : new CoverLayerViewAdapter();
        showDownloadState();
    }

    /**
     * Shows a new download state and progress (0-100) and writes them into the bound adapter, which
     * keeps its callback.
     */
    public void updateDownloadState(IssueDownloadEvent.DownloadState downloadState, int downloadProgress) {
        // Writes into whatever adapter is bound: after a null fill that is the private default
        // one, otherwise the caller's adapter, which then sees the new values too.
        coverLayerViewAdapter.downloadState = downloadState;
        coverLayerViewAdapter.downloadProgress = downloadProgress;
        showDownloadState();
    }

    private void showDownloadState() {
        final IssueDownloadEvent.DownloadState state = coverLayerViewAdapter.downloadState;
        // Clamped to 0..100 for both the bar and the label, e.g. 130 shows as 100 and -5 as 0; the
        // stored value keeps what was given.
        final int progress = Math.max(0, Math.min(100, coverLayerViewAdapter.downloadProgress));
        // Every other state, null included, hides the whole layer.
        final boolean shown = state == IssueDownloadEvent.DownloadState.QUEUED
                || state == IssueDownloadEvent.DownloadState.RUNNING
                || state == IssueDownloadEvent.DownloadState.STOPPED;

        setBackgroundResource(shown ? R.color.cover_layer_scrim : android.R.color.transparent);
        progressBar.setVisibility(shown ? VISIBLE : GONE);
        // Progress is set even while the bar is hidden, so it always holds the last clamped value.
        progressBar.setProgress(progress);
        stateTextView.setVisibility(shown ? VISIBLE : GONE);
        if (state == IssueDownloadEvent.DownloadState.RUNNING) {
            stateTextView.setText(getResources().getString(R.string.download_progress, progress));
        } else if (state == IssueDownloadEvent.DownloadState.STOPPED) {
            stateTextView.setText(getResources().getString(R.string.download_stopped, progress));
        } else {
            // Also reached for hidden states; the text is set, but the label is gone unless the
            // state is QUEUED.
            stateTextView.setText(R.string.download_queued);
        }
        // At most one of Stop and Restart is visible, and neither while queued or hidden.
        stopButton.setVisibility(state == IssueDownloadEvent.DownloadState.RUNNING ? VISIBLE : GONE);
        restartButton.setVisibility(state == IssueDownloadEvent.DownloadState.STOPPED ? VISIBLE : GONE);
    }

    /**
     * Plain mutable holder read on every render; callers and updateDownloadState both write its
     * public fields.
     */
    public static class CoverLayerViewAdapter {
        /** Download state of the issue; null when it has no download in hand. */
        public IssueDownloadEvent.DownloadState downloadState;
        /** Download progress, 0 to 100. */
        public int downloadProgress;
        /**
         * Read at tap time; while it is null, taps do nothing.
         */
        public CoverLayerViewCallback coverLayerViewCallback;
    }

    /**
     * Each method is called from the click listener of the matching button, so only while that
     * button is visible.
     */
    public interface CoverLayerViewCallback {
        void onStopDownloadButtonClicked();

        void onRestartDownloadButtonClicked();
    }
}
