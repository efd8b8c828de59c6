/*
 * Builds a white Toolbar in code and puts it first in a vertical LinearLayout, ahead of the
 * children the XML adds. After inflation it stretches content_layout over the remaining height.
 * The back button forwards to a BackPressedCallback held weakly, the title colour also tints the
 * back arrow, and addToolbarButton manages menu items by id so each id appears at most once.
 */
package com.melvarex.views.plus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melvarex.views.widget.BackPressedCallback;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * Root of full_screen_fragment_layout: a toolbar (title, back button, optional buttons) above the
 * child container content_layout declared in the layout.
 */
public class FullscreenFragmentLayout extends LinearLayout {

    private Toolbar toolbar;
    private WeakReference<BackPressedCallback> backPressedCallbackWeakReference = new WeakReference<>(null);

    public FullscreenFragmentLayout(Context context) {
        super(context);
        initView();
    }

    public FullscreenFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        toolbar = new Toolbar(getContext());
        // The id lets the toolbar be found with findViewById, like a view declared in XML.
        toolbar.setId(R.id.fullscreen_toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        Drawable backIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_white);
        if (backIcon != null) {
            // mutate gives this toolbar its own drawable state, so tinting it doesn't tint other
            // users of the same resource.
            toolbar.setNavigationIcon(DrawableCompat.wrap(backIcon.mutate()));
        }
        // Sets the starting colour of the title and the back arrow, which is why the icon has to
        // be set before this line.
        setTitleColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(v -> {
            BackPressedCallback callback = backPressedCallbackWeakReference.get();
            if (callback != null) {
                callback.onBackPressed();
            }
        });
        // Index 0 keeps the toolbar first: children from the XML are added after the constructor
        // runs, so they follow it.
        addView(toolbar, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child container of the layout takes the room left under the toolbar.
        View content = findViewById(R.id.content_layout);
        if (content != null) {
            // The cast requires content_layout to be a direct child of this layout. Height 0 with
            // weight 1 gives it all the height the toolbar leaves.
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.height = 0;
            params.weight = 1;
            content.setLayoutParams(params);
        }
    }

    public void setBackPressedCallback(BackPressedCallback backPressedCallback) {
        backPressedCallbackWeakReference = new WeakReference<>(backPressedCallback);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * The screen's colour: the title and the back button take it (the toolbar stays white).
     */
    public void setTitleColor(int color) {
        toolbar.setTitleTextColor(color);
        Drawable backIcon = toolbar.getNavigationIcon();
        if (backIcon != null) {
            // Only the back arrow is retinted; buttons added by addToolbarButton keep their own
            // tint.
            DrawableCompat.setTint(backIcon, color);
        }
    }

    /**
     * Adds (or replaces) the toolbar button itemId with the icon iconId, tinted with color
     * ("#RRGGBB"; the app colour when empty) and calling listener when tapped.
     */
    public void addToolbarButton(int itemId, int iconId, String color, MenuItem.OnMenuItemClickListener listener) {
        Menu menu = toolbar.getMenu();
        // Removing first makes a second call with the same id replace the button instead of adding
        // a duplicate.
        menu.removeItem(itemId);
        // Every button gets the filter string as its title, whatever it does.
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, R.string.filter);
        Drawable icon = ContextCompat.getDrawable(getContext(), iconId);
        if (icon != null) {
            icon = DrawableCompat.wrap(icon.mutate());
            int tint = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            if (color != null && !color.isEmpty()) {
                // Color.parseColor throws IllegalArgumentException for text it can't parse, such
                // as a colour without the leading #.
                tint = Color.parseColor(color);
            }
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(tint));
            item.setIcon(icon);
        }
        // Always shown as an icon in the toolbar, never moved to the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(listener);
    }
}
