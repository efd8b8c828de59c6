/*
 * Shows a page in a full-screen dialog. newInstance keeps the params in a field, onCreateView sets
 * up the WebView and the title, and onViewCreated loads the resolver's URL, or dismisses the
 * dialog when the params were lost in a recreation. The delegate is held weakly and is restored
 * from the host activity in onAttach when lost. It is told once of the show in onStart and once of
 * the dismissal, paired through shownReported. Back steps through the page history before closing,
 * and the WebView is destroyed with the view.
 */
package com.melvarex.controllers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.melvarex.views.plus.FullscreenFragmentLayout;
import com.melvarex.views.widget.BackPressedCallback;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * Full-screen dialog showing a web page under a toolbar with its title. The URL comes from the
 * params' resolver at each load. The host is told when the dialog shows and when it goes away.
 */
public class WebFragment extends AppCompatDialogFragment {

    private WebFragmentParams params;
    /**
     * Starts as an empty reference, so get() returns null before any delegate is set.
     */
    private WeakReference<DialogFragmentDelegate> delegateWeakReference = new WeakReference<>(null);
    private WebView webView;
    /**
     * Makes onStart and onDismiss report at most once each and only as a pair: a dismissal is
     * reported only after a show was.
     */
    private boolean shownReported = false;

    public static WebFragment newInstance(WebFragmentParams params) {
        WebFragment webFragment = new WebFragment();
        // Kept in a field rather than in the arguments bundle, so it does not survive a
        // recreation; onViewCreated handles that case.
        webFragment.params = params;
        return webFragment;
    }

    public void setDialogFragmentDelegate(DialogFragmentDelegate delegate) {
        delegateWeakReference = new WeakReference<>(delegate);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After a recreation the delegate set by the opener is gone: the host activity takes it.
        if (delegateWeakReference.get() == null && context instanceof DialogFragmentDelegate) {
            // Only a host that implements DialogFragmentDelegate is taken; otherwise nothing is
            // reported.
            delegateWeakReference = new WeakReference<>((DialogFragmentDelegate) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FullscreenFragmentLayout layout = (FullscreenFragmentLayout) inflater.inflate(R.layout.web_fragment_layout, container, false);
        layout.setBackPressedCallback(backPressedCallback);
        webView = layout.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (params != null) {
            layout.setTitle(params.getTitle());
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (params == null) {
            // Recreated by the system: the params (and their resolver) are gone.
            dismissAllowingStateLoss();
            return;
        }
        // The resolver is called here, at each view creation, so every load uses the URL of that
        // moment; a missing resolver loads the empty string.
        webView.loadUrl(params.resolveURL());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported once, not at every return to the foreground.
        DialogFragmentDelegate delegate = delegateWeakReference.get();
        if (delegate != null && !shownReported) {
            shownReported = true;
            delegate.onDialogFragmentShown(this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogFragmentDelegate delegate = delegateWeakReference.get();
        if (delegate != null && shownReported) {
            shownReported = false;
            delegate.onDialogFragmentDismissed(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the view is torn down, and set to null so the back callback falls
        // through to dismissing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private final BackPressedCallback backPressedCallback = () -> {
        // Back goes through the page history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            dismissAllowingStateLoss();
        }
    };
}
