/*
 * Inflates the FAQ layout, then in onViewCreated connects a view pager to its tab strip. The
 * adapter uses the child fragment manager, so the pages live inside this fragment and are removed
 * with it. Page count and tab labels both come from the titles array, so adding a title adds a
 * page.
 */
package com.dalsafen.social_fever.AppFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsafen.social_fever.R;
import com.google.android.material.tabs.TabLayout;

/**
 * FAQ screen: two tabs, each a FAQChildFragment1 page (0 and 1).
 */
public class FAQFragment extends Fragment {

    public static FAQFragment getInstance() {
        return new FAQFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String[] titles = {getString(R.string.faq_page1), getString(R.string.faq_page2)};
        ViewPager pager = view.findViewById(R.id.faq_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed;
        // neighbouring pages stay merely started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The position is passed on unchanged as the page number.
                return FAQChildFragment1.getInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Index matches getCount, so position stays within the titles array.
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.faq_tabs)).setupWithViewPager(pager);
    }
}
