/*
 * Wraps a WebView and an offline message view that are meant to show one at a time. showWebView
 * and showOfflineMessage swap their visibility, while loadURL only starts loading and leaves that
 * choice to the caller. Every navigation goes through handleUrl from both overloads of
 * shouldOverrideUrlLoading. Page starts are forwarded to the weakly held delegate, which receives
 * nothing once it has been collected.
 */
package com.melvarex.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * A web page, or a message saying the network can't be reached. Each link the page follows is
 * first offered to the delegate; a link it does not handle loads only if it is http(s).
 */
public class WebWidgetLayout extends FrameLayout {

    public interface WebViewDelegate {
        /**
         * @return true when the delegate handled the link, which is then not loaded.
         */
        boolean urlLoadingHandled(String url);

        void onPageStarted(String url);
    }

    private WebView webView;
    private View offlineMessageView;
    private WeakReference<WebViewDelegate> delegateWeakReference = new WeakReference<>(null);

    public WebWidgetLayout(Context context) {
        super(context);
        initView();
    }

    public WebWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.web_widget_layout, this, true);
        webView = findViewById(R.id.web_view);
        offlineMessageView = findViewById(R.id.offline_message_view);
        // Scripts and DOM storage are enabled for every page this view loads, not only the first
        // one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            // Older WebView versions call only this String overload, so both overloads lead to
            // handleUrl and give the same decision.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The delegate is looked up on each page start, so one set after loading began
                // still hears about later pages.
                WebViewDelegate delegate = delegateWeakReference.get();
                if (delegate != null) {
                    delegate.onPageStarted(url);
                }
            }
        });
    }

    private boolean handleUrl(String url) {
        WebViewDelegate delegate = delegateWeakReference.get();
        // Returning true cancels the WebView's own navigation, so a link the delegate handled is
        // never also loaded.
        if (delegate != null && delegate.urlLoadingHandled(url)) {
            return true;
        }
        // Other schemes (app actions, mail, ...) are never loaded as pages.
        String scheme = Uri.parse(url).getScheme();
        // An http or https link returns false and loads in place, while a mailto link returns true
        // and is dropped. A string with no scheme yields a null scheme, which matches neither, so
        // it is dropped as well.
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public void setWebViewDelegate(WebViewDelegate delegate) {
        delegateWeakReference = new WeakReference<>(delegate);
    }

    /**
     * This doesn't change which of the two views is visible; call showWebView too when the page
     * should appear.
     */
    public void loadURL(String url) {
        webView.loadUrl(url);
    }

    public void showWebView() {
        webView.setVisibility(VISIBLE);
        offlineMessageView.setVisibility(GONE);
    }

    public void showOfflineMessage() {
        webView.setVisibility(GONE);
        offlineMessageView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any load in progress is stopped when the view leaves the window; the WebView itself is
        // kept and can load again through loadURL.
        webView.stopLoading();
        super.onDetachedFromWindow();
    }
}
