/*
 * Lets a pager use plain views as pages: subclasses add the view in instantiateItem and return it,
 * and these two methods take it out again and recognise it by identity.
 */
package com.melvarex.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter whose pages are plain views: each page is the view that instantiateItem added to
 * the container, and destroyItem takes it out again.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison only works because instantiateItem returns the very view it added to
        // the container.
        return view == object;
    }
}
