/*
 * Shows a titled, horizontally scrolling strip of issue covers, with a header row of an optional
 * icon, a title, a separator line and a more button. fillViewWithData copies a
 * RubricPreviewViewAdapter into the header views and refills the cover list behind the recycler
 * adapter, then notifies it. Custom onMeasure and onLayout place the header row and size the list
 * from the available width, and the whole view measures to zero height when there are no covers.
 * Taps on covers and on the more button go to a weakly held HorizontalCoverListCallback, so
 * nothing is delivered before one is set or after it has been collected.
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
import com.melvarex.adapters.RubricPreviewRecyclerAdapter;
import com.melvarex.utils.RecyclerItemClickListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.ShortcutCoverView;
import com.melvarex.views.widget.EqualSpacingItemDecoration;
import com.melvarex.views.widget.StartSnapHelper;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RubricPreviewView extends ViewGroup {

    //UI
    private ImageView iconView;
    private TextView titleTextView;
    private TextView moreButtonView;
    private View separatorView;
    private RecyclerView recyclerView;

    //Data
    private final List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList;
    /**
     * Built in the instance initializer from the list above; this class changes that list in place
     * and then calls notifyDataSetChanged or notifyItemChanged on this adapter.
     */
    private final RubricPreviewRecyclerAdapter rubricPreviewRecyclerAdapter;
    /**
     * A weak reference does not keep the callback alive. initView sets it to an empty reference so
     * that get() returns null rather than the field itself being null.
     */
    private WeakReference<HorizontalCoverListCallback> horizontalCoverListCallbackWeakReference;

    /**
     * Null until the first fillViewWithData call; the cover click listener reads mainColor from
     * it.
     */
    private RubricPreviewViewAdapter rubricPreviewViewAdapter;

    {
        // Instance initializers run before the constructor bodies, so both objects already exist
        // when initView calls setAdapter.
        issueCoverViewAdaptersList = new ArrayList<>();
        rubricPreviewRecyclerAdapter = new RubricPreviewRecyclerAdapter(issueCoverViewAdaptersList);
    }

    public RubricPreviewView(Context context) {
        super(context);
        // initView must run first because addHorizontalSpacingBetweenCovers uses the recyclerView
        // that it assigns.
        initView();
        addHorizontalSpacingBetweenCovers();
    }

    public RubricPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        addHorizontalSpacingBetweenCovers();
    }

    public RubricPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        addHorizontalSpacingBetweenCovers();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children become direct children of this ViewGroup,
        // which then measures and places them itself in onMeasure and onLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.overview_rubric_preview_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        iconView = findViewById(R.id.icon_view);
        separatorView = findViewById(R.id.separator_line_view);
        moreButtonView = findViewById(R.id.more_covers_button);
        // onClickListener is a field initializer, and field initializers run before constructor
        // bodies, so it is already non-null here.
        moreButtonView.setOnClickListener(onClickListener);

        recyclerView = findViewById(com.melvarex.viewer.core.R.id.recycler_view);
        // The list's size does not follow its content; onMeasure always gives it an exact width
        // and height.
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rubricPreviewRecyclerAdapter);
        // Clicks are detected per position by one touch listener on the list, not by listeners on
        // each item view.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), onRecycledItemClickListener));
        new StartSnapHelper().attachToRecyclerView(recyclerView);

        horizontalCoverListCallbackWeakReference = new WeakReference<>(null);
    }

    private void addHorizontalSpacingBetweenCovers() {
        // Gap between covers is 20dp on phones and 35dp when the deviceIsATablet resource is true.
        int horizontalSpaceDimension = Utils.convertDpToPx(getContext(), 20);

        if (getResources().getBoolean(R.bool.deviceIsATablet)) {
            horizontalSpaceDimension = Utils.convertDpToPx(getContext(), 35);
        }

        // Each call adds another decoration, so this runs once per instance, from the
        // constructors.
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(horizontalSpaceDimension, 0));
    }

    public void setHorizontalCoverListCallback(HorizontalCoverListCallback callback) {
        // Replaces any earlier callback; passing null stops click forwarding.
        horizontalCoverListCallbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Empty title or font name leaves the current title text or typeface unchanged. A colour of -1
     * means keep the current colour, and since -1 is opaque white as an ARGB int, white cannot be
     * applied through these fields.
     */
    public void fillViewWithData(final RubricPreviewViewAdapter rubricPreviewViewAdapter) {
        this.rubricPreviewViewAdapter = rubricPreviewViewAdapter;

        if (!Utils.isEmptyString(rubricPreviewViewAdapter.title)) {
            titleTextView.setText(rubricPreviewViewAdapter.title);
        }

        if (!Utils.isEmptyString(rubricPreviewViewAdapter.titleFontName)) {
            // The font is loaded from "fonts/<name>.ttf" (name "Serif" gives "fonts/Serif.ttf")
            // inside executeTask, and the setTypeface call is posted to the main looper because
            // views may only be changed on the main thread. A missing asset makes createFromAsset
            // throw a RuntimeException, which is printed, and the title keeps its old typeface.
            Utils.executeTask(() -> {
                try {
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", rubricPreviewViewAdapter.titleFontName + ".ttf"));
                    Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());
                    mainThreadHandler.post(() -> titleTextView.setTypeface(tf));
                } catch (RuntimeException runtimeException) {
                    runtimeException.printStackTrace();
                }
            });
        }

        if (rubricPreviewViewAdapter.mainColor != -1) {
            titleTextView.setTextColor(rubricPreviewViewAdapter.mainColor);
        }

        if (rubricPreviewViewAdapter.backgroundColor != -1) {
            setBackgroundColor(rubricPreviewViewAdapter.backgroundColor);
        }

        // Visibility chosen here also decides the icon size in onMeasure: 35dp when visible, 0
        // when gone.
        if (!TextUtils.isEmpty(rubricPreviewViewAdapter.getIconUrl())) {
            Glide.with(getContext()).load(rubricPreviewViewAdapter.getIconUrl()).into(iconView);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }

        rubricPreviewRecyclerAdapter.setShortcutViewShown(rubricPreviewViewAdapter.isShortcutViewShown);

        // A new shortcut adapter is created on every fill, and it takes its colour from mainColor.
        final ShortcutCoverView.ShortcutCoverViewAdapter shortcutCoverViewAdapter = new ShortcutCoverView.ShortcutCoverViewAdapter();
        shortcutCoverViewAdapter.shortcutColor = rubricPreviewViewAdapter.mainColor;

        rubricPreviewRecyclerAdapter.setShortcutCoverViewAdapter(shortcutCoverViewAdapter);

        setContentDescription(rubricPreviewViewAdapter.accessibilityDescription);

        // The contents are replaced in place because the list is final and is the one given to the
        // recycler adapter. notifyDataSetChanged then rebinds every item.
        if (!issueCoverViewAdaptersList.isEmpty()) {
            issueCoverViewAdaptersList.clear();
        }

        issueCoverViewAdaptersList.addAll(rubricPreviewViewAdapter.getCoverViewAdaptersList());
        rubricPreviewRecyclerAdapter.notifyDataSetChanged();
    }

    public RubricPreviewViewAdapter getHorizontalCoverListAdapter() {
        return rubricPreviewViewAdapter;
    }

    /**
     * Changes only the data; call refreshCoverAtIndex afterwards to redraw. An index outside the
     * list makes ArrayList.set throw IndexOutOfBoundsException.
     */
    public void updateViewAdapterAtIndex(IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter, int index) {
        issueCoverViewAdaptersList.set(index, issueCoverViewAdapter);
    }

    public void refreshCoverAtIndex(int index) {
        rubricPreviewRecyclerAdapter.notifyItemChanged(index);
    }

    /**
     * findViewByPosition returns null for a position that is not laid out, such as a cover
     * scrolled off screen. The cast expects every item view to be an IssueCoverView.
     */
    public IssueCoverView getCoverViewAtIndex(int index) {
        return (IssueCoverView) Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses 97% of the offered width, whatever the spec mode: 1000px gives 970.
        int widthSize = 97 * MeasureSpec.getSize(widthMeasureSpec) / 100;

        if (moreButtonView.getVisibility() == View.VISIBLE) {
            // Measured with no limits, so it takes its natural size. Its width is subtracted from
            // the separator's space below.
            moreButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // A hidden icon is still measured, at 0x0, so it adds nothing to the width sums that
        // follow.
        int iconSize = Utils.convertDpToPx(getContext(), 0);
        if (iconView.getVisibility() == View.VISIBLE) {
            iconSize = Utils.convertDpToPx(getContext(), 35);
        }

        iconView.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));

        // Title may take at most 70% of widthSize less the icon: 970 with a 90px icon gives 679 -
        // 90 = 589.
        int availableSpaceForTitle = 7 * widthSize / 10 - iconView.getMeasuredWidth();

        titleTextView.measure(MeasureSpec.makeMeasureSpec(availableSpaceForTitle, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Separator fills what is left of the row after the title, icon, more button and 35dp of
        // gaps.
        int separatorSpaceAvailable = widthSize - titleTextView.getMeasuredWidth() - iconView.getMeasuredWidth() - moreButtonView.getMeasuredWidth() - Utils.convertDpToPx(getContext(), 35);

        int separatorLineHeight = Utils.convertDpToPx(getContext(), 1);

        separatorView.measure(MeasureSpec.makeMeasureSpec(separatorSpaceAvailable, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(separatorLineHeight, MeasureSpec.EXACTLY));

        // Phone in portrait: 970 / 1.8 gives 538. Tablet or landscape: the width is divided by the
        // column count using integer division before scaling, so 970 with 3 columns gives 323 *
        // 1.236... = 399.
        int recyclerViewHeight = (int) (widthSize / 1.8);

        if (getResources().getBoolean(R.bool.deviceIsATablet) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewHeight = (int) (widthSize / getResources().getInteger(R.integer.number_of_columns_for_issues) * 1.236067977537906);
        }

        recyclerView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(recyclerViewHeight, MeasureSpec.EXACTLY));

        // 50dp covers the fixed gaps around the title and the list. With no covers the height
        // becomes 0, which hides the whole strip.
        int heightSize = titleTextView.getMeasuredHeight() + recyclerViewHeight + Utils.convertDpToPx(getContext(), 50);

        if (issueCoverViewAdaptersList.size() == 0) {
            heightSize = 0;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = r - l;

        if (moreButtonView.getVisibility() == VISIBLE) {
            // More button sits 6dp in from the right edge and 10dp from the top.
            int moreButtonRight = width - Utils.convertDpToPx(getContext(), 6);
            int moreButtonLeft = moreButtonRight - moreButtonView.getMeasuredWidth();

            int moreButtonTop = Utils.convertDpToPx(getContext(), 10);
            int moreButtonBottom = moreButtonTop + moreButtonView.getMeasuredHeight();

            moreButtonView.layout(moreButtonLeft, moreButtonTop, moreButtonRight, moreButtonBottom);
        }

        int iconViewLeft = Utils.convertDpToPx(getContext(), 0);
        int iconViewTop = Utils.convertDpToPx(getContext(), 10);
        int iconViewRight = iconViewLeft + iconView.getMeasuredWidth();
        int iconViewBottom = iconViewTop + iconView.getMeasuredHeight();

        // When the more button is shown, the icon is stretched vertically to match the button's
        // top and bottom, replacing its measured 35dp height.
        if (moreButtonView.getVisibility() == VISIBLE) {
            iconViewTop = moreButtonView.getTop();
            iconViewBottom = moreButtonView.getBottom();
        }

        // A hidden icon stays at x = 0 with zero width, so the title starts at 10dp. A visible
        // icon starts at 10dp and the title starts 10dp after the icon.
        if (iconView.getVisibility() == VISIBLE) {
            iconViewLeft = Utils.convertDpToPx(getContext(), 10);
            iconViewRight = iconViewLeft + iconView.getMeasuredWidth();
        }

        iconView.layout(iconViewLeft, iconViewTop, iconViewRight, iconViewBottom);

        int titleTextViewLeft = iconView.getRight() + Utils.convertDpToPx(getContext(), 10);
        int titleTextViewTop = Utils.convertDpToPx(getContext(), 10);

        if (moreButtonView.getVisibility() == VISIBLE) {
            // Centres the title on the more button: a 40px button and a 24px title give top =
            // buttonTop + 8.
            titleTextViewTop = moreButtonView.getTop() + (moreButtonView.getMeasuredHeight() - titleTextView.getMeasuredHeight()) / 2;
        }

        int titleTextViewRight = titleTextViewLeft + titleTextView.getMeasuredWidth();
        int titleTextViewBottom = titleTextViewTop + titleTextView.getMeasuredHeight();
        titleTextView.layout(titleTextViewLeft, titleTextViewTop, titleTextViewRight, titleTextViewBottom);

        int separatorLineLeft = titleTextView.getRight() + Utils.convertDpToPx(getContext(), 10);
        // Separator starts 10dp right of the title, at the title's vertical middle.
        int separatorLineTop = titleTextView.getTop() + titleTextView.getMeasuredHeight() / 2;
        int separatorLineRight = separatorLineLeft + separatorView.getMeasuredWidth();
        int separatorLineBottom = separatorLineTop + separatorView.getMeasuredHeight();
        separatorView.layout(separatorLineLeft, separatorLineTop, separatorLineRight, separatorLineBottom);

        // List starts at x = 0, 25dp under the title, at its full measured width.
        int recyclerViewTop = titleTextView.getBottom() + Utils.convertDpToPx(getContext(), 25);
        int recyclerViewRight = 0 + recyclerView.getMeasuredWidth();
        int recyclerViewBottom = recyclerViewTop + recyclerView.getMeasuredHeight();

        recyclerView.layout(0, recyclerViewTop, recyclerViewRight, recyclerViewBottom);
    }

    /**
     * Forwards the adapter position and mainColor as a decimal string; opaque red 0xFFFF0000 is
     * sent as "-65536".
     */
    private final RecyclerItemClickListener.OnRecycledItemClickListener onRecycledItemClickListener = new RecyclerItemClickListener.OnRecycledItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (horizontalCoverListCallbackWeakReference.get() != null) {
                horizontalCoverListCallbackWeakReference.get().onItemClickedAtIndex(position, String.valueOf(rubricPreviewViewAdapter.mainColor));
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            //not needed
        }
    };

    private final View.OnClickListener onClickListener = view -> {
        if (horizontalCoverListCallbackWeakReference.get() != null) {
            horizontalCoverListCallbackWeakReference.get().onPlusButtonClicked();
        }
    };

    public interface HorizontalCoverListCallback {
        //The callback is called with the index of the Item in the Adapter when the View is Clicked
        void onItemClickedAtIndex(int index, String color);

        /**
         * Called when the more button is tapped.
         */
        void onPlusButtonClicked();
    }

    /**
     * Filled in by the caller before fillViewWithData. Int fields default to 0, not the -1 keep
     * value, so leaving mainColor or backgroundColor unset applies a fully transparent colour.
     */
    public static class RubricPreviewViewAdapter {

        public String title;
        public String titleFontName;
        public int mainColor;
        public int backgroundColor;

        public boolean isShortcutViewShown;
        public String accessibilityDescription;

        public String iconUrl;

        //List of the covers
        private final List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList = new ArrayList<>();

        public void addCoverViewAdapter(IssueCoverView.IssueCoverViewAdapter issueCoverViewAdapter) {
            issueCoverViewAdaptersList.add(issueCoverViewAdapter);
        }

        /**
         * Returns the live list, not a copy. fillViewWithData copies its elements into the view's
         * own list, so later additions show only after the next fill.
         */
        public List<IssueCoverView.IssueCoverViewAdapter> getCoverViewAdaptersList() {
            return issueCoverViewAdaptersList;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
