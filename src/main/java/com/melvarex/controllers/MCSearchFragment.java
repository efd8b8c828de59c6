/*
 * Loads the search page into a web widget and routes the page's links. A link carrying the app
 * action prefix is parsed and performed by the app; any other link loads in the web view. The page
 * address and its protection type come from the holder's protected URLs, read once the view
 * exists. With no address or no network, the widget shows its offline message instead.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvarex.actions.UIActionManager;
import com.melvarex.actions.UIActionParser;
import com.melvarex.helpers.ProtectedURLHelper;
import com.melvarex.model.GenericConst;
import com.melvarex.model.ProtectionAlgoType;
import com.melvarex.utils.Utils;
import com.melvarex.views.widget.WebWidgetLayout;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.Map;

/**
 * The app data's search page (its rvfSearch or mciSearch node) in a web view, its link protected
 * as the node says. The page's app actions ("mozzo://" links) are performed.
 */
public class MCSearchFragment extends Fragment {

    private final WebWidgetLayout.WebViewDelegate webViewDelegate = new WebWidgetLayout.WebViewDelegate() {
        @Override
        public boolean urlLoadingHandled(String url) {
            if (url.contains(GenericConst.ACTION_PREFIX)) {
                UIActionManager.performUIAction(requireActivity(), UIActionParser.parseUIAction(url));
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(String url) {
        }
    };

    public MCSearchFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebWidgetLayout webWidgetLayout = (WebWidgetLayout) inflater.inflate(R.layout.landing_screen_layout, container, false);
        webWidgetLayout.setWebViewDelegate(webViewDelegate);
        return webWidgetLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebWidgetLayout webWidgetLayout = (WebWidgetLayout) view;
        String searchUrl = null;
        // parseName(null) yields the default type, which is kept when the map is empty.
        ProtectionAlgoType algoType = ProtectionAlgoType.parseName(null);
        // The app data keeps one search page.
        for (Map.Entry<String, String> entry : GenericMagDataHolder.getSharedInstance().getProtectedUrls().entrySet()) {
            // When the map holds several entries, the last one iterated wins.
            searchUrl = entry.getKey();
            algoType = ProtectionAlgoType.parseName(entry.getValue());
        }
        if (Utils.isEmptyString(searchUrl) || !Utils.isNetworkReachable(requireContext())) {
            webWidgetLayout.showOfflineMessage();
            return;
        }
        webWidgetLayout.showWebView();
        // The protected link is built from the page address and its type only after the offline
        // checks pass.
        webWidgetLayout.loadURL(ProtectedURLHelper.buildProtectedWebLink(searchUrl, algoType));
    }
}
