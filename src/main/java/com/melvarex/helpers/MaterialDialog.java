/*
 * MaterialDialogBuilder collects the title, message and button text, and build copies them into a
 * fixed MaterialDialog. showDialog hands them to the Material Components alert builder each time
 * it is called.
 */
package com.melvarex.helpers;

import android.content.Context;

import androidx.annotation.StringRes;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A simple alert: a title, a message and one button that closes it.
 */
public class MaterialDialog {

    private final Context context;
    private final String title;
    private final String message;
    @StringRes private final int positiveButtonTextId;

    private MaterialDialog(MaterialDialogBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.positiveButtonTextId = builder.positiveButtonTextId;
    }

    public void showDialog() {
        MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message);
        // 0 is the builder's default, meaning setPositiveButton was not called; the dialog then
        // gets no button.
        if (positiveButtonTextId != 0) {
            // The button only dismisses; no other action is attached.
            alertBuilder.setPositiveButton(positiveButtonTextId, (dialog, which) -> dialog.dismiss());
        }
        // Each call builds and shows a new dialog; the shown dialog is not kept, so this class
        // cannot close it later.
        alertBuilder.show();
    }

    public static class MaterialDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        @StringRes private int positiveButtonTextId;

        public MaterialDialogBuilder(Context context) {
            this.context = context;
        }

        public MaterialDialogBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MaterialDialogBuilder withMessage(String message) {
            this.message = message;
            return this;
        }

        public MaterialDialogBuilder setPositiveButton(@StringRes int textId) {
            this.positiveButtonTextId = textId;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
