package com.melvarex.views.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.events.IssueDownloadEvent;
import com.melvarex.views.ContentsGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void coverShowsLockedPricedAndDownloadingIssuesDifferently() {
        IssueCoverView coverView = new IssueCoverView(activity);

        IssueCoverView.IssueCoverViewAdapter locked = new IssueCoverView.IssueCoverViewAdapter();
        locked.isLocked = true;
        coverView.fillViewWithData(locked);
        assertTrue(shown(coverView, R.id.lock_image_view));
        assertTrue(!shown(coverView, R.id.price_text_view) && !shown(coverView, R.id.download_progress_bar));

        IssueCoverView.IssueCoverViewAdapter priced = new IssueCoverView.IssueCoverViewAdapter();
        priced.price = "4,99 €";
        coverView.fillViewWithData(priced);
        assertTrue(!shown(coverView, R.id.lock_image_view) && shown(coverView, R.id.price_text_view));
        assertEquals("4,99 €", ((TextView) coverView.findViewById(R.id.price_text_view)).getText().toString());

        IssueCoverView.IssueCoverViewAdapter downloading = new IssueCoverView.IssueCoverViewAdapter();
        downloading.coverLayerViewAdapter.downloadState = IssueDownloadEvent.DownloadState.RUNNING;
        downloading.coverLayerViewAdapter.downloadProgress = 40;
        int[] stops = new int[2];
        downloading.coverLayerViewAdapter.coverLayerViewCallback = new CoverLayerView.CoverLayerViewCallback() {
            @Override
            public void onStopDownloadButtonClicked() {
                stops[0]++;
            }

            @Override
            public void onRestartDownloadButtonClicked() {
                stops[1]++;
            }
        };
        coverView.fillViewWithData(downloading);
        assertTrue(shown(coverView, R.id.download_progress_bar) && shown(coverView, R.id.stop_download_button));
        assertTrue(!shown(coverView, R.id.lock_image_view) && !shown(coverView, R.id.restart_download_button));
        assertEquals("Téléchargement 40 %", ((TextView) coverView.findViewById(R.id.download_state_text_view)).getText().toString());

        // A later state change keeps the bound callback; the end of the download hides the layer.
        coverView.getCoverLayerView().updateDownloadState(IssueDownloadEvent.DownloadState.RUNNING, 70);
        coverView.findViewById(R.id.stop_download_button).performClick();
        assertEquals(1, stops[0]);
        coverView.getCoverLayerView().updateDownloadState(IssueDownloadEvent.DownloadState.STOPPED, 70);
        assertTrue(!shown(coverView, R.id.stop_download_button) && shown(coverView, R.id.restart_download_button));
        coverView.findViewById(R.id.restart_download_button).performClick();
        assertEquals(1, stops[1]);
        coverView.getCoverLayerView().updateDownloadState(null, 100);
        assertTrue(!shown(coverView, R.id.download_progress_bar) && !shown(coverView, R.id.stop_download_button));
    }

    @Test
    public void contentsGridAsksForMoreOnceAtItsEnd() {
        ContentsGridView gridView = new ContentsGridView(activity);
        int[] asked = new int[1];
        List<Integer> clicked = new ArrayList<>();
        ContentsGridView.ContentsListViewCallback callback = new ContentsGridView.ContentsListViewCallback() {
            @Override
            public void onItemClickedAtIndex(int index) {
                clicked.add(index);
            }

            @Override
            public void onScrollBottomReached() {
                asked[0]++;
            }
        };
        gridView.setContentsListViewCallback(callback);
        activity.setContentView(gridView);
        List<IssueCoverView.IssueCoverViewAdapter> adapters = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            adapters.add(new IssueCoverView.IssueCoverViewAdapter());
        }
        gridView.appendAdaptersWithData(adapters);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, asked[0]);
        assertNull(gridView.getCoverViewAtIndex(29));

        gridView.getCoverViewAtIndex(1).performClick();
        assertEquals(List.of(1), clicked);

        gridView.findViewById(R.id.recycler_view).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked[0]);
        assertNotNull(gridView.getCoverViewAtIndex(29));

        // The same list size does not ask twice; a longer list asks again at its new end.
        gridView.findViewById(R.id.recycler_view).scrollBy(0, 100000);
        adapters.add(new IssueCoverView.IssueCoverViewAdapter());
        gridView.appendAdaptersWithData(adapters);
        shadowOf(Looper.getMainLooper()).idle();
        gridView.findViewById(R.id.recycler_view).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, asked[0]);
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    public void issueDetailsShowHeaderSectionsAndCovers() {
        IssueDetailsLayout layout = (IssueDetailsLayout) activity.getLayoutInflater()
                .inflate(R.layout.issue_details_layout, null, false);
        List<Integer> clicked = new ArrayList<>();
        String[] pressed = new String[1];
        IssueDetailsLayout.IssueDetailsLayoutCallback layoutCallback = new IssueDetailsLayout.IssueDetailsLayoutCallback() {
            @Override
            public void onItemClickedAtIndex(int index) {
                clicked.add(index);
            }

            @Override
            public void onScrollBottomReached() {
            }
        };
        IssueDetailsHeaderView.HeaderViewCallback headerCallback = new HeaderCallback(pressed);
        layout.setIssueDetailsLayoutCallback(layoutCallback);
        layout.setHeaderViewCallback(headerCallback);
        activity.setContentView(layout);

        IssueDetailsHeaderView.HeaderViewAdapter header = new IssueDetailsHeaderView.HeaderViewAdapter();
        header.title = "Numéro 101";
        header.mainAction = "Acheter 4,99 €";
        header.mainActionAvailable = true;
        header.tableOfContentsAvailable = true;
        layout.getViewAdaptersList().add(header);
        layout.getViewAdaptersList().add("Autres numéros");
        layout.getViewAdaptersList().add(new IssueCoverView.IssueCoverViewAdapter());
        layout.getViewAdaptersList().add(new IssueCoverView.IssueCoverViewAdapter());
        layout.updateAllViews();
        shadowOf(Looper.getMainLooper()).idle();

        IssueDetailsHeaderView headerView = layout.getHeaderView();
        assertEquals("Numéro 101", ((TextView) headerView.findViewById(R.id.header_title_text_view)).getText().toString());
        assertTrue(shown(headerView, R.id.table_of_contents_button) && !shown(headerView, R.id.extract_button));
        assertTrue(!shown(headerView, R.id.subscribe_button) && !shown(headerView, R.id.sign_in_button));
        headerView.findViewById(R.id.main_action_button).performClick();
        assertEquals("main", pressed[0]);
        View section = ((RecyclerView) layout.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1);
        assertEquals("Autres numéros", ((TextView) section).getText().toString());
        assertNull(layout.getIssueCoverViewAtIndex(1));
        assertNotNull(layout.getIssueCoverViewAtIndex(3));

        layout.getIssueCoverViewAtIndex(3).performClick();
        assertEquals(List.of(3), clicked);

        headerView.setMainActionText("");
        assertTrue(!shown(headerView, R.id.main_action_button));
    }

    private static class HeaderCallback implements IssueDetailsHeaderView.HeaderViewCallback {
        private final String[] pressed;

        HeaderCallback(String[] pressed) {
            this.pressed = pressed;
        }

        @Override public void onCoverPressed() { pressed[0] = "cover"; }
        @Override public void onExtractButtonPressed() { pressed[0] = "extract"; }
        @Override public void onTableOfContentsButtonPressed() { pressed[0] = "toc"; }
        @Override public void onShareButtonPressed() { pressed[0] = "share"; }
        @Override public void onMainActionButtonPressed() { pressed[0] = "main"; }
        @Override public void onSubscribeButtonPressed() { pressed[0] = "subscribe"; }
        @Override public void onSignInButtonPressed() { pressed[0] = "signIn"; }
    }
}
