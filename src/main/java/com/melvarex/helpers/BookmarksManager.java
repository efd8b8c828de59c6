/*
 * Holds one in-memory bookmark list mirrored in bookmarks.json in the app's files directory.
 * loadBookmarksFromStorage reads the file on a background thread and swaps the list on the main
 * thread, while addBookmark rereads the file synchronously, inserts and writes it back. Callers
 * change the list directly and call saveBookmarksData afterwards, because removeBookmarkAtPosition
 * does not write. A missing or unreadable file gives an empty list, and a partly bad file keeps
 * the entries read before the error.
 */
package com.melvarex.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvarex.model.Bookmark;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the reader's bookmarks on the device, in a private JSON file, grouped by issue (a new
 * bookmark goes after the last one of its issue).
 */
public class BookmarksManager {

    /** Called on the main thread once the bookmarks are loaded. */
    public interface BookmarksLoadedCallback {
        void onBookmarksLoaded();
    }

    private static final String TAG = "BookmarksManager";
    private static final String BOOKMARKS_FILE_NAME = "bookmarks.json";

    private static BookmarksManager bookmarksManager;

    /**
     * A single thread, so loads run in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same instance is handed out by getBookmarksList, so its contents change under callers
     * after a load or an add.
     */
    private final List<Bookmark> bookmarksList = new ArrayList<>();

    private BookmarksManager() {
    }

    public static synchronized BookmarksManager getBookmarksManager() {
        if (bookmarksManager == null) {
            bookmarksManager = new BookmarksManager();
        }
        return bookmarksManager;
    }

    /**
     * @return The live list of bookmarks; use it on the main thread.
     */
    public List<Bookmark> getBookmarksList() {
        return bookmarksList;
    }

    /**
     * Reads the bookmarks file off the main thread, then replaces the list and runs the callback
     * on the main thread.
     */
    public void loadBookmarksFromStorage(Context context, BookmarksLoadedCallback callback) {
        final File file = getBookmarksFile(context);
        executor.execute(() -> {
            final List<Bookmark> loaded = readBookmarks(file);
            mainHandler.post(() -> {
                // Cleared and refilled in one main-thread task, so readers on that thread never
                // see a half-built list.
                bookmarksList.clear();
                bookmarksList.addAll(loaded);
                callback.onBookmarksLoaded();
            });
        });
    }

    /**
     * Adds a bookmark after the last one of the same issue (or at the end), unless that page of
     * that issue is already bookmarked, and saves the list.
     * The list is read from the device first, so the bookmarks kept there stay and are checked.
     * @return false when the page was already bookmarked.
     */
    public boolean addBookmark(Context context, Bookmark bookmark) {
        // Reloading first replaces any unsaved in-memory change with the file contents.
        bookmarksList.clear();
        bookmarksList.addAll(readBookmarks(getBookmarksFile(context)));
        // insertPosition ends one past the last bookmark of the same issue. For example, with [A
        // p1, B p3, A p5], a new A p7 goes to index 3, a new B p2 goes to index 2, and a new A p5
        // returns false.
        int insertPosition = bookmarksList.size();
        for (int i = 0; i < bookmarksList.size(); i++) {
            Bookmark existing = bookmarksList.get(i);
            if (bookmark.contentId.equals(existing.contentId)) {
                // The duplicate check returns before any save, leaving the file unchanged.
                if (existing.pageNumber == bookmark.pageNumber) return false;
                insertPosition = i + 1;
            }
        }
        bookmarksList.add(insertPosition, bookmark);
        saveBookmarksData(context);
        return true;
    }

    public void removeBookmarkAtPosition(int position) {
        // Out-of-range positions are ignored, and the removal stays in memory until
        // saveBookmarksData runs.
        if (position >= 0 && position < bookmarksList.size()) bookmarksList.remove(position);
    }

    /**
     * Writes the current list to the device.
     */
    public void saveBookmarksData(Context context) {
        JSONArray array = new JSONArray();
        try {
            // A JSONException stops the loop, and the entries added before it are still written.
            for (Bookmark bookmark : bookmarksList) {
                JSONObject object = new JSONObject();
                object.put("contentId", bookmark.contentId);
                object.put("label", bookmark.label);
                object.put("pageNumber", bookmark.pageNumber);
                array.put(object);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Bookmark not written", e);
        }
        File file = getBookmarksFile(context);
        // The whole file is overwritten on each save.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "Bookmarks not saved", e);
        }
    }

    private static File getBookmarksFile(Context context) {
        return new File(context.getFilesDir(), BOOKMARKS_FILE_NAME);
    }

    private static List<Bookmark> readBookmarks(File file) {
        List<Bookmark> loaded = new ArrayList<>();
        if (!file.exists()) return loaded;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bookmark bookmark = new Bookmark();
                // contentId is required, and a missing one ends the read through the
                // JSONException; label defaults to empty and pageNumber to 0.
                bookmark.contentId = object.getString("contentId");
                bookmark.label = object.optString("label");
                bookmark.pageNumber = object.optInt("pageNumber");
                loaded.add(bookmark);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Bookmarks not read", e);
        }
        return loaded;
    }
}
