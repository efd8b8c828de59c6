/*
 * Inflates consent_view_layout and binds three switches to the consent choices in a
 * ConsentViewAdapter. bindAdapterToView detaches the switch listeners, writes the descriptions and
 * states, then attaches listeners that pass each toggle to the callback; until it has run once,
 * toggling a switch reports nothing. The callback is read through a weak reference at toggle time,
 * so it can be set before or after binding, and toggles are dropped once it has been collected.
 */
package com.melvarex.views.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * The consent screen: a description and a switch for tracking (shown only when tracking consent
 * is enabled), analytics and error reporting.
 */
public class ConsentView extends ScrollView {

    /**
     * Each method receives the switch's new state after the user toggles it.
     */
    public interface ConsentViewCallback {
        void onTrackingSwitched(boolean checked);

        void onAnalyticsSwitched(boolean checked);

        void onReportingSwitched(boolean checked);
    }

    /**
     * trackingEnabled decides whether the tracking row is shown at all; the other fields fill the
     * texts and the switches' starting states.
     */
    public static class ConsentViewAdapter {
        public boolean trackingEnabled;
        public String trackingDescription;
        public boolean trackingChecked;
        public String analyticsDescription;
        public boolean analyticsChecked;
        public String reportingDescription;
        public boolean reportingChecked;

        public ConsentViewAdapter() {
        }
    }

    /**
     * The whole tracking row, hidden as one unit when tracking is disabled.
     */
    private View trackingRow;
    private TextView trackingTextView;
    private SwitchCompat trackingSwitch;
    private TextView analyticsTextView;
    private SwitchCompat analyticsSwitch;
    private TextView reportingTextView;
    private SwitchCompat reportingSwitch;

    private WeakReference<ConsentViewCallback> callbackWeakReference = new WeakReference<>(null);

    public ConsentView(Context context) {
        super(context);
        initView();
    }

    public ConsentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.consent_view_layout, this, true);
        trackingRow = findViewById(R.id.tracking_row);
        trackingTextView = findViewById(R.id.tracking_text_view);
        trackingSwitch = findViewById(R.id.tracking_switch);
        analyticsTextView = findViewById(R.id.analytics_text_view);
        analyticsSwitch = findViewById(R.id.analytics_switch);
        reportingTextView = findViewById(R.id.reporting_text_view);
        reportingSwitch = findViewById(R.id.reporting_switch);
    }

    public void setConsentViewCallback(ConsentViewCallback callback) {
        callbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Shows the adapter's texts and states. Setting the states calls no callback.
     */
    public void bindAdapterToView(ConsentViewAdapter adapter) {
        // Without removing the listeners first, the setChecked calls below would fire them and
        // report the adapter's own states back as user choices.
        trackingSwitch.setOnCheckedChangeListener(null);
        analyticsSwitch.setOnCheckedChangeListener(null);
        reportingSwitch.setOnCheckedChangeListener(null);

        // Even when the row is hidden, the tracking switch still takes trackingChecked, so the row
        // shows the right state if a later bind shows it.
        trackingRow.setVisibility(adapter.trackingEnabled ? VISIBLE : GONE);
        trackingTextView.setText(adapter.trackingDescription);
        trackingSwitch.setChecked(adapter.trackingChecked);
        analyticsTextView.setText(adapter.analyticsDescription);
        analyticsSwitch.setChecked(adapter.analyticsChecked);
        reportingTextView.setText(adapter.reportingDescription);
        reportingSwitch.setChecked(adapter.reportingChecked);

        // Attached last, so only changes made after binding reach the callback; each bind replaces
        // the previous listeners.
        trackingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // If the callback has been collected, the toggle is ignored.
            ConsentViewCallback callback = callbackWeakReference.get();
            if (callback != null) {
                callback.onTrackingSwitched(isChecked);
            }
        });
        analyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ConsentViewCallback callback = callbackWeakReference.get();
            if (callback != null) {
                callback.onAnalyticsSwitched(isChecked);
            }
        });
        reportingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ConsentViewCallback callback = callbackWeakReference.get();
            if (callback != null) {
                callback.onReportingSwitched(isChecked);
            }
        });
    }
}
