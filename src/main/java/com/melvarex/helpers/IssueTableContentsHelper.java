/*
 * Runs as a singleton with one background thread. That thread fetches the URL with
 * HttpURLConnection, decodes it as UTF-8 and parses the themes, then hands both to the main thread
 * through a Handler. The theme list is replaced and the callback called in the same main-thread
 * task, so the list read inside the callback matches the text passed to it. Requests run in call
 * order, and each result overwrites the list left by the one before. A missing URL or any failure
 * gives an empty list and an empty string.
 */
package com.melvarex.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvarex.model.Issue;
import com.melvarex.model.IssueTableOfContentsTheme;
import com.melvarex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the table of contents of an issue from its {@code tableOfContentsURL}:
 * {@code {"themes":[{"title": str ("" for the articles outside any theme),
 * "articles":[{"title": str, "description": str}]}]}}.
 */
public class IssueTableContentsHelper {

    /** Called on the main thread with the fetched text, or "" when nothing could be fetched. */
    public interface TableOfContentsCallback {
        void onTableOfContentsLoaded(String stringModel);
    }

    private static final String TAG = "IssueTableContents";
    private static final int TIMEOUT_MS = 15000;

    private static IssueTableContentsHelper issueTableContentsHelper;

    /**
     * A single thread finishes loads in call order, so their main-thread posts arrive in that
     * order too and the last request's themes are the ones kept.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only changed inside the task posted to the main thread, so it takes no lock.
     */
    private final List<IssueTableOfContentsTheme> themeList = new ArrayList<>();

    private IssueTableContentsHelper() {
    }

    public static synchronized IssueTableContentsHelper getIssueTableContentsHelper() {
        if (issueTableContentsHelper == null) {
            issueTableContentsHelper = new IssueTableContentsHelper();
        }
        return issueTableContentsHelper;
    }

    /**
     * @return The themes of the last table of contents loaded; use it on the main thread.
     */
    public List<IssueTableOfContentsTheme> getIssueTableOfContentsThemeList() {
        return themeList;
    }

    /**
     * Fetches and parses the table of contents of the issue off the main thread; the themes are
     * stored before the callback runs.
     */
    public void loadTableOfContentsForIssue(Issue issue, TableOfContentsCallback callback) {
        // A null issue or an empty URL still goes through the executor and ends with an empty
        // result and the callback.
        final String url = issue == null ? null : issue.tableOfContentsURL;
        executor.execute(() -> {
            String model = "";
            List<IssueTableOfContentsTheme> themes = new ArrayList<>();
            if (!Utils.isEmptyString(url)) {
                try {
                    // model is set only after parsing succeeds, so text that is not JSON of this
                    // shape gives "" and no themes rather than the raw text.
                    String fetched = fetch(url);
                    themes = parseThemes(fetched);
                    model = fetched;
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "Table of contents not loaded from " + url, e);
                }
            }
            final String result = model;
            final List<IssueTableOfContentsTheme> parsed = themes;
            mainHandler.post(() -> {
                themeList.clear();
                themeList.addAll(parsed);
                callback.onTableOfContentsLoaded(result);
            });
        });
    }

    private static List<IssueTableOfContentsTheme> parseThemes(String text) throws JSONException {
        List<IssueTableOfContentsTheme> themes = new ArrayList<>();
        // A missing "themes" key, or text that is not a JSON object, throws JSONException, which
        // counts as a failed load.
        JSONArray themesArray = new JSONObject(text).getJSONArray("themes");
        for (int i = 0; i < themesArray.length(); i++) {
            JSONObject themeObject = themesArray.getJSONObject(i);
            IssueTableOfContentsTheme theme = new IssueTableOfContentsTheme();
            // optString gives "" for a missing title, the same as the theme holding articles
            // outside any theme.
            theme.themeTitle = themeObject.optString("title");
            JSONArray articlesArray = themeObject.optJSONArray("articles");
            // A theme without an articles array is kept with no articles; an article entry that is
            // not an object throws and fails the whole load.
            for (int j = 0; articlesArray != null && j < articlesArray.length(); j++) {
                JSONObject articleObject = articlesArray.getJSONObject(j);
                IssueTableOfContentsTheme.ArticleEntry article = new IssueTableOfContentsTheme.ArticleEntry();
                article.title = articleObject.optString("title");
                article.description = articleObject.optString("description");
                theme.addArticle(article);
            }
            themes.add(theme);
        }
        return themes;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // The body of a non-200 reply is not read.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
            }
            // Decoded once all bytes are in, so a UTF-8 character split across two buffers still
            // decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
