/*
 * Builds the feedback dialog each time it is created. The support and rate buttons both mark the
 * feedback as sent through UserFeedbackManager before running their UI action, while the later
 * button and a cancel postpone it. The rate button is added only when a store page URL is set, and
 * it opens that URL externally through UIActionManager.
 */
package com.melvarex.controllers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.helpers.UserFeedbackManager;
import com.melvarex.model.AppParameters;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Asks the reader for feedback: rate the app on its store page or write to support (both count as
 * answered), or later (asked again after more reads).
 */
public class UserFeedbackPopup extends DialogFragment {

    /**
     * Empty public constructor so the fragment manager can recreate the dialog.
     */
    public UserFeedbackPopup() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final UserFeedbackManager userFeedbackManager = new UserFeedbackManager(requireContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.user_feedback_title)
                .setMessage(R.string.user_feedback_message)
                .setNegativeButton(R.string.user_feedback_support, (dialog, which) -> {
                    // Marked as sent before the action runs, so it counts as answered whatever the
                    // support action then does.
                    userFeedbackManager.setUserFeedbackSent();
                    UIActionManager.performUIAction(requireActivity(),
                            new UIAction(UIAction.UIActionType.CONTACT_SUPPORT));
                })
                .setNeutralButton(R.string.user_feedback_later,
                        (dialog, which) -> userFeedbackManager.postponeUserFeedback());
        // Without a store page only the mail to support is offered.
        if (!Utils.isEmptyString(AppParameters.APP_STORE_PAGE_URL)) {
            builder.setPositiveButton(R.string.user_feedback_rate, (dialog, which) -> {
                // Same order as the support button: the answer is recorded first, then the store
                // page is opened with its URL as the "action_url" parameter.
                userFeedbackManager.setUserFeedbackSent();
                UIAction rateAction = new UIAction(UIAction.UIActionType.OPEN_WEB_PAGE_EXTERNALLY);
                rateAction.addParameter("action_url", AppParameters.APP_STORE_PAGE_URL);
                UIActionManager.performUIAction(requireActivity(), rateAction);
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A new manager is built because the one from onCreateDialog is local to that method. A
        // cancel by back press or an outside touch counts as later, not as answered.
        new UserFeedbackManager(requireContext()).postponeUserFeedback();
    }
}
