/*
 * Hosts a caller-supplied child fragment in a full-screen dialog whose FullscreenFragmentLayout
 * shows a title, an optional title color, toolbar buttons and a back control that dismisses the
 * dialog. Callers use newInstance, then setChildFragment and optionally setColor, before showing
 * it. onCreateDialog queues the child into the content area and applies the animation style, and
 * onCreateView builds the layout with the stored title and color. Window animations are turned off
 * on pause and restored shortly after resume.
 */
package com.melvarex.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvarex.views.plus.FullscreenFragmentLayout;
import com.melvarex.views.widget.BackPressedCallback;
import com.groupemarieclaire.cuisinevinfrance.R;

public class FullscreenFragment extends AppCompatDialogFragment {

    /**
     * Marks styleId as "no window animation" and is also passed to setWindowAnimations in onPause
     * to clear the animation.
     */
    public static final int NO_ANIMATION = -1;

    FullscreenFragmentLayout fullscreenFragmentLayout;

    private Fragment childFragment;
    private String fragmentTitle;
    private int styleId;
    private int fragmentColor;

    /**
     * Uses the state-loss variant so the back control still closes the dialog after state has been
     * saved.
     */
    private final BackPressedCallback backPressedCallback = this::dismissAllowingStateLoss;

    public static FullscreenFragment newInstance(int styleId) {
        FullscreenFragment fullscreenFragment = new FullscreenFragment();
        fullscreenFragment.styleId = styleId;
        return fullscreenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here because the style only applies to a dialog that onCreateDialog has not yet
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation, the title and color come from saved state. On first creation, they
        // keep what setChildFragment and setColor stored.
        if (savedInstanceState != null) {
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            fragmentColor = savedInstanceState.getInt("fragmentColor");
        }

        fullscreenFragmentLayout = (FullscreenFragmentLayout) inflater.inflate(R.layout.full_screen_fragment_layout, container, false);
        fullscreenFragmentLayout.setBackPressedCallback(backPressedCallback);
        fullscreenFragmentLayout.setTitle(fragmentTitle);
        // Zero counts as "no color set", so the layout keeps its default title color.
        if (fragmentColor != 0) {
            fullscreenFragmentLayout.setTitleColor(fragmentColor);
        }

        return fullscreenFragmentLayout;
    }

    /**
     * Has effect only after onCreateView has built the layout. Earlier calls are dropped without
     * error.
     */
    public void addToolbarButton(@IdRes int itemId, @DrawableRes int iconId, @Nullable String color, MenuItem.OnMenuItemClickListener listener) {
        if (fullscreenFragmentLayout != null) {
            fullscreenFragmentLayout.addToolbarButton(itemId, iconId, color, listener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreateView. styleId and childFragment are not written
        // here.
        outState.putString("fragmentTitle", fragmentTitle);
        outState.putInt("fragmentColor", fragmentColor);
    }

    @Override
    public void onPause() {
        super.onPause();

        requireDialog().getWindow().setWindowAnimations(NO_ANIMATION);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prevent fragment animation on resume, but delay the animation change so it doesn't clash with the resume animation
        if (getView() == null) {
            return;
        }
        requireView().postDelayed(() -> {
            // The dialog may be gone by the time the 500 ms delay ends, so it is checked again
            // before its window is touched.
            if (getDialog() != null && styleId != NO_ANIMATION) {
                requireDialog().getWindow().setWindowAnimations(styleId);
            }
        }, 500);
    }

    /**
     * Must run before the dialog is shown, because onCreateDialog attaches the fragment and
     * onCreateView reads the title.
     */
    public void setChildFragment(Fragment fragment, String title) {
        this.childFragment = fragment;
        this.fragmentTitle = title;
    }

    /**
     * Stores the color for the next onCreateView, and updates the title at once if the view
     * already exists.
     */
    public void setColor(int color) {
        this.fragmentColor = color;

        View view = getView();
        if (view instanceof FullscreenFragmentLayout) {
            ((FullscreenFragmentLayout) view).setTitleColor(color);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // commit only schedules the transaction, so content_layout is looked up in this fragment's
        // view when the transaction runs. The back stack entry belongs to the child fragment
        // manager.
        if (childFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.content_layout, childFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which DialogFragment does
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (styleId != NO_ANIMATION) {
            dialog.getWindow().getAttributes().windowAnimations = styleId;
        }
        return dialog;
    }
}
