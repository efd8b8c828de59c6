/*
 * Builds a fragment pager whose pages are the titles added in order; getItem asks the delegate for
 * each page's fragment. Until a delegate is set the count is 0, so the pager never calls getItem
 * without one; setting the delegate itself does not notify, so the pages appear at the next
 * addFragmentTitle.
 */
package com.melvarex.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per title added; each page's fragment is made by the delegate, which this adapter
 * holds strongly (callers pass a lambda nothing else keeps).
 */
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Only ever grows; a page is never removed once its title is added.
     */
    private final List<String> fragmentTitles = new ArrayList<>();
    private ViewPagerFragmentDelegate viewPagerFragmentDelegate;

    public ViewPagerFragmentAdapter(FragmentManager fragmentManager) {
        // Only the page on screen reaches the RESUMED state; the other pages that are kept stop at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragmentTitle(String title) {
        fragmentTitles.add(title);
        notifyDataSetChanged();
    }

    public void setViewPagerFragmentDelegate(ViewPagerFragmentDelegate viewPagerFragmentDelegate) {
        this.viewPagerFragmentDelegate = viewPagerFragmentDelegate;
    }

    @Override
    public int getCount() {
        return viewPagerFragmentDelegate == null ? 0 : fragmentTitles.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls this whenever it needs a fragment for a position that has none, so the
        // delegate may be asked again for the same position after a page has been destroyed.
        return viewPagerFragmentDelegate.getFragmentAtPosition(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come back in the order they were added, so page n is the n-th title.
        return fragmentTitles.get(position);
    }

    public interface ViewPagerFragmentDelegate {
        Fragment getFragmentAtPosition(int position);
    }
}
