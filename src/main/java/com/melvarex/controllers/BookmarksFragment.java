/*
 * Lists saved bookmarks grouped under issue headers and lets the user open or delete them.
 * BookmarksManager loads them from storage in onViewCreated and again on each onResume.
 * refreshAdapters, passed as the load callback, turns the manager's list into flat header and
 * bookmark rows for BookmarksView. Clicks arrive as positions in those rows and are mapped back to
 * bookmark-list indices before the issue is opened at the bookmarked page, or the bookmark is
 * removed and saved. Analytics logging skips resumes caused by rotation, using the saved
 * orientation.
 */
package com.melvarex.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvarex.actions.ReadIssueAction;
import com.melvarex.helpers.AnalyticsManager;
import com.melvarex.helpers.BookmarksManager;
import com.melvarex.model.Bookmark;
import com.melvarex.model.Issue;
import com.melvarex.views.bookmarks.BookmarkItemView;
import com.melvarex.views.bookmarks.BookmarksView;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookmarksFragment extends Fragment {

    private GenericMagDataHolder genericMagDataHolder;
    private BookmarksManager bookmarksManager;

    private BookmarksView bookmarksView;
    private boolean rotated = false;

    /**
     * Both handlers ignore clicks on header rows, since no bookmark stands behind them.
     */
    private final BookmarksView.BookmarksViewCallback bookmarksViewCallback = new BookmarksView.BookmarksViewCallback() {
        @Override
        public void onBookmarkClickedAtIndex(int index) {
            int bookmarkRealIndex = getBookmarkRealIndex(index);
            if (bookmarkRealIndex == -1) {
                return;
            }

            Bookmark bookmark = bookmarksManager.getBookmarksList().get(bookmarkRealIndex);
            Issue issue = genericMagDataHolder.getIssueByContentId(bookmark.contentId);

            Bundle params = new Bundle();
            // START_PAGE receives the stored page number unchanged; only the row label adds one.
            params.putInt("START_PAGE", bookmark.pageNumber);

            new ReadIssueAction(requireContext()).execute(issue, params);
        }

        @Override
        public void onDeleteButtonClickedAtIndex(int index) {
            int bookmarkRealIndex = getBookmarkRealIndex(index);
            if (bookmarkRealIndex == -1) {
                return;
            }

            // The rows are rebuilt right after removal, so flat positions match the shortened list
            // before the next click. The change is then written to storage.
            bookmarksManager.removeBookmarkAtPosition(bookmarkRealIndex);
            refreshAdapters();
            bookmarksManager.saveBookmarksData(requireContext());
        }

        // Converts a flat row position into a bookmark-list index by counting non-header rows up
        // to and including it, minus one. Example: in rows [header A, A p4, A p6, header B, B p1],
        // position 4 has non-header rows at 1, 2 and 4, giving index 2, the third bookmark.
        private int getBookmarkRealIndex(int index) {
            boolean clickedIsHeader = bookmarksView.getBookmarkItemViewAdapterList().get(index).isHeader;
            if (clickedIsHeader) {
                return -1;
            }

            int bookmarkRealIndex = -1;
            for (int i = 0; i <= index; i++) {
                boolean itemIsHeader = bookmarksView.getBookmarkItemViewAdapterList().get(i).isHeader;
                if (!itemIsHeader) {
                    bookmarkRealIndex++;
                }
            }
            return bookmarkRealIndex;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genericMagDataHolder = GenericMagDataHolder.getSharedInstance();
        bookmarksManager = BookmarksManager.getBookmarksManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookmarksView = (BookmarksView) inflater.inflate(R.layout.bookmarks_layout, container, false);
        bookmarksView.setBookmarksViewCallback(bookmarksViewCallback);
        return bookmarksView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBookmarks();
    }

    private void loadBookmarks() {
        bookmarksManager.loadBookmarksFromStorage(requireContext(), this::refreshAdapters);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadBookmarks();

        if (!rotated) {
            AnalyticsManager.getAnalyticsManagerInstance().addScreen("FAVORIS", null, null);
        }
        rotated = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ORIENTATION", getResources().getConfiguration().orientation);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        rotated = savedInstanceState != null && savedInstanceState.getInt("ORIENTATION") != getResources().getConfiguration().orientation;
    }

    private void refreshAdapters() {
        List<BookmarkItemView.BookmarkItemViewAdapter> bookmarkItemViewAdapterList = new ArrayList<>();
        String previousContentId = "";

        for (int i = 0; i < bookmarksManager.getBookmarksList().size(); i++) {
            Bookmark bookmark = bookmarksManager.getBookmarksList().get(i);

            BookmarkItemView.BookmarkItemViewAdapter bookmarkItemViewAdapter = new BookmarkItemView.BookmarkItemViewAdapter();
            final Issue issue = genericMagDataHolder.getIssueByContentId(bookmark.contentId);

            // A bookmark whose content id differs from the previous bookmark's first yields a
            // header row for its issue; i-- then revisits the same bookmark so it also gets its
            // own row. Example: bookmarks A page 3, A page 5 and B page 0 give header A, A 4, A 6,
            // header B, B 1. A content id that reappears after a different one gets a second
            // header.
            if (TextUtils.equals(previousContentId, bookmark.contentId)) {
                bookmarkItemViewAdapter.isHeader = false;
                bookmarkItemViewAdapter.thumbFilePath = getThumbFilePathAtIndex(issue.getLocalStoragePath(), bookmark.pageNumber);
                bookmarkItemViewAdapter.label = bookmark.label;
                // The label shows the stored page number plus one, while the thumbnail above uses
                // the stored value.
                bookmarkItemViewAdapter.pageNumber = bookmark.pageNumber + 1;
            } else {
                bookmarkItemViewAdapter.isHeader = true;
                // Header rows show the thumbnail at index 0 and use the issue name as their label.
                bookmarkItemViewAdapter.thumbFilePath = getThumbFilePathAtIndex(issue.getLocalStoragePath(), 0);
                bookmarkItemViewAdapter.label = issue.issueName;
                previousContentId = bookmark.contentId;
                i--;
            }

            bookmarkItemViewAdapterList.add(bookmarkItemViewAdapter);
        }

        bookmarksView.fillContentsGridViewWithData(bookmarkItemViewAdapterList);
    }

    private String getThumbFilePathAtIndex(String localStoragePath, int index) {
        // Builds "<storage path>/thumbCache/<index>.bin", so index 12 gives
        // ".../thumbCache/12.bin". Locale.US keeps the number in ASCII digits whatever the device
        // locale.
        return String.format(Locale.US, "%s/thumbCache/%d.bin", localStoragePath, index);
    }
}
