/*
 * Fetches and parses feed XML off the main thread, then publishes the result through a field and
 * an EventBus event. loadRssFeed copies the current tag name and runs downloadAndParse on a shared
 * single-thread executor. It then swaps rssArticleList on the main looper before posting the
 * event, so main-thread subscribers read the new list when they handle it. parseItems walks
 * pull-parser events, builds one RssFeedItem between each item start and end tag, and hands child
 * elements to readItemElement.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.melvarex.events.RssFeedLoadedEvent;
import com.melvarex.model.GenericConst;
import com.melvarex.model.RssFeedItem;
import com.melvarex.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an RSS 2.0 feed on a background thread, reads its items and keeps them. Once a feed is
 * read, the items replace the previous ones on the main thread and a RssFeedLoadedEvent tagged
 * with the feed URL is posted. A failed download or parse keeps the previous items and posts
 * nothing.
 * <p>
 * Per item: title, link, description, pubDate, the image (an {@code <enclosure>} of an image type,
 * or {@code <media:content>} / {@code <media:thumbnail>}), the element named by setRssTagName
 * ("category" by default) and the access permission element {@code <access>free|subscribers</access>}.
 */
public class RssFeedHelper extends ContextWrapper {
    private static final String TAG = "RssFeedHelper";
    private static final String DEFAULT_TAG_NAME = "category";
    private static final String ACCESS_ELEMENT = "access";
    private static final int TIMEOUT_MS = 15000;
    /**
     * The executor is static and single-threaded, so loads from every helper instance run one at a
     * time in the order they were queued, and two feeds never download at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is volatile so a value set on one thread is seen by loadRssFeed called on another. It
     * is never empty, because setRssTagName falls back to DEFAULT_TAG_NAME.
     */
    private volatile String rssTagName = DEFAULT_TAG_NAME;
    /**
     * The list is only ever replaced by a new unmodifiable list on the main thread and is never
     * changed in place.
     */
    private List<RssFeedItem> rssArticleList = Collections.emptyList();

    public RssFeedHelper(Context base) {
        super(base);
    }

    /**
     * @return the items of the last feed read, unmodifiable; empty before any load
     */
    public List<RssFeedItem> getRssArticleList() {
        return rssArticleList;
    }

    public void setRssTagName(String rssTagName) {
        // A new name applies only to loads started after this call, because loadRssFeed copies the
        // value when it queues its task.
        this.rssTagName = Utils.isEmptyString(rssTagName) ? DEFAULT_TAG_NAME : rssTagName;
    }

    public void loadRssFeed(final String feedUrl) {
        // With no URL, nothing is queued and no RssFeedLoadedEvent is posted.
        if (Utils.isEmptyString(feedUrl)) {
            return;
        }
        // The name is copied now, so a later setRssTagName cannot change how this already-queued
        // load is parsed.
        final String tagName = rssTagName;
        EXECUTOR.execute(() -> {
            try {
                final List<RssFeedItem> items = downloadAndParse(feedUrl, tagName);
                // The field is assigned and the event posted in the same main-thread runnable, so
                // a subscriber always sees the list belonging to its feed URL.
                mainHandler.post(() -> {
                    rssArticleList = Collections.unmodifiableList(items);
                    EventBus.getDefault().post(new RssFeedLoadedEvent(feedUrl));
                });
            } catch (IOException | XmlPullParserException e) {
                // Only I/O and XML errors are caught. rssArticleList keeps its old items and no
                // event is posted for the failure.
                Log.w(TAG, "RSS feed not loaded: " + feedUrl, e);
            }
        });
    }

