/*
 * Shows the page at AppParameters.LANDING_SCREEN_URL in a full-screen dialog, or an offline
 * message when the network is unreachable. URLs containing the action prefix are parsed as UI
 * actions: a skip action closes the dialog, and any other action goes to UIActionManager. The
 * dialog also closes on an unlock event from the EventBus that did not come from a restoration.
 * Each resume logs a "LANDING_PAGE" analytics screen, except right after a rotation.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.melvarex.actions.UIAction;
import com.melvarex.actions.UIActionManager;
import com.melvarex.actions.UIActionParser;
import com.melvarex.events.UnlockContentEvent;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.Utils;
import com.melvarex.views.widget.WebWidgetLayout;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandingScreenFragment extends AppCompatDialogFragment {

    private WebWidgetLayout webWidgetLayout;
    private boolean rotated = false;

    private final WebWidgetLayout.WebViewDelegate webViewDelegate = new WebWidgetLayout.WebViewDelegate() {
        @Override
        public boolean urlLoadingHandled(String url) {
            // For SKIP, the dialog is dismissed and the method falls through to return false. Any
            // other action is performed and returns true to mark the URL as handled. URLs without
            // the prefix return false.
            if (url.contains(GenericConst.ACTION_PREFIX)) {
                UIAction action = UIActionParser.parseUIAction(url);
                if (action.getActionType() == UIAction.UIActionType.SKIP) {
                    dismissAllowingStateLoss();
                } else {
                    UIActionManager.performUIAction(requireContext(), action);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onPageStarted(String url) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogTheme);

        // Paired with unregister in onDestroy, so unlock events arrive for the fragment's whole
        // created lifetime, even before it has a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webWidgetLayout = (WebWidgetLayout) inflater.inflate(R.layout.landing_screen_layout, container, false);
        webWidgetLayout.setWebViewDelegate(webViewDelegate);

        return webWidgetLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // App configuration decides whether back or a touch outside can close the landing screen.
        setCancelable(AppParameters.LANDING_SCREEN_SKIPPABLE);

        // Runs on each view creation, so the URL is loaded again after recreation.
        loadWebView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!rotated) {
            AnalyticsManager.getAnalyticsManagerInstance().addScreen("LANDING_PAGE", null, null);
        }

        rotated = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on first creation, which gives false. Otherwise the flag is true only when the
        // saved orientation differs from the current one. This runs before onResume, so the flag
        // suppresses one analytics log.
        rotated = savedInstanceState != null && savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }

    public void loadWebView() {
        if (Utils.isNetworkReachable(GenericMagDataHolder.getSharedInstance())) {
            webWidgetLayout.showWebView();
            webWidgetLayout.loadURL(AppParameters.LANDING_SCREEN_URL);
        } else {
            webWidgetLayout.showOfflineMessage();
        }
    }

    /**
     * MAIN delivers the event on the main thread, whatever thread posted it, so dismissing from
     * here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockContentEventReceived(UnlockContentEvent event) {
        if (!event.isUnlockedFromRestoration()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
