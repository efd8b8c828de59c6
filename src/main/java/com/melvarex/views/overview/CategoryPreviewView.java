/*
 * A titled, horizontally scrolling row of issue covers for one category. fillViewWithData copies a
 * CategoryPreviewViewAdapter into the header (title, an optional font loaded off the main thread,
 * colors and an optional icon). It then refills the cover list given to the recycler adapter and
 * notifies that adapter. Cover taps and the more button are sent to a weakly held callback.
 * onMeasure sizes the header from 97% of the offered width, derives the recycler height from a
 * ratio and collapses the row to zero height when there are no covers. onLayout places the more
 * button at the top right, the icon and title at the top left, the separator after the title and
 * the recycler below them.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvarex.adapters.CategoryPreviewRecyclerAdapter;
import com.melvarex.utils.RecyclerItemClickListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.IssueCoverView.IssueCoverViewAdapter;
import com.melvarex.views.cover.ShortcutCoverView.ShortcutCoverViewAdapter;
import com.melvarex.views.widget.EqualSpacingItemDecoration;
import com.melvarex.views.widget.StartSnapHelper;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoryPreviewView extends ViewGroup {
    private TextView titleTextView;
    private ImageView iconView;
    private View separatorView;
    private RecyclerView recyclerView;
    private CategoryPreviewRecyclerAdapter categoryPreviewRecyclerAdapter;
    private CategoryPreviewViewAdapter categoryPreviewViewAdapter;

    private TextView moreButtonView;

    private WeakReference<HorizontalCoverListCallback> horizontalCoverListCallbackWeakReference;

    /**
     * Handed to CategoryPreviewRecyclerAdapter in initView and afterwards only changed in place
     * (clear, addAll, set), never reassigned.
     */
    private List<IssueCoverViewAdapter> issueCoverViewAdaptersList;

    public interface HorizontalCoverListCallback {
        /**
         * index is the recycler position that was tapped, and mainColor is the category's int
         * color written as a decimal string.
         */
        public void onItemClickedAtIndex(int index, String mainColor);
        public void onPlusButtonClicked();
    }

    public CategoryPreviewView(Context context) {
        super(context);
        initView();
        // Spacing is added after initView because it needs the recycler view that initView looks
        // up.
        addHorizontalSpacingBetweenCovers();
    }

    public CategoryPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        addHorizontalSpacingBetweenCovers();
    }

    public CategoryPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        addHorizontalSpacingBetweenCovers();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_category_preview_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        iconView = findViewById(R.id.icon_view);
        separatorView = findViewById(R.id.separator_line_view);

        moreButtonView = findViewById(R.id.more_covers_button);
        moreButtonView.setOnClickListener(onClickListener);

        // The recycler id comes from the viewer core module's R class, not from this app's R.
        recyclerView = findViewById(com.melvarex.viewer.core.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        issueCoverViewAdaptersList = new ArrayList<>();
        categoryPreviewRecyclerAdapter = new CategoryPreviewRecyclerAdapter(issueCoverViewAdaptersList);
        recyclerView.setAdapter(categoryPreviewRecyclerAdapter);

        // Item taps are detected by a touch listener on the whole recycler rather than by per-item
        // click listeners, and are routed to onRecycledItemClickListener with the item position.
        RecyclerItemClickListener onTouchListener = new RecyclerItemClickListener(getContext(), onRecycledItemClickListener);
        recyclerView.addOnItemTouchListener(onTouchListener);

        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        horizontalCoverListCallbackWeakReference = new WeakReference<HorizontalCoverListCallback>(null);
    }

    private void addHorizontalSpacingBetweenCovers() {
        int verticalSpacing = 0;

        // Covers are spaced 20 dp apart on phones and 35 dp apart where the deviceIsATablet
        // boolean resource is true, with no vertical spacing.
        int defaultHorizontalSpacing = Utils.convertDpToPx(getContext(), 20);
        int horizontalSpacing = getResources().getBoolean(R.bool.deviceIsATablet) ?
                Utils.convertDpToPx(getContext(), 35) : defaultHorizontalSpacing;

        EqualSpacingItemDecoration equalSpacingItemDecoration = new EqualSpacingItemDecoration(horizontalSpacing, verticalSpacing);
        recyclerView.addItemDecoration(equalSpacingItemDecoration);
    }

    public void setHorizontalCoverListCallback(HorizontalCoverListCallback horizontalCoverListCallback) {
        this.horizontalCoverListCallbackWeakReference = new WeakReference<HorizontalCoverListCallback>(horizontalCoverListCallback);
    }

    /**
     * Calling this again overwrites the header and replaces every cover. An empty title or font
     * and a color of -1 keep what an earlier call set, while an empty icon URL hides the icon.
     */
    public void fillViewWithData(final CategoryPreviewViewAdapter categoryPreviewViewAdapter) {
        this.categoryPreviewViewAdapter = categoryPreviewViewAdapter;

        if (!Utils.isEmptyString(categoryPreviewViewAdapter.title)) {
            titleTextView.setText(categoryPreviewViewAdapter.title);
        }

        if (!Utils.isEmptyString(categoryPreviewViewAdapter.titleFontName)) {
            // The font file is read inside Utils.executeTask, and the typeface is applied by
            // posting to a handler on the main looper, the thread views are updated on. The name
            // maps to an asset path, so "Serif" becomes fonts/Serif.ttf.
            Utils.executeTask(() -> {
                try {
                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", categoryPreviewViewAdapter.titleFontName + ".ttf"));
                    final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
                    handler.post(() -> {
                        titleTextView.setTypeface(typeface);
                    });
                } catch (RuntimeException e) {
                    // Font asset missing or invalid: keep the default typeface
                    e.printStackTrace();
                }
            });
        }

        // -1 counts as unset for both colors, so opaque white (0xFFFFFFFF, also -1 as an int) is
        // never applied through these fields.
        if (categoryPreviewViewAdapter.mainColor != -1) {
            titleTextView.setTextColor(categoryPreviewViewAdapter.mainColor);
        }

        if (categoryPreviewViewAdapter.backgroundColor != -1) {
            setBackgroundColor(categoryPreviewViewAdapter.backgroundColor);
        }

        if (!TextUtils.isEmpty(categoryPreviewViewAdapter.getIconUrl())) {
            Glide.with(getContext())
                    .load(categoryPreviewViewAdapter.getIconUrl())
                    .into(iconView);
            // The icon loads asynchronously, but its visibility changes at once, and onMeasure
            // reads that visibility to choose a 35 dp or zero icon width.
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }

        categoryPreviewRecyclerAdapter.setShortcutViewShown(categoryPreviewViewAdapter.isShortcutViewShown);

        // The shortcut cover gets a fresh adapter on each call, colored with the category's main
        // color even when that color is -1.
        ShortcutCoverViewAdapter shortcutCoverViewAdapter = new ShortcutCoverViewAdapter();
        shortcutCoverViewAdapter.shortcutColor = categoryPreviewViewAdapter.mainColor;
        categoryPreviewRecyclerAdapter.setShortcutCoverViewAdapter(shortcutCoverViewAdapter);

        // Set on every call, so it replaces any earlier description.
        setContentDescription(categoryPreviewViewAdapter.accessibilityDescription);

        // The list is refilled in place, then the recycler adapter is told the whole data set
        // changed, so every cover rebinds.
        if (!issueCoverViewAdaptersList.isEmpty()) {
            issueCoverViewAdaptersList.clear();
        }

        // addAll copies the elements into this list, so later addCoverViewAdapter calls on the
        // CategoryPreviewViewAdapter do not reach this view until fillViewWithData runs again.
        issueCoverViewAdaptersList.addAll(categoryPreviewViewAdapter.getCoverViewAdaptersList());
        categoryPreviewRecyclerAdapter.notifyDataSetChanged();
    }

    public CategoryPreviewViewAdapter getHorizontalCoverListAdapter() {
        return categoryPreviewViewAdapter;
    }

    /**
     * Replaces the entry without notifying the recycler adapter; call refreshCoverAtIndex
     * afterwards to rebind that cover. An index outside the list throws IndexOutOfBoundsException.
     */
    public void updateViewAdapterAtIndex(IssueCoverViewAdapter issueCoverViewAdapter, int index) {
        issueCoverViewAdaptersList.set(index, issueCoverViewAdapter);
    }

    public void refreshCoverAtIndex(int index) {
        categoryPreviewRecyclerAdapter.notifyItemChanged(index);
    }

    /**
     * findViewByPosition only searches attached views, so this returns null for a position that is
     * not currently laid out, such as one scrolled away. The cast throws ClassCastException if
     * another view type sits at that position.
     */
    public IssueCoverView getCoverViewAtIndex(int index) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return ((IssueCoverView) Objects.requireNonNull(layoutManager).findViewByPosition(index));
    }

    private final View.OnClickListener onClickListener = (view) -> {
        if (horizontalCoverListCallbackWeakReference.get() != null) {
            horizontalCoverListCallbackWeakReference.get().onPlusButtonClicked();
        }
    };

    private final RecyclerItemClickListener.OnRecycledItemClickListener onRecycledItemClickListener = new RecyclerItemClickListener.OnRecycledItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (horizontalCoverListCallbackWeakReference.get() != null) {
                // String.valueOf writes the int color in decimal, so opaque red 0xFFFF0000 is
                // passed as "-65536".
                horizontalCoverListCallbackWeakReference.get().onItemClickedAtIndex(position, String.valueOf(categoryPreviewViewAdapter.mainColor));
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * Plain data holder that the caller fills before fillViewWithData. Covers are added one at a
     * time through addCoverViewAdapter, and getCoverViewAdaptersList returns the holder's own
     * list.
     */
    public static class CategoryPreviewViewAdapter {
        public String title;
        public String titleFontName;
        public String iconUrl;
        public int mainColor;
        public int backgroundColor;
        public boolean isShortcutViewShown = false;
        public String accessibilityDescription;

        private final List<IssueCoverViewAdapter> issueCoverViewAdaptersList = new ArrayList<>();

        public void addCoverViewAdapter(IssueCoverViewAdapter issueCoverViewAdapter) {
            issueCoverViewAdaptersList.add(issueCoverViewAdapter);
        }

        public List<IssueCoverViewAdapter> getCoverViewAdaptersList() {
            return issueCoverViewAdaptersList;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);

        // width is screenWidth * 97 / 100 rounded down, and padding is the rest. For example, 1080
        // gives width 1047 and padding 33.
        final int padding = screenWidth - screenWidth * 97 / 100;
        final int width = screenWidth - padding;

        // The more button is measured only when visible; otherwise its earlier measured width,
        // zero if it was never measured, still feeds the separator width below.
        if (moreButtonView.getVisibility() == VISIBLE) {
            moreButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // The icon is 35 dp square when visible and 0 when hidden, so a hidden icon takes nothing
        // from the title and separator widths below.
        int iconWidth = Utils.convertDpToPx(getContext(), 0); // Set icon width to 0 by default
        if (iconView.getVisibility() == VISIBLE) {
            iconWidth = Utils.convertDpToPx(getContext(), 35);
        }
        iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY));

        int titleTextWidthLimitFactor = 70;
        // The title may use up to 70% of the content width minus the icon; for example, 1047 * 70
        // / 100 = 732 px, less 35 dp when the icon shows.
        int titleTextWidthSpec = (width * titleTextWidthLimitFactor / 100) - iconView.getMeasuredWidth();
        titleTextView.measure(MeasureSpec.makeMeasureSpec(titleTextWidthSpec, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The separator takes whatever width remains after the title, icon, more button and a
        // further 35 dp set aside for gaps.
        int separatorLineWidth = width - titleTextView.getMeasuredWidth()
                - iconView.getMeasuredWidth() - moreButtonView.getMeasuredWidth() - Utils.convertDpToPx(getContext(), 35);
        separatorView.measure(MeasureSpec.makeMeasureSpec(separatorLineWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Utils.convertDpToPx(getContext(), 1), MeasureSpec.EXACTLY));

        double widthToHeightRatio = 1.8;
        // On a phone in portrait the list height is width / 1.8, so 1047 gives 581 px after
        // truncation.
        int recyclerViewHeight = (int) (width / widthToHeightRatio);

        if (getResources().getBoolean(R.bool.deviceIsATablet) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // On tablets or in landscape, the height comes from one column width (width divided by
            // the number_of_columns_for_issues integer, using integer division before widening to
            // double) scaled by 1.236067977537906. With 4 columns, 1047 / 4 = 261, and 261 scaled
            // becomes 322.
            double height = (width / getResources().getInteger(R.integer.number_of_columns_for_issues));
            recyclerViewHeight = (int) (height * 1.236067977537906);
        }

        recyclerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(recyclerViewHeight, MeasureSpec.EXACTLY));

        int heightMargins = Utils.convertDpToPx(getContext(), 50);

        // Total height is the title height plus 50 dp of vertical margins plus the list height.
        int height = titleTextView.getMeasuredHeight() + heightMargins + recyclerViewHeight;

        // With no covers the whole row measures zero tall, which hides it without changing its
        // visibility.
        if (issueCoverViewAdaptersList.size() == 0) {
            height = 0;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        // The more button sits 6 dp from the right edge and 10 dp from the top; when it is
        // visible, the icon and title below align vertically to it.
        if (moreButtonView.getVisibility() == VISIBLE) {
            int rightMargin = Utils.convertDpToPx(getContext(), 6);
            int right = width - rightMargin;
            int left = right - moreButtonView.getMeasuredWidth();
            int topMargin = Utils.convertDpToPx(getContext(), 10);
            int top = topMargin;
            int bottom = top + moreButtonView.getMeasuredHeight();
            moreButtonView.layout(left, top, right, bottom);
        }

        int leftMargin = Utils.convertDpToPx(getContext(), 0);
        int topMargin = Utils.convertDpToPx(getContext(), 10);
        int left = leftMargin;
        int right = left + iconView.getMeasuredWidth();
        int top = topMargin;
        int bottom = top + iconView.getMeasuredHeight();
        // With the more button visible, the icon takes the button's top and bottom, so its height
        // follows the button rather than its own measured 35 dp.
        if (moreButtonView.getVisibility() == VISIBLE) {
            top = moreButtonView.getTop();
            bottom = moreButtonView.getBottom();
        }
        // A visible icon is inset 10 dp from the left. A hidden one stays at x = 0 with zero
        // width, so the title then starts 10 dp from the edge.
        if (iconView.getVisibility() == VISIBLE) {
            left = Utils.convertDpToPx(getContext(), 10);
            right = left + iconView.getMeasuredWidth();
        }
        iconView.layout(left, top, right, bottom);

        leftMargin = Utils.convertDpToPx(getContext(), 10);
        left = iconView.getRight() + leftMargin;
        right = left + titleTextView.getMeasuredWidth();
        topMargin = Utils.convertDpToPx(getContext(), 10);
        top = topMargin;
        if (moreButtonView.getVisibility() == VISIBLE) {
            // Centers the title vertically on the more button.
            top = moreButtonView.getTop() + (moreButtonView.getMeasuredHeight() - titleTextView.getMeasuredHeight()) / 2;
        }
        bottom = top + titleTextView.getMeasuredHeight();
        titleTextView.layout(left, top, right, bottom);

        leftMargin = Utils.convertDpToPx(getContext(), 10);
        left = titleTextView.getRight() + leftMargin;
        // The separator starts 10 dp after the title's right edge, at the title's vertical
        // midpoint.
        top = titleTextView.getTop() + titleTextView.getMeasuredHeight() / 2;
        right = left + separatorView.getMeasuredWidth();
        bottom = top + separatorView.getMeasuredHeight();
        separatorView.layout(left, top, right, bottom);

        topMargin = Utils.convertDpToPx(getContext(), 25);
        // The list spans its measured width from x = 0, starting 25 dp below the title.
        top = titleTextView.getBottom() + topMargin;
        left = 0;
        right = left + recyclerView.getMeasuredWidth();
        bottom = top + recyclerView.getMeasuredHeight();
        recyclerView.layout(left, top, right, bottom);
    }
}
