package com.melvarex.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.groupemarieclaire.cuisinevinfrance.*;
import com.melvarex.JSONParsers.*;
import com.melvarex.adapters.*;
import com.melvarex.billing.*;
import com.melvarex.controllers.*;
import com.melvarex.events.*;
import com.melvarex.helpers.*;
import com.melvarex.model.*;
import com.melvarex.reader.reflow.*;
import com.melvarex.utils.*;
import com.melvarex.views.*;
import com.melvarex.views.bookmarks.*;
import com.melvarex.views.cover.*;
import com.melvarex.views.overview.*;
import com.melvarex.views.plus.*;
import com.melvarex.views.rss.*;
import com.melvarex.views.subscription.*;
import com.melvarex.views.widget.*;
import com.groupemarieclaire.cuisinevinfrance.*;

// SKELETON: generated from GAPS.md; replace with the real class
public class UIAction {
    public UIAction(UIAction.UIActionType p0) {
    }
    public void addParameter(String p0, String p1) {
    }
    public UIAction.UIActionType getActionType() {
        return null;
    }
    public String getParameterValue(String p0) {
        return null;
    }
    public enum UIActionType {
        CONTACT_SUPPORT, OPEN_APPLICATION, OPEN_AUDIO_PLAYER, OPEN_BOOKMARKS_VIEW, OPEN_CATALOG_VIEW, OPEN_CONSENT_VIEW, OPEN_CORPORATE_SIGN_IN, OPEN_CREDITS_VIEW, OPEN_EDITOR_SUBSCRIPTION, OPEN_ISSUE_VIEW, OPEN_RUBRIC_VIEW, OPEN_SEARCH_VIEW, OPEN_SETTINGS_VIEW, OPEN_STORE_SUBSCRIPTION, OPEN_WEB_PAGE_EXTERNALLY, OPEN_WEB_PAGE_INTERNALLY, PURCHASE_ARTICLE, RESET_DATA, SEND_MAIL, SKIP
    }
}
