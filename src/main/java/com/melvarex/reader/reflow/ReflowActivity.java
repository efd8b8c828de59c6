/*
 * Shows a downloaded issue as swipeable text pages and can read them aloud. onCreate resolves the
 * issue from the intent, or from the last issue opened when a speech notification starts it. It
 * finishes at once if the issue is unknown, not on storage, or has no readable article, and
 * otherwise builds the pager and the controls. Speech moves between STOPPED, PLAYING and PAUSED:
 * playSpeech queues the title and paragraphs of the current article as utterances whose ids hold
 * the article and part numbers. The progress listener tracks the part being read and turns the
 * page when an article ends. Bookmarks store the page index and save a scaled PNG of the page.
 */
package com.melvarex.reader.reflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melvarex.adapters.ViewPagerAdapter;
import com.melvarex.helpers.BookmarksManager;
import com.melvarex.helpers.LocalStorageManager;
import com.melvarex.model.AppParameters;
import com.melvarex.model.Bookmark;
import com.melvarex.model.GenericConst;
import com.melvarex.model.Issue;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The reader of a downloaded issue: one page per article of the issue's reflow.json
 * ({@code {"articles":[{"title","theme": str, "paragraphs":[str]}]}}), opened at
 * {@link GenericConst#START_PAGE}. The articles can be read aloud with the text-to-speech engine;
 * play, pause and stop come from the buttons or from the {@link TTSNotificationManager}
 * notification (through onCreate or onNewIntent).
 */
public class ReflowActivity extends AppCompatActivity {

    /**
     * Intent extra that names the issue to open; without it, only a speech intent can reopen an
     * issue, through lastContentId.
     */
    public static final String EXTRA_CONTENT_ID = "contentId";

    private static final String TAG = "ReflowActivity";
    private static final String REFLOW_FILE_NAME = "reflow.json";
    /**
     * Extra that marks an intent as a speech command; isTtsIntent compares it with the package
     * name followed by ".category.TTS".
     */
    private static final String INTENT_CATEGORY_EXTRA = "intent_category";
    /**
     * Joins the article and part numbers in utterance ids; it never occurs inside a number, so
     * split can take an id apart again.
     */
    private static final String UTTERANCE_SEPARATOR = "_";

    /**
     * PAUSED differs from STOPPED in that it keeps speakingArticle and speakingPart, so play goes
     * on from where reading stopped.
     */
    private enum SpeechState { STOPPED, PLAYING, PAUSED }

    /** The issue last opened, so a notification action can reopen it after the reader closed. */
    private static String lastContentId;

    /**
     * Filled once by loadArticles before any view is built and never changed afterwards, so page
     * positions and article indexes are the same numbers.
     */
    private final List<Article> articles = new ArrayList<>();
    private Issue issue;
    private ViewPager viewPager;
    private Button playPauseButton;

    /**
     * Null when speech is turned off in the app parameters; playSpeech then returns early, so the
     * state never leaves STOPPED.
     */
    private TextToSpeech textToSpeech;
    private TTSNotificationManager ttsNotificationManager;
    /**
     * Set by the engine's init callback; until then, play requests are stored in playWhenReady
     * instead of being spoken.
     */
    private boolean ttsReady;
    private boolean playWhenReady;
    private SpeechState speechState = SpeechState.STOPPED;
    /** Article being read aloud, and the part of it (0 = title, then paragraphs) to go on from. */
    private int speakingArticle;
    /**
     * Updated from onStart as each utterance begins, so a pause keeps the part being spoken and a
     * resume reads that part again from its start.
     */
    private int speakingPart;

    private static class Article {
        String title;
        String theme;
        final List<String> paragraphs = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        // A notification action carries no content id, so the static lastContentId is used
        // instead; this works only while the process still holds that value.
        if (contentId == null && isTtsIntent(getIntent())) contentId = lastContentId;
        issue = contentId == null ? new Issue() : GenericMagDataHolder.getSharedInstance().getIssueByContentId(contentId);
        // The checks run in order, so the reflow file is read only for a known issue found on
        // storage; loadArticles also fills articles, which the pager needs.
        if (issue.isNil() || !LocalStorageManager.getLocalStorageManagerSharedInstance().isIssueOnStorage(issue)
                || !loadArticles()) {
            // Nothing will play in this reader, so any speech notification left from an earlier
            // one is cancelled, and return stops onCreate before a view is set.
            new TTSNotificationManager(this).cancelNotification();
            finish();
            return;
        }
        // Stored only after every check has passed, so a later notification action reopens an
        // issue that is known to load.
        lastContentId = issue.contentId;

        setContentView(R.layout.reflow_activity);
        Toolbar toolbar = findViewById(R.id.reflow_toolbar);
        toolbar.setTitle(issue.issueName);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(v -> finish());

        viewPager = findViewById(R.id.reflow_view_pager);
        // A parameter of 0 is replaced with white, so the pager never gets the fully transparent
        // zero colour.
        int backgroundColor = AppParameters.READER_BACKGROUND_COLOR == 0 ? Color.WHITE : AppParameters.READER_BACKGROUND_COLOR;
        viewPager.setBackgroundColor(backgroundColor);
        viewPager.setAdapter(new ArticlesPagerAdapter());
        // A saved state wins over the intent extra, so after a rotation the reader stays on the
        // page turned to rather than the page it opened on.
        int startPage = savedInstanceState != null
                ? savedInstanceState.getInt(GenericConst.START_PAGE)
                : getIntent().getIntExtra(GenericConst.START_PAGE, 0);
        // Clamped into 0..size-1: with 4 articles, a start page of 9 opens page 3 and -2 opens
        // page 0; false jumps there without animation.
        viewPager.setCurrentItem(Math.max(0, Math.min(startPage, articles.size() - 1)), false);
        // Added after setCurrentItem, so the first jump does not reach onArticleSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onArticleSelected(position);
            }
        });

        findViewById(R.id.bookmark_button).setOnClickListener(v -> addBookmarkForCurrentPage());
        playPauseButton = findViewById(R.id.tts_play_pause_button);
        // One button toggles: while PLAYING it pauses, and in any other state, stopped or paused,
        // it plays.
        playPauseButton.setOnClickListener(v -> {
            if (speechState == SpeechState.PLAYING) pauseSpeech();
            else playSpeech();
        });
        findViewById(R.id.tts_stop_button).setOnClickListener(v -> stopSpeech());
        // The controls are hidden when speech is off, which matches textToSpeech staying null
        // below.
        findViewById(R.id.tts_controls_layout).setVisibility(AppParameters.REFLOW_TEXT_TO_SPEECH_AVAILABLE ? View.VISIBLE : View.GONE);

        // Created whenever the reader opens, even with speech off, so stopSpeech and onDestroy
        // always have it to cancel through.
        ttsNotificationManager = new TTSNotificationManager(this).setTitle(issue.issueName);
        if (AppParameters.REFLOW_TEXT_TO_SPEECH_AVAILABLE) {
            // The engine initialises asynchronously; onTextToSpeechInit runs later and sets
            // ttsReady.
            textToSpeech = new TextToSpeech(this, this::onTextToSpeechInit);
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
        // Handled last, once the engine and the buttons exist; a play command that arrives before
        // the engine is ready is kept in playWhenReady.
        handleTtsIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and the command then runs against this existing
        // reader rather than a new one.
        setIntent(intent);
        handleTtsIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is null when onCreate finished early, so nothing is saved in that case.
        if (viewPager != null) outState.putInt(GenericConst.START_PAGE, viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // stop drops any queued utterances before shutdown releases the engine; the notification
        // is cancelled so it does not outlive the reader.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (ttsNotificationManager != null) ttsNotificationManager.cancelNotification();
        super.onDestroy();
    }

    //region ARTICLES

    private boolean loadArticles() {
        // A missing file gives IOException and malformed content gives JSONException; both are
        // caught and logged below.
        File reflowFile = new File(LocalStorageManager.getLocalStorageManagerSharedInstance().getIssueFolder(issue), REFLOW_FILE_NAME);
        try {
            // Reads the whole file into memory as UTF-8 and needs a top-level "articles" array;
            // getJSONArray throws when that array is missing.
            JSONArray articlesArray = new JSONObject(new String(Files.readAllBytes(reflowFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("articles");
            for (int i = 0; i < articlesArray.length(); i++) {
                JSONObject articleObject = articlesArray.getJSONObject(i);
                Article article = new Article();
                // optString gives "" for a missing title or theme; an empty theme is hidden on its
                // page.
                article.title = articleObject.optString("title");
                article.theme = articleObject.optString("theme");
                JSONArray paragraphs = articleObject.optJSONArray("paragraphs");
                // An article without paragraphs keeps only its title, both on screen and when read
                // aloud.
                for (int j = 0; paragraphs != null && j < paragraphs.length(); j++) {
                    article.paragraphs.add(paragraphs.getString(j));
                }
                articles.add(article);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Reflow articles not read from " + reflowFile, e);
        }
        // Success means at least one article: an empty array closes the reader, while an exception
        // part way through keeps the articles read before it.
        return !articles.isEmpty();
    }

    private void onArticleSelected(int position) {
        // Swiping while stopped leaves speech untouched.
        if (speechState == SpeechState.STOPPED) return;
        speakingArticle = position;
        // The new article is read from its title; while PAUSED only the position moves, so the
        // next play starts on the page now shown.
        speakingPart = 0;
        // speakCurrentArticle stops the current queue first, so the rest of the old article is
        // dropped.
        if (speechState == SpeechState.PLAYING) speakCurrentArticle();
    }

    /**
     * Each page is inflated afresh from the article at its position whenever the pager asks for
     * it.
     */
    private class ArticlesPagerAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return articles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.reflow_article_layout, container, false);
            Article article = articles.get(position);
            ((TextView) page.findViewById(R.id.article_theme_text_view)).setText(article.theme);
            // The theme line collapses when it is empty, so the title moves up.
            page.findViewById(R.id.article_theme_text_view).setVisibility(TextUtils.isEmpty(article.theme) ? View.GONE : View.VISIBLE);
            ((TextView) page.findViewById(R.id.article_title_text_view)).setText(article.title);
            ((TextView) page.findViewById(R.id.article_body_text_view)).setText(TextUtils.join("\n\n", article.paragraphs));
            // The position tag lets saveThumbnail find this page with findViewWithTag.
            page.setTag(position);
            // instantiateItem has to add the view to the container itself and return it as the key
            // for the page.
            container.addView(page);
            return page;
        }
    }

    //endregion

    //region BOOKMARKS

    private void addBookmarkForCurrentPage() {
        // The current pager item is the article index; it serves as the bookmark's page number and
        // as the name of the thumbnail file.
        int page = viewPager.getCurrentItem();
        Bookmark bookmark = new Bookmark();
        bookmark.contentId = issue.contentId;
        bookmark.label = articles.get(page).title;
        bookmark.pageNumber = page;
        // addBookmark answers false when the bookmark already exists; the thumbnail is written
        // only for a new bookmark, and the toast tells which case happened.
        boolean added = BookmarksManager.getBookmarksManager().addBookmark(this, bookmark);
        if (added) saveThumbnail(page);
        Toast.makeText(this, added ? R.string.bookmark_added : R.string.bookmark_already_added, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves a small image of the page as {@code <issue folder>/thumbCache/<page>.bin} (PNG) for the
     * bookmarks screen; the first page's image also stands for the issue.
     */
    private void saveThumbnail(int page) {
        View pageView = viewPager.findViewWithTag(page);
        // Only pages the pager has created can be found, and a page not yet laid out, with zero
        // width or height, cannot be drawn, so nothing is saved.
        if (pageView == null || pageView.getWidth() == 0 || pageView.getHeight() == 0) return;
        File thumbFolder = new File(issue.getLocalStoragePath(), "thumbCache");
        // The folder is created on first use; if mkdirs fails, the save is skipped.
        if (!thumbFolder.isDirectory() && !thumbFolder.mkdirs()) return;
        float scale = 0.25f;
        // Example: a 1080×1920 page gives a 270×480 bitmap; Math.max keeps each side at least 1
        // pixel for a very small view.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (pageView.getWidth() * scale)),
                Math.max(1, (int) (pageView.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled with white first, so transparent areas of the page come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        // Scaling the canvas rather than the view draws the whole page into the quarter-size
        // bitmap.
        canvas.scale(scale, scale);
        pageView.draw(canvas);
        // Page 0 is written once; any other page writes its own file and also writes 0.bin when no
        // issue image exists yet. Example: bookmarking page 5 first writes 5.bin and 0.bin, and a
        // later bookmark on page 7 writes only 7.bin.
        for (int index : page == 0 ? new int[]{0} : new int[]{page, 0}) {
            File thumbFile = new File(thumbFolder, String.format(Locale.US, "%d.bin", index));
            if (index != page && thumbFile.exists()) continue;
            // try-with-resources closes the stream even when compress or the write fails; the
            // failure is logged and the next file is still tried.
            try (OutputStream out = new FileOutputStream(thumbFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.w(TAG, "Thumbnail not saved", e);
            }
        }
        // Recycled only after both writes, to free its pixel memory at once.
        bitmap.recycle();
    }

    //endregion

    //region TEXT TO SPEECH

    private boolean isTtsIntent(Intent intent) {
        // A speech command is recognised by the category extra alone; handleTtsIntent reads its
        // action afterwards.
        return intent != null && TextUtils.equals(intent.getStringExtra(INTENT_CATEGORY_EXTRA), getPackageName() + ".category.TTS");
    }

    private void handleTtsIntent(Intent intent) {
        // Ordinary intents and speech intents without an action are ignored, and an unknown action
        // falls through every branch without effect.
        if (!isTtsIntent(intent) || intent.getAction() == null) return;
        String action = intent.getAction();
        if (action.equals(getPackageName() + ".tts.ACTION_PLAY")) playSpeech();
        else if (action.equals(getPackageName() + ".tts.ACTION_PAUSE")) pauseSpeech();
        else if (action.equals(getPackageName() + ".tts.ACTION_STOP")) stopSpeech();
    }

    private void onTextToSpeechInit(int status) {
        // Any status other than SUCCESS leaves ttsReady false, so later play requests keep being
        // deferred in playWhenReady.
        ttsReady = status == TextToSpeech.SUCCESS;
        if (!ttsReady) {
            Log.w(TAG, "Text to speech unavailable: " + status);
            return;
        }
        // The language is set before any deferred play runs, so the first utterance already uses
        // it.
        textToSpeech.setLanguage(Locale.FRENCH);
        // A play requested before initialisation, from a button or from a notification handled in
        // onCreate, starts now, and only once.
        if (playWhenReady) {
            playWhenReady = false;
            playSpeech();
        }
    }

    private void playSpeech() {
        // A repeated play while already playing does nothing, and nothing happens at all with
        // speech off.
        if (textToSpeech == null || speechState == SpeechState.PLAYING) return;
        if (!ttsReady) {
            playWhenReady = true;
            return;
        }
        // Only from STOPPED does reading restart on the page shown; from PAUSED the saved article
        // and part are kept.
        if (speechState == SpeechState.STOPPED) {
            speakingArticle = viewPager.getCurrentItem();
            speakingPart = 0;
        }
        speechState = SpeechState.PLAYING;
        // The button shows the next action it offers, so it reads pause while speech plays.
        playPauseButton.setText(R.string.pause);
        speakCurrentArticle();
        ttsNotificationManager.showPauseNotification();
    }

    private void pauseSpeech() {
        // Only a playing reader can pause; the state is set first, so listener callbacks posted to
        // the UI thread run later, see PAUSED and change nothing.
        if (speechState != SpeechState.PLAYING) return;
        speechState = SpeechState.PAUSED;
        textToSpeech.stop();
        playPauseButton.setText(R.string.play);
        ttsNotificationManager.showPlayNotification();
    }

    private void stopSpeech() {
        // Also drops a play that is waiting for the engine; the null checks let it run in any
        // state and before the views exist, since the error and end-of-issue paths call it too.
        playWhenReady = false;
        if (textToSpeech != null) textToSpeech.stop();
        speechState = SpeechState.STOPPED;
        // speakingArticle is left as it is, because the next play takes the page shown instead.
        speakingPart = 0;
        if (playPauseButton != null) playPauseButton.setText(R.string.play);
        if (ttsNotificationManager != null) ttsNotificationManager.cancelNotification();
    }

    /** Queues the parts of the article being read, from the one to go on from. */
    private void speakCurrentArticle() {
        // Stopping first empties the engine's queue; each part is added with QUEUE_ADD, so old
        // parts would otherwise be read first.
        textToSpeech.stop();
        Article article = articles.get(speakingArticle);
        List<String> parts = new ArrayList<>();
        // Part 0 is the title and part n is the n-th paragraph counting from 1, which matches
        // speakingPart.
        parts.add(article.title);
        parts.addAll(article.paragraphs);
        // Starting at speakingPart resumes mid-article. Example: article 2 with a title and 3
        // paragraphs, resumed at part 2, queues the ids 2_2 and 2_3_last.
        for (int part = speakingPart; part < parts.size(); part++) {
            // "<article>_<part>", with "_last" after the last part of the article.
            String utteranceId = speakingArticle + UTTERANCE_SEPARATOR + part + (part == parts.size() - 1 ? UTTERANCE_SEPARATOR + "last" : "");
            // A null params bundle uses the engine's defaults; the id is what the listener
            // receives back.
            textToSpeech.speak(parts.get(part), TextToSpeech.QUEUE_ADD, null, utteranceId);
        }
    }

    /**
     * Engine callbacks arrive off the UI thread, so each one posts its work to that thread, and
     * the state fields and views are touched from one thread only.
     */
    private final UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(() -> {
                // Example: "3_0" splits to ["3","0"] and "3_5_last" to ["3","5","last"]; ids[1] is
                // the part either way.
                String[] ids = utteranceId.split(UTTERANCE_SEPARATOR);
                // Callbacks for an article no longer being read, or that arrive after a pause or
                // stop, are ignored so they cannot move speakingPart.
                if (speechState == SpeechState.PLAYING && Integer.parseInt(ids[0]) == speakingArticle) {
                    speakingPart = Integer.parseInt(ids[1]);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(() -> {
                String[] ids = utteranceId.split(UTTERANCE_SEPARATOR);
                // Only an id with a third element, which marks the last part, ends an article; the
                // other parts finish without effect here.
                if (speechState != SpeechState.PLAYING || ids.length < 3 || Integer.parseInt(ids[0]) != speakingArticle) return;
                // The article is read: go on with the next one, or stop after the last.
                if (speakingArticle + 1 < articles.size()) {
                    // Turning the page fires onArticleSelected, which resets the part and queues
                    // the next article, so reading carries on across the page change.
                    viewPager.setCurrentItem(speakingArticle + 1);
                } else {
                    // After the last article, reading stops and the notification is cancelled.
                    stopSpeech();
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            // Any utterance error ends reading altogether rather than skipping the failing part.
            runOnUiThread(ReflowActivity.this::stopSpeech);
        }
    };

    //endregion
}
