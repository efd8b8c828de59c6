package com.melvarex.views.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.actions.AppOnStandInServerTest;
import com.melvarex.views.ContentsGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverViewsTest extends AppOnStandInServerTest {

    @Test
    public void contentsGridAsksForMoreOnceAtItsEnd() {
        Activity host = start(Activity.class, null);
        ContentsGridView gridView = new ContentsGridView(host);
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
        host.setContentView(gridView);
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
}
