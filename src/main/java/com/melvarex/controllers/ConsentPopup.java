/*
 * Shows a non-cancelable popup asking for consent to all three data uses at once, and records that
 * the user answered. Accept and Continue both go through saveCookiesAnswer, with true and false
 * respectively. That method sets the three AppParameters flags directly and stores the same value
 * under each preference key. Customise only marks the question as answered, then opens the consent
 * screen through a UIAction, leaving the flags unchanged. onPause and onResume switch the window
 * animation off and then back on after a delay.
 */
package com.melvarex.controllers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.AppParameters;
import com.melvarex.views.overview.ConsentPopupView;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * DialogFragment to display the Popup on top of other fragments
 */
public class ConsentPopup extends DialogFragment{
	
	//Initialisation de mes variables
	//GDPR: je stocke le réglage de consentement dans les préférences
	private ConsentPopupView consentView;
	/**
	 * Loaded in onCreate; both saveCookiesAnswer and the Customise callback depend on it.
	 */
	private SharedPreferences userPrefs;

	public ConsentPopup(){}
	
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
	}
	
	//Ajout de ma view
	//GDPR: je règle le comportement de la view pour gérer les boutons
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The cast relies on the inflated layout's root being a ConsentPopupView and on that root
		// being the returned view.
		consentView = (ConsentPopupView) inflater.inflate(R.layout.consent_dialog_layout, container);
		consentView.setConsentPopupViewCallback(consentPopupViewCallback);
		return consentView;
	}
	
	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		consentView.setConsentMessage(AppParameters.CONSENT_POPUP_TEXT);
	}
	
	//Sauvegarde de la réponse de l'utilisateur
	private void saveCookiesAnswer(final boolean acceptCookies) {
		// The flags are set directly so the current session follows the choice at once; the same
		// value is applied to all three.
		AppParameters.ERROR_REPORTING_ACTIVATED = acceptCookies;
		AppParameters.ANALYTICS_GATHERING_ACTIVATED = acceptCookies;
		AppParameters.DATA_TRACKING_ACTIVATED = acceptCookies;
		// The answered key is stored as true whatever the answer, so the popup records that a
		// choice was made, not which one.
		userPrefs.edit()
				.putBoolean(getString(R.string.answer_cookies_advice_key_name), true)
				.putBoolean(getString(R.string.authorise_tracking_key_name), acceptCookies)
				.putBoolean(getString(R.string.authorise_analytics_key_name), acceptCookies)
				.putBoolean(getString(R.string.authorise_reporting_key_name), acceptCookies)
				.apply();
	}
	
	//Mise en fond transluscide de la view
	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// The title feature must be requested before the dialog receives content, which is why
		// this happens in onCreateDialog.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Alpha 0.85 makes the whole dialog window slightly see-through over the screen below.
		window.getAttributes().alpha = 0.85f;
		window.getAttributes().windowAnimations = R.style.DialogAnimationSlide;
		// Back presses and outside touches do not close the popup, so only the three buttons
		// dismiss it.
		setCancelable(false);
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		final Dialog dialog = requireDialog();
		// With animations off while paused, the slide is not played as the window hides or shows
		// around a pause; onResume puts it back.
		dialog.getWindow().setWindowAnimations(FullscreenFragment.NO_ANIMATION);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getView() == null){ return; }
		// After 500 ms the dialog may already be gone, so it is checked before the slide animation
		// is restored.
		requireView().postDelayed(() -> {
				if (getDialog() != null) {
					final Dialog dialog = requireDialog();
					dialog.getWindow().setWindowAnimations(R.style.DialogAnimationSlide);
				}
		}, 500);

	}
	
	@Override
	public void show(@NonNull final FragmentManager manager, final String tag) {
		// commitAllowingStateLoss lets the popup be added even after the host saved its state; in
		// that case the addition may not survive a restore.
		try {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			AnalyticsManager.getAnalyticsManagerInstance().reportException(e);
		}
	}
	
	//Callback de la view
	private final ConsentPopupView.ConsentPopupViewCallback consentPopupViewCallback = new ConsentPopupView.ConsentPopupViewCallback() {
		@Override
		public void onContinueButtonClicked() {
			// Continue counts as a refusal: all three consents are stored as false.
			saveCookiesAnswer(false);
			dismiss();
		}
		
		@Override
		public void onCustomiseButtonClicked() {
			// Je lance l'écran de consentement afin de simuler un paramétrage
			userPrefs.edit()
					.putBoolean(getString(R.string.answer_cookies_advice_key_name), true)
					.apply();
			UIActionManager.performUIAction(requireContext(), new UIAction(UIAction.UIActionType.OPEN_CONSENT_VIEW));
			dismiss();
		}
		
		@Override
		public void onAcceptButtonClicked() {
			saveCookiesAnswer(true);
			dismiss();
		}
	};
}
