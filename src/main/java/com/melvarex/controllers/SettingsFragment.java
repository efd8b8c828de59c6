/*
 * Shows a single switch bound to the push setting. The stored state is read from
 * PushActivationManager when the view is created, and each toggle writes the new value back at
 * once.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.melvarex.helpers.PushActivationManager;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Settings screen: the push notification switch.
 */
public class SettingsFragment extends Fragment {

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat pushSwitch = view.findViewById(R.id.push_switch);
        // Set before the listener, so showing the stored state does not act on it.
        pushSwitch.setChecked(PushActivationManager.isPushEnabled(requireContext()));
        // Every change, on or off, is passed on immediately; the context is looked up when the
        // switch moves, while the fragment is attached.
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                PushActivationManager.setPushEnabled(requireContext(), isChecked));
    }
}