    private static List<RssFeedItem> downloadAndParse(String feedUrl, String tagName) throws IOException, XmlPullParserException {
        // Connecting and reading may each wait up to TIMEOUT_MS (15 s) before the call fails with
        // an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, for example 304 or 404, becomes an IOException, so
            // loadRssFeed logs it and keeps the previous items.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream inputStream = connection.getInputStream()) {
                return parseItems(inputStream, tagName);
            }
        } finally {
            // This runs whether parsing succeeded or threw, after try-with-resources has closed
            // the stream.
            connection.disconnect();
        }
    }

    /**
     * Reads every {@code <item>} of the stream; elements outside items (the channel's own title,
     * link, image...) are skipped. The encoding is taken from the XML declaration.
     */
    static List<RssFeedItem> parseItems(InputStream inputStream, String tagName) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Element names are compared as the feed writes them, prefix included ("dc:subject", "media:content").
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);
        List<RssFeedItem> items = new ArrayList<>();
        // A new item start tag replaces any item not yet closed, so only items with a matching end
        // tag reach the list.
        RssFeedItem item = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new RssFeedItem();
                    // The default is set before any child is read, so an item without an access
                    // element counts as free. readItemElement overwrites it only with a non-empty
                    // value.
                    item.accessPermission = RssFeedItem.ACCESS_FREE;
                } else if (item != null) {
                    readItemElement(parser, name, tagName, item);
                }
            } else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                items.add(item);
                item = null;
            }
            // After readItemElement has used nextText(), the parser sits on that element's end
            // tag, and this call moves past it. The loop never sees child end tags; it only needs
            // the item's.
            eventType = parser.next();
        }
        return items;
    }

    private static void readItemElement(XmlPullParser parser, String name, String tagName, RssFeedItem item) throws IOException, XmlPullParserException {
        // The configured tag element is tested first: it may be any element name.
        if (name.equals(tagName)) {
            // nextText() returns the element's text and leaves the parser on its end tag. It
            // throws XmlPullParserException if the element contains child elements, which fails
            // the whole load.
            String tag = parser.nextText().trim();
            // Only the first non-empty value is kept: an item with two category elements gets the
            // first one's text.
            if (Utils.isEmptyString(item.tag)) {
                item.tag = tag;
            }
            return;
        }
        // This is reached only when the name differs from the tag name, so setting the tag name
        // to, for example, "title" leaves titles unread.
        switch (name) {
            case "title":
                // Unlike the tag and the image, a repeated title, link, description or pubDate
                // overwrites the earlier one, so the last one wins.
                item.title = parser.nextText().trim();
                break;
            case "link":
                item.link = parser.nextText().trim();
                break;
            case "description":
                item.description = parser.nextText().trim();
                break;
            case "pubDate":
                item.publicationTimestamp = parseDate(parser.nextText().trim());
                break;
            case ACCESS_ELEMENT:
                String access = parser.nextText().trim();
                // An empty access element keeps the ACCESS_FREE default set at the item start.
                if (!Utils.isEmptyString(access)) {
                    item.accessPermission = access;
                }
                break;
            case "enclosure":
                String type = parser.getAttributeValue(null, "type");
                // An enclosure with no type is taken as an image. For example, type="audio/mpeg"
                // is skipped and type="image/jpeg" is accepted.
                if (type == null || type.startsWith("image/")) {
                    setImageUrl(item, parser.getAttributeValue(null, "url"));
                }
                break;
            case "media:content":
            case "media:thumbnail":
                // Attributes are read on the start tag and the parser is not advanced, so any
                // children are walked by the main loop.
                setImageUrl(item, parser.getAttributeValue(null, "url"));
                break;
            default:
                break;
        }
    }

    private static void setImageUrl(RssFeedItem item, String url) {
        // The first image of the item wins.
        if (Utils.isEmptyString(item.imageUrl) && !Utils.isEmptyString(url)) {
            // Together the two checks make the first non-empty URL stick: a later media:thumbnail
            // cannot replace an earlier enclosure.
            item.imageUrl = url.trim();
        }
    }

    /**
     * Dates as GenericConst.RSS_DATE_FORMAT_1 (RSS 2.0, "Tue, 04 Mar 2025 08:30:00 +0100") or
     * GenericConst.RSS_DATE_FORMAT_2 (ISO, "2025-04-15T11:00:00+02:00") write them; 0 when unreadable.
     */
    private static long parseDate(String text) {
        // A new SimpleDateFormat is made for each attempt, and Locale.US lets English day and
        // month names parse whatever the device language is.
        for (String pattern : new String[]{GenericConst.RSS_DATE_FORMAT_1, GenericConst.RSS_DATE_FORMAT_2}) {
            try {
                // parse() reads from the start of the text and ignores anything after a match. The
                // first pattern that parses wins, so a date the first pattern can read never
                // reaches the second.
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        // 0 is the "no date" value, and getRssFeedItemViewAdapter shows no time for it.
        return 0;
    }
}
