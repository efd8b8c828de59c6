/*
 * Turns each BillingEvent into a snackbar over the given view. A purchase start shows an
 * indefinite progress message, kept so the next event or the caller can dismiss it; any later
 * state replaces it with a timed result message.
 */
package com.melvarex.actions;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.melvarex.events.BillingEvent;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Shows what a purchase is doing: a progress message while the store works, then its result.
 */
public class OnBillingEventAction {

    private final Context context;
    /**
     * Only the indefinite progress snackbar is kept. Result snackbars dismiss themselves after
     * LENGTH_LONG.
     */
    private Snackbar progressMessage;

    public OnBillingEventAction(Context context) {
        this.context = context;
    }

    /**
     * Null after dismissing, so a second call does nothing.
     */
    public void dismissProgressMessageIfAny() {
        if (progressMessage != null) {
            progressMessage.dismiss();
            progressMessage = null;
        }
    }

    /**
     * @param anchorView the screen's view the messages are shown over
     */
    public void handleBillingEvent(BillingEvent billingEvent, View anchorView) {
        // Dismissed first on every event, so a progress message never outlives the step after it.
        // Example: PURCHASE_STARTED shows progress, then PURCHASE_SUCCEEDED removes it and shows
        // the success message.
        dismissProgressMessageIfAny();
        int messageId;
        switch (billingEvent.getBillingState()) {
            case PURCHASE_STARTED:
                progressMessage = Snackbar.make(anchorView, R.string.purchase_in_progress, Snackbar.LENGTH_INDEFINITE);
                progressMessage.show();
                // Returns early so the indefinite snackbar stays referenced for the next dismiss.
                return;
            case PURCHASE_SUCCEEDED:
                messageId = R.string.purchase_succeeded;
                break;
            case PURCHASE_UNPAID:
                messageId = R.string.purchase_unpaid;
                break;
            // Every state not named above, including failures, shows the failure message.
            default:
                messageId = R.string.purchase_failed;
                break;
        }
        Snackbar.make(anchorView, context.getString(messageId), Snackbar.LENGTH_LONG).show();
    }
}
