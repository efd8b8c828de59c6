/*
 * Callbacks through which a dialog fragment tells its host when it appears and when it goes away,
 * one call each.
 */
package com.melvarex.controllers;

import androidx.fragment.app.DialogFragment;

/**
 * Host of dialog fragments (MainActivity): told when one shows and when it goes away, so it knows
 * whether a dialog is on screen.
 */
public interface DialogFragmentDelegate {
    void onDialogFragmentShown(DialogFragment dialogFragment);

    void onDialogFragmentDismissed(DialogFragment dialogFragment);
}
