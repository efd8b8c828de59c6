/*
 * Shows the About screen: onCreateView inflates the layout and keeps its AboutView, onViewCreated
 * fills it from AppParameters constants, and onResume records an "A_PROPOS" analytics screen. The
 * orientation is saved with the instance state and compared on restore, so a resume caused only by
 * rotation is not logged again.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.AppParameters;
import com.melvarex.utils.Utils;
import com.melvarex.views.plus.AboutView;
import com.groupemarieclaire.cuisinevinfrance.R;

public class AboutFragment extends Fragment {

    private AboutView aboutView;
    private boolean rotated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_layout, container, false);
        aboutView = v.findViewById(R.id.about_view);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aboutView.setLogoUrl(AppParameters.ABOUT_VIEW_LOGO_URL);
        if (!Utils.isEmptyString(AppParameters.ABOUT_VIEW_DESCRIPTION)) {
            aboutView.setEditorText(AppParameters.ABOUT_VIEW_DESCRIPTION);
        }
        // Exactly one branch runs: either the signature icon is shown or the "developed by" text
        // is hidden.
        if (AppParameters.IS_SIGNATURE_VISIBLE) {
            aboutView.setLabelIconUrl(AppParameters.ABOUT_VIEW_SIGNATURE_URL);
        } else {
            aboutView.hideDevelopedByTextView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewStateRestored runs before onResume, so the flag is already set here. It is cleared
        // afterwards so that later resumes are logged again.
        if (!rotated) {
            AnalyticsManager.getAnalyticsManagerInstance().addScreen("A_PROPOS", null, null);
        }
        rotated = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Example: state saved in portrait (1) and restored in landscape (2) sets rotated. A first
        // creation with no saved state leaves it false.
        rotated = savedInstanceState != null && savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }
}
