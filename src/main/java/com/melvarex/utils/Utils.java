package com.melvarex.utils;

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
import com.melvarex.actions.*;
import com.melvarex.adapters.*;
import com.melvarex.billing.*;
import com.melvarex.controllers.*;
import com.melvarex.events.*;
import com.melvarex.helpers.*;
import com.melvarex.model.*;
import com.melvarex.reader.reflow.*;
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
public class Utils {
    public static String appendConsentParamToUrl(String p0) {
        return null;
    }
    public static String appendLocalParameters(String p0) {
        return null;
    }
    public static void closeEditorSubscriptionScreen(FragmentActivity p0) {
    }
    public static int convertDpToPx(Context p0, int p1) {
        return 0;
    }
    public static void executeTask(Runnable p0) {
    }
    public static int getActionBarHeight(Context p0) {
        return 0;
    }
    public static int getFlagImmutable() {
        return 0;
    }
    public static String getHDThumbUrlForIssueAtPageIndex(Issue p0, int p1) {
        return null;
    }
    public static String getSmallThumbUrlForIssueAtPageIndex(Issue p0, int p1) {
        return null;
    }
    public static long getTimestampFromDateString(String p0) {
        return 0;
    }
    public static boolean isEmptyString(String p0) {
        return false;
    }
    public static boolean isNetworkReachable(Context p0) {
        return false;
    }
    public static void openWebPageInBrowser(Context p0, String p1) {
    }
    public static CharSequence textFromHtml(String p0) {
        return null;
    }
    public static String timestampToDateString(long p0) {
        return null;
    }
}
