/*
 * Hosts an overview screen made of a toolbar, a vertical content list and a progress bar. The
 * toolbar has search, login and corporate items that stay hidden until callers show them, and taps
 * on them go to a weakly held OverviewViewCallback. Callers fill and empty the list through calls
 * posted to the view's queue. onMeasure stretches the list to at least its parent's height. After
 * centerContent, onLayout pushes the list's last child down by a margin derived from the list
 * height. All child views are looked up by id in onFinishInflate, so the XML layout must contain
 * them.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melvarex.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class OverviewView extends CoordinatorLayout {
    private ProgressBar progressBar;
    private LinearLayoutCompat contentView;
    private View parentContentView;

    private MenuItem searchMenuItem;
    private MenuItem loginMenuItem;
    private MenuItem corporateMenuItem;
    /**
     * Set by centerContent, reset by clearOverview, and read on every layout pass.
     */
    private boolean isContentCentered;

    public interface OverviewViewCallback {
        void onSearchButtonClicked();

        void onEditorLoginButtonClicked();

        void onCorporateConnectionButtonClicked();
    }

    private WeakReference<OverviewViewCallback> overviewViewCallbackWeakReference;

    /**
     * Every path returns false, so the click is reported as not consumed. When the callback is
     * gone nothing is forwarded.
     */
    private final Toolbar.OnMenuItemClickListener onMenuItemClickListener = item -> {
        if (overviewViewCallbackWeakReference.get() == null) {
            return false;
        }

        if (item.getItemId() == R.id.action_login) {
            overviewViewCallbackWeakReference.get().onEditorLoginButtonClicked();
        } else if (item.getItemId() == R.id.action_search) {
            overviewViewCallbackWeakReference.get().onSearchButtonClicked();
        } else if (item.getItemId() == R.id.action_corporate) {
            overviewViewCallbackWeakReference.get().onCorporateConnectionButtonClicked();
        }

        return false;
    };

    public OverviewView(Context context) {
        super(context);
    }

    public OverviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_overview_menu);
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);

        searchMenuItem = toolbar.getMenu().findItem(R.id.action_search);
        // All three menu items start hidden. The setters below show them one by one.
        searchMenuItem.setVisible(false);

        loginMenuItem = toolbar.getMenu().findItem(R.id.action_login);
        loginMenuItem.setVisible(false);

        corporateMenuItem = toolbar.getMenu().findItem(R.id.action_corporate);
        corporateMenuItem.setVisible(false);

        // On tablets, or in portrait, the toolbar's scroll flags are cleared so it stays in place.
        // On phones in landscape the flags from XML are kept. The cast requires the toolbar's
        // parent to be an AppBarLayout.
        if (getResources().getBoolean(R.bool.deviceIsATablet) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setScrollFlags(0);
        }

        parentContentView = findViewById(R.id.parent_content_view);
        contentView = findViewById(R.id.content_view);

        progressBar = findViewById(R.id.progress_bar);

        // Starts as a reference to null, so the menu listener's get() works before a callback is
        // set.
        overviewViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void setOverviewViewCallback(OverviewViewCallback overviewViewCallback) {
        this.overviewViewCallbackWeakReference = new WeakReference<>(overviewViewCallback);
    }

    public void addChildView(View view) {
        // Posted calls run in the order they were made, so children appear in call order, after
        // any earlier posted removal.
        post(() -> contentView.addView(view));
    }

    public void removeChildViewWithTag(String tag) {
        post(() -> {
            // The tag search covers this whole view tree, not only contentView.
            View findedView = findViewWithTag(tag);
            contentView.removeView(findedView);
        });
    }

    public void addSpaceBetweenViews() {
        // A 10dp square spacer, queued through addChildView so it keeps its place among the other
        // posted additions.
        Space space = new Space(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                Utils.convertDpToPx(getContext(), 10),
                Utils.convertDpToPx(getContext(), 10));
        space.setLayoutParams(layoutParams);
        addChildView(space);
    }

    public void setEditorSubscriptionButtonVisible(boolean editorSubscriptionButtonVisible) {
        loginMenuItem.setVisible(editorSubscriptionButtonVisible);
    }

    public void setSearchButtonVisible(boolean searchButtonVisible) {
        searchMenuItem.setVisible(searchButtonVisible);
    }

    public void setCorporateSignInButtonVisible(boolean corporateButtonVisible) {
        this.corporateMenuItem.setVisible(corporateButtonVisible);
    }

    public void centerContent() {
        // Only sets the flag; the margin is applied on the next layout pass.
        isContentCentered = true;
    }

    public void clearOverview() {
        // The flag resets at once, but the removal runs later. Views added through addChildView
        // after this call are queued behind the removal and survive it.
        post(() -> contentView.removeAllViews());

        isContentCentered = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If the list is shorter than its parent, it is measured again at exactly the parent's
        // height. For example, a 600 list in a 1500 parent becomes 1500, which leaves room for the
        // centring margin.
        if (contentView.getMeasuredHeight() < parentContentView.getMeasuredHeight()) {
            contentView.measure(
                    MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentContentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int leftMargin = (r - l - progressBar.getMeasuredWidth()) / 2;
        // The progress bar is centred in the height minus the action bar. Example: (1920 - 100 -
        // 144) / 2 = 838 for a 100 px bar under a 144 px action bar.
        int topMargin = (b - t - progressBar.getMeasuredHeight() - Utils.getActionBarHeight(getContext())) / 2;
        progressBar.layout(leftMargin, topMargin, leftMargin + progressBar.getMeasuredWidth(), topMargin + progressBar.getMeasuredHeight());

        // Centring waits for the posted additions: with no child yet there is nothing to place.
        if (isContentCentered && contentView.getChildCount() > 0) {
            View lastChild = contentView.getChildAt(contentView.getChildCount() - 1);

            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) lastChild.getLayoutParams();
            // Worked example: a 1500-tall list and a 200-tall last child give (int) (1500 *
            // 0.381966...) = 572, minus 100, for a top margin of 472.
            topMargin = (int) (contentView.getMeasuredHeight() * 0.381966011231047) - (lastChild.getMeasuredHeight() / 2);
            layoutParams.setMargins(0, topMargin, 0, 0);

            // Setting the params asks for another layout. The flag stays set, so the margin is
            // recomputed on each pass from the current heights.
            lastChild.setLayoutParams(layoutParams);
        }
    }
}
