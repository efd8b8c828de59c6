/*
 * Shows three consent switches for tracking, analytics and error reporting, each seeded from the
 * default shared preferences, and writes every switch change back to those preferences. The
 * fragment also listens to the same preferences, so a stored change flows into
 * onSharedPreferenceChanged, which copies it into the matching AppParameters flag. The editor and
 * the listener are both set up in onViewCreated, so the switch callbacks rely on that step having
 * run. A screen view is logged on each resume except the one that follows an orientation change.
 */
package com.melvarex.controllers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.AppParameters;
import com.melvarex.views.plus.ConsentView;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Fragment embedding the {@link ConsentView}
 */
public class ConsentFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * True only between onViewStateRestored seeing a different orientation and the next onResume,
	 * which resets it, so a rotation is not logged as a new visit.
	 */
	private boolean				rotated = false;
	private ConsentView			consentView;
	/**
	 * Shared by the three switch callbacks; it is only created in onViewCreated.
	 */
	private SharedPreferences.Editor preferencesEditor;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.consent_layout, container, false);
		
		consentView = rootView.findViewById(R.id.consent_view);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
		preferencesEditor = sharedPreferences.edit();
		// Registering here closes the loop: each switch write ends up in
		// onSharedPreferenceChanged, which updates AppParameters.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		//GDPR: je règle le comportement de la view pour gérer les switchs
		consentView.setConsentViewCallback(this.consentViewCallback);
		
		// A key that was never stored defaults to true, so a user with no saved answer sees every
		// switch checked.
		ConsentView.ConsentViewAdapter adapter = new ConsentView.ConsentViewAdapter();
		adapter.trackingEnabled = AppParameters.CONSENT_TRACKING_ENABLED;
		adapter.trackingDescription = AppParameters.CONSENT_FOR_TRACKING;
		adapter.trackingChecked = sharedPreferences.getBoolean(getString(R.string.authorise_tracking_key_name), true);
		adapter.analyticsDescription = AppParameters.CONSENT_FOR_ANALYTICS;
		adapter.analyticsChecked = sharedPreferences.getBoolean(getString(R.string.authorise_analytics_key_name), true);
		adapter.reportingDescription = AppParameters.CONSENT_FOR_ERROR_REPORTING;
		adapter.reportingChecked = sharedPreferences.getBoolean(getString(R.string.authorise_reporting_key_name), true);
		consentView.bindAdapterToView(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: on the first resume rotated is false, so PARAMETRES_CONSENTEMENT is logged.
		// After turning portrait to landscape, the restored orientation differs, the log is
		// skipped and the flag is cleared.
		if (!rotated) {
			AnalyticsManager.getAnalyticsManagerInstance().addScreen("PARAMETRES_CONSENTEMENT",null, null);
		}
		rotated = false;
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onViewStateRestored of the recreated fragment to tell a rotation from other
		// recreations.
		outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// On first creation savedInstanceState is null, so rotated stays false and the screen is
		// logged.
		if(savedInstanceState != null && savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation) {
			rotated = true;
		} else {
			rotated = false;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// getString needs an attached context; a change that arrives while detached is dropped and
		// the flag keeps its old value.
		if (getContext() == null) return;
		
		// Keys other than the three consent keys fall through without touching any flag.
		if (TextUtils.equals(key,getString(R.string.authorise_tracking_key_name))) {
			AppParameters.DATA_TRACKING_ACTIVATED = sharedPreferences.getBoolean(key, false);
		} else if(TextUtils.equals(key,getString(R.string.authorise_analytics_key_name))) {
			AppParameters.ANALYTICS_GATHERING_ACTIVATED = sharedPreferences.getBoolean(key, false);
		} else if(TextUtils.equals(key,getString(R.string.authorise_reporting_key_name))) {
			AppParameters.ERROR_REPORTING_ACTIVATED = sharedPreferences.getBoolean(key, false);
		}
	}
	
	//Callback de la view
	private final ConsentView.ConsentViewCallback consentViewCallback = new ConsentView.ConsentViewCallback() {
		@Override
		public void onTrackingSwitched(final boolean checked) {
			// Storing the value is enough: the preference listener then updates
			// DATA_TRACKING_ACTIVATED.
			preferencesEditor.putBoolean(
					getString(R.string.authorise_tracking_key_name),
					checked)
					.apply();
		}
		
		@Override
		public void onAnalyticsSwitched(final boolean checked) {
			preferencesEditor.putBoolean(
					getString(R.string.authorise_analytics_key_name),
					checked)
					.apply();
		}
		
		@Override
		public void onReportingSwitched(final boolean checked) {
			preferencesEditor.putBoolean(
					getString(R.string.authorise_reporting_key_name),
					checked)
					.apply();
		}
	};
}
