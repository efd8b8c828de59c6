/*
 * Static helpers shared across the app: a small background thread pool, dp and theme lookups,
 * preview image URLs from AppParameters, date parsing and formatting, network and browser checks,
 * and query parameters for URLs. appendConsentParamToUrl and appendLocalParameters both go through
 * appendParameter, which puts each parameter before any "#" fragment and picks "?" or "&" from
 * what the URL already has. Apart from the executor nothing keeps state.
 */
package com.melvarex.utils;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvarex.model.AppParameters;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small shared helpers.
 */
public final class Utils {

    private static final int BACKGROUND_THREAD_COUNT = 4;

    /**
     * Four threads at most; further tasks wait in the pool's queue. They are daemon threads, so
     * they don't keep the process's VM from exiting.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(BACKGROUND_THREAD_COUNT,
            runnable -> {
                Thread thread = new Thread(runnable, "utils-background");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Holds only static members and is not meant to be instantiated.
     */
    private Utils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Runs the task on a shared background thread; callers post UI work back themselves.
     */
    public static void executeTask(Runnable task) {
        BACKGROUND_EXECUTOR.execute(task);
    }

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest px, e.g. 16 dp at density 2.75 is 44.0 so 44, and 3 dp is 8.25 so
        // 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's action bar height in px, 0 if the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // The AppCompat attribute is tried first, then the platform one; the true argument follows
        // references to the final dimension.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, typedValue, true)
                || context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getFlagImmutable() {
        // FLAG_IMMUTABLE exists from API 23; older versions get 0, leaving the PendingIntent
        // mutable.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * The large preview image of a page (0-based index): PREVIEW_IMAGES_BASE_URL + contentId +
     * "/hd/" + page number + ".png".
     */
    public static String getHDThumbUrlForIssueAtPageIndex(Issue issue, int pageIndex) {
        // e.g. pageIndex 0 gives PREVIEW_IMAGES_BASE_URL + contentId + "/hd/1.png".
        return previewUrl(issue, "hd", pageIndex);
    }

    /**
     * The small preview image of a page (0-based index), as the HD one with "/small/".
     */
    public static String getSmallThumbUrlForIssueAtPageIndex(Issue issue, int pageIndex) {
        return previewUrl(issue, "small", pageIndex);
    }

    /**
     * Reads a date written GenericConst.SOURCE_DATE_FORMAT (local time); 0 for "" or anything else.
     */
    public static long getTimestampFromDateString(String date) {
        if (isEmptyString(date)) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(GenericConst.SOURCE_DATE_FORMAT, Locale.US);
            // Not lenient, so out-of-range fields such as a 13th month throw instead of rolling
            // into the next year.
            format.setLenient(false);
            // A new SimpleDateFormat on every call, since one instance must not be shared between
            // threads.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day in the device's language, e.g. "3 mai 2024".
     */
    public static String timestampToDateString(long timestamp) {
        // The long is boxed, and DateFormat.format takes a Number as milliseconds since the epoch.
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(timestamp);
    }

    /**
     * True when a network connection is up (needs ACCESS_NETWORK_STATE).
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnected only reports that a link is up, not that any server answers.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens the URL in a browser; an empty URL or no browser does nothing.
     */
    public static void openWebPageInBrowser(Context context, String url) {
        if (isEmptyString(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that isn't an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noBrowser) {
            // nothing can show the page
        }
    }

    /**
     * "" for null.
     */
    public static CharSequence textFromHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Adds the user's tracking consent: trackingConsent=1 or 0 (AppParameters.DATA_TRACKING_ACTIVATED).
     */
    public static String appendConsentParamToUrl(String url) {
        return appendParameter(url, GenericConst.TRACKING_CONSENT, AppParameters.DATA_TRACKING_ACTIVATED ? "1" : "0");
    }

    /**
     * Adds the device's locale (e.g. locale=fr_FR) and os=ANDROID.
     */
    public static String appendLocalParameters(String url) {
        String withLocale = appendParameter(url, GenericConst.LOCALE, Locale.getDefault().toString());
        // The locale goes first, then os; both end up before any fragment.
        return appendParameter(withLocale, GenericConst.OS, GenericConst.ANDROID);
    }

    /**
     * Dismisses the editor sign-in screen if it is shown.
     */
    public static void closeEditorSubscriptionScreen(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(GenericConst.EDITOR_SUBSCRIPTION_FRAGMENT_TAG);
        // A fragment with that tag that isn't a DialogFragment is left as it is;
        // dismissAllowingStateLoss also works after the activity has saved its state.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    private static String previewUrl(Issue issue, String size, int pageIndex) {
        // Adds 1 to the 0-based index, so the files are numbered from 1.
        return AppParameters.PREVIEW_IMAGES_BASE_URL + issue.contentId + "/" + size + "/" + (pageIndex + 1) + ".png";
    }

    /**
     * Adds key=value (value encoded) to the query, before any "#" fragment; an empty URL is
     * returned as is.
     */
    private static String appendParameter(String url, String key, String value) {
        if (isEmptyString(url)) {
            return url;
        }
        int fragmentIndex = url.indexOf('#');
        String base = fragmentIndex < 0 ? url : url.substring(0, fragmentIndex);
        String fragment = fragmentIndex < 0 ? "" : url.substring(fragmentIndex);
        // "a" gives "a?k=v", "a?" gives "a?k=v", "a?x=1" gives "a?x=1&k=v", and "a?x=1#top" gives
        // "a?x=1&k=v#top".
        String separator = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
        // Only the value is encoded, e.g. a space becomes "%20"; the key goes in as given.
        return base + separator + key + "=" + Uri.encode(value) + fragment;
    }
}
