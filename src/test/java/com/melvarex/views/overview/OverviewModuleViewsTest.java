package com.melvarex.views.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.adapters.ApplicationsPagerAdapter;
import com.melvarex.adapters.BannerPagerAdapter;
import com.melvarex.model.AssociatedApplication;
import com.melvarex.model.BannerEntry;
import com.melvarex.model.CatalogEntry;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.ShortcutCoverView;
import com.melvarex.views.widget.BannerWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The overview modules, each created and filled the way OverviewFragment and the preview
 * delegates do it, laid out in an activity and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewModuleViewsTest {

    private AppCompatActivity activity;
    private LinearLayout root;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private <T extends View> T show(T view) {
        root.removeAllViews();
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        settle();
        return view;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void tap(ViewGroup parent, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    private RubricPreviewView.HorizontalCoverListCallback coverListCallback() {
        return new RubricPreviewView.HorizontalCoverListCallback() {
            @Override
            public void onItemClickedAtIndex(int index, String color) {
                reported.add(index + "/" + color);
            }

            @Override
            public void onPlusButtonClicked() {
                reported.add("more");
            }
        };
    }

    /** Covers, then the "see all" tile; a tap reports the tapped position. */
    private void checkCoverList(ViewGroup module, RecyclerView recyclerView, int coverCount) {
        assertEquals(coverCount + 1, recyclerView.getAdapter().getItemCount());
        View firstCover = recyclerView.getLayoutManager().findViewByPosition(0);
        assertTrue(firstCover instanceof IssueCoverView);
        assertTrue("covers are laid out", firstCover.getWidth() > 0 && firstCover.getHeight() > 0);
        tap(recyclerView, recyclerView.getLayoutManager().findViewByPosition(1));

        recyclerView.scrollToPosition(coverCount);
        settle();
        View tile = recyclerView.getLayoutManager().findViewByPosition(coverCount);
        assertTrue(tile instanceof ShortcutCoverView);
        tap(recyclerView, tile);

        module.findViewById(R.id.more_covers_button).performClick();
    }

    @Test
    public void previewModulesShowCoversTitleAndShortcutAndReportTaps() {
        RubricPreviewView rubricPreviewView = new RubricPreviewView(activity);
        RubricPreviewView.HorizontalCoverListCallback callback = coverListCallback();
        RubricPreviewView.RubricPreviewViewAdapter rubricAdapter = new RubricPreviewView.RubricPreviewViewAdapter();
        rubricAdapter.title = "Cuisine";
        rubricAdapter.mainColor = 0xFFAA0000;
        rubricAdapter.backgroundColor = -1;
        rubricAdapter.isShortcutViewShown = true;
        for (int i = 0; i < 3; i++) {
            rubricAdapter.addCoverViewAdapter(new IssueCoverView.IssueCoverViewAdapter());
        }
        rubricPreviewView.setHorizontalCoverListCallback(callback);
        show(rubricPreviewView).fillViewWithData(rubricAdapter);
        settle();

        assertEquals("Cuisine", ((TextView) rubricPreviewView.findViewById(R.id.title_text_view)).getText().toString());
        checkCoverList(rubricPreviewView, rubricPreviewView.findViewById(R.id.recycler_view), 3);
        assertEquals(Arrays.asList("1/" + 0xFFAA0000, "3/" + 0xFFAA0000, "more"), reported);

        reported.clear();
        CategoryPreviewView categoryPreviewView = new CategoryPreviewView(activity);
        CategoryPreviewView.CategoryPreviewViewAdapter categoryAdapter = new CategoryPreviewView.CategoryPreviewViewAdapter();
        categoryAdapter.title = "Hors-séries";
        categoryAdapter.mainColor = -1;
        categoryAdapter.backgroundColor = -1;
        categoryAdapter.isShortcutViewShown = true;
        for (int i = 0; i < 2; i++) {
            categoryAdapter.addCoverViewAdapter(new IssueCoverView.IssueCoverViewAdapter());
        }
        categoryPreviewView.setHorizontalCoverListCallback(new CategoryPreviewView.HorizontalCoverListCallback() {
            @Override
            public void onItemClickedAtIndex(int index, String color) {
                callback.onItemClickedAtIndex(index, color);
            }

            @Override
            public void onPlusButtonClicked() {
                callback.onPlusButtonClicked();
            }
        });
        show(categoryPreviewView).fillViewWithData(categoryAdapter);
        settle();

        assertEquals("Hors-séries", ((TextView) categoryPreviewView.findViewById(R.id.title_text_view)).getText().toString());
        checkCoverList(categoryPreviewView, categoryPreviewView.findViewById(R.id.recycler_view), 2);
        assertEquals(Arrays.asList("1/-1", "2/-1", "more"), reported);
    }

    private static boolean isSelected(DotsIndicatorView dots, int index, int selectedDrawable) {
        Drawable drawable = ((ImageView) dots.getChildAt(index)).getDrawable();
        return drawable.getConstantState() == ContextCompat.getDrawable(dots.getContext(), selectedDrawable).getConstantState();
    }

    @Test
    public void bannerWrapsItsPagesMovesItsDotsAndReportsTaps() {
        List<BannerEntry.BannerImage> images = Arrays.asList(new BannerEntry.BannerImage(), new BannerEntry.BannerImage());
        List<BannerEntry.BannerImage> tapped = new ArrayList<>();

        BannerView bannerView = new BannerView(activity);
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(activity.getSupportFragmentManager());
        bannerPagerAdapter.setImagesList(images);
        bannerPagerAdapter.setBannerImageClickListener(tapped::add);
        bannerView.getViewPager().setAdapter(bannerPagerAdapter);
        bannerView.createDotsIfAny(images.size(), 3000L);
        show(bannerView);

        ViewPager pager = bannerView.getViewPager();
        DotsIndicatorView dots = bannerView.findViewById(R.id.dots_indicator_view);
        assertEquals(2, dots.getChildCount());
        assertTrue(isSelected(dots, 0, R.drawable.white_dot_selected_item));

        // Auto-scroll: page 1, then page 2 showing the first image again, and on. Each step stands
        // for an animation frame (the pager's scroll only moves when drawn).
        for (int page = 1; page <= 3; page++) {
            for (int step = 0; step < 30; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                pager.computeScroll();
            }
            assertEquals(page, pager.getCurrentItem());
            assertTrue(isSelected(dots, page % 2, R.drawable.white_dot_selected_item));
            assertTrue(!isSelected(dots, (page + 1) % 2, R.drawable.white_dot_selected_item));
        }
        bannerView.stopAutomaticAnimationIfAny();

        // A tap on the page shown: page 5 shows the second image.
        pager.setCurrentItem(5, false);
        settle();
        long now = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(1, tapped.size());
        assertSame(images.get(1), tapped.get(0));
    }

    @Test
    public void associatedApplicationsShowTheirPagesAndReportTaps() {
        List<AssociatedApplication> applications = new ArrayList<>();
        for (String name : new String[]{"Vins", "Recettes"}) {
            AssociatedApplication application = new AssociatedApplication();
            application.label = name;
            application.description = "L'application " + name;
            application.iconURL = "";
            applications.add(application);
        }
        List<AssociatedApplication> tapped = new ArrayList<>();
        AssociatedApplicationsView.AssociatedApplicationsViewCallback callback = reported::add;

        AssociatedApplicationsView.AssociatedApplicationsViewAdapter adapter = new AssociatedApplicationsView.AssociatedApplicationsViewAdapter();
        adapter.title = "Nos applications";
        adapter.isMoreButtonEnabled = true;
        adapter.dotsCount = applications.size();
        AssociatedApplicationsView view = new AssociatedApplicationsView(activity);
        ApplicationsPagerAdapter pagerAdapter = new ApplicationsPagerAdapter(activity.getSupportFragmentManager());
        pagerAdapter.setAssociatedApplicationsList(applications);
        pagerAdapter.setAssociatedApplicationClickListener(tapped::add);
        view.getViewPager().setAdapter(pagerAdapter);
        view.fillViewWithData(adapter);
        view.setTag(R.string.view_tag_key, "apps_7");
        view.setAssociatedApplicationsViewCallback(callback);

        // Already on the first measure pass, the separator ends before the More button.
        View moreButton = view.findViewById(R.id.more_button);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertTrue(view.findViewById(R.id.separator_line_view).getRight() <= moreButton.getLeft());

        show(view);
        assertEquals("Nos applications", ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());

        ViewPager pager = view.getViewPager();
        View firstPage = pager.getChildAt(0);
        assertEquals("Vins", ((TextView) firstPage.findViewById(R.id.title_text_view)).getText().toString());
        firstPage.performClick();
        assertSame(applications.get(0), tapped.get(0));

        DotsIndicatorView dots = view.findViewById(R.id.dots_indicator_view);
        pager.setCurrentItem(1, false);
        assertTrue(isSelected(dots, 1, R.drawable.grey_dot_selected_item));
        assertTrue(!isSelected(dots, 0, R.drawable.grey_dot_selected_item));

        moreButton.performClick();
        assertEquals(Arrays.asList("apps_7"), reported);
    }

    @Test
    public void cardModulesShowTheirDataAndReportTaps() {
        // InfoView
        InfoView.InfoViewCallback infoCallback = reported::add;
        InfoView.InfoViewAdapter infoAdapter = new InfoView.InfoViewAdapter();
        infoAdapter.description = "Le magazine de la cuisine";
        infoAdapter.buttonTitle = "Découvrir";
        InfoView infoView = new InfoView(activity);
        infoView.fillViewWithData(infoAdapter);
        infoView.setTag(R.string.view_tag_key, "presentation_12");
        infoView.setInfoViewCallback(infoCallback);
        show(infoView);
        TextView infoButton = infoView.findViewById(R.id.action_button);
        assertEquals("Le magazine de la cuisine", ((TextView) infoView.findViewById(R.id.description_text_view)).getText().toString());
        assertEquals("Découvrir", infoButton.getText().toString());
        assertTrue(infoButton.getWidth() > 0);
        infoButton.performClick();

        // CatalogView: the card fills the module
        CatalogView.CatalogViewCallback catalogCallback = reported::add;
        CatalogEntry catalogEntry = new CatalogEntry();
        catalogEntry.title = "Catalogue";
        catalogEntry.color = "#8E1B3A";
        catalogEntry.imageUrl = "";
        CatalogView catalogView = new CatalogView(activity);
        catalogView.setTag(R.string.view_tag_key, "catalog_13");
        catalogView.fillViewWithData(catalogEntry);
        catalogView.setCatalogViewCallback(catalogCallback);
        show(catalogView);
        View card = catalogView.findViewById(R.id.card_view);
        assertEquals("Catalogue", ((TextView) catalogView.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(0, card.getLeft());
        assertEquals(catalogView.getWidth(), card.getWidth());
        catalogView.performClick();

        // WebLinksView: the index is the order the links were added
        WebLinksView.WebLinksViewCallback linksCallback = (identifier, index) -> reported.add(identifier + "#" + index);
        WebLinksView.WebLinksViewAdapter linksAdapter = new WebLinksView.WebLinksViewAdapter();
        linksAdapter.title = "Liens";
        linksAdapter.addWebLink("", "Site web");
        linksAdapter.addWebLink("", "Boutique");
        WebLinksView webLinksView = new WebLinksView(activity);
        webLinksView.fillViewWithData(linksAdapter);
        webLinksView.setTag(R.string.view_tag_key, "webLinks_11");
        webLinksView.setWebLinksViewCallback(linksCallback);
        show(webLinksView);
        ViewGroup links = webLinksView.findViewById(R.id.links_layout);
        assertEquals(2, links.getChildCount());
        assertEquals("Boutique", ((TextView) links.getChildAt(1).findViewById(R.id.label_text_view)).getText().toString());
        links.getChildAt(1).performClick();

        // RubricShortcutsView: coloured chips keep a see-through outline so their text shows
        RubricShortcutsView.RubricShortcutsViewCallback shortcutsCallback = reported::add;
        RubricShortcutsView shortcutsView = new RubricShortcutsView(activity);
        shortcutsView.addLink("rub_cuisine", "Cuisine", "#AA0000");
        shortcutsView.addLink("rub_vins", "Vins", null);
        shortcutsView.setRubricShortcutsViewCallback(shortcutsCallback);
        show(shortcutsView);
        ViewGroup chips = shortcutsView.findViewById(R.id.shortcuts_layout);
        assertEquals("Vins", ((TextView) chips.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
        RippleDrawable outline = (RippleDrawable) chips.getChildAt(0).findViewById(R.id.empty_button).getBackground();
        assertNull(((GradientDrawable) outline.getDrawable(0)).getColor());
        chips.getChildAt(0).performClick();

        // BannerWidget (highlight card)
        BannerWidget.BannerWidgetCallback widgetCallback = reported::add;
        BannerWidget.BannerWidgetAdapter widgetAdapter = new BannerWidget.BannerWidgetAdapter();
        widgetAdapter.text = "Abonnez-vous";
        widgetAdapter.buttonTitle = "Je m'abonne";
        widgetAdapter.textColor = "#FFFFFF";
        widgetAdapter.backgroundColor = "#000000";
        BannerWidget bannerWidget = new BannerWidget(activity);
        bannerWidget.setTag(R.string.view_tag_key, "highlightSubscription");
        bannerWidget.fillViewWithData(widgetAdapter);
        bannerWidget.setBannerWidgetCallback(widgetCallback);
        show(bannerWidget);
        TextView widgetButton = bannerWidget.findViewById(R.id.action_button);
        assertEquals("Je m'abonne", widgetButton.getText().toString());
        widgetButton.performClick();

        assertEquals(Arrays.asList("presentation_12", "catalog_13", "webLinks_11#1", "rub_cuisine", "highlightSubscription"), reported);
    }
}
