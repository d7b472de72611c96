/*
 * Hosts a tabbed pager of request screens: a rideshare tab, and a bus tab when bus tracking is
 * available. injectData works out the page count from settings and a resource flag and builds the
 * pager adapter. initViews attaches the adapter to the pager and tab bar, and hides the tab bar
 * when there is only one page. The event bus is registered while the fragment is resumed.
 */
package com.lordedex.platform.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.service.InServiceService;

public class RequestFragment extends BaseFragment {

    public static final String TAG = RequestFragment.class.getSimpleName();

    InServiceService serviceHoursService;

    TabLayout tabLayout;
    ViewPager pager;

    int pageCount;

    private RequestPagerAdapter pagerAdapter;

    @Override
    public void injectData() {
        super.injectData();

        final boolean isDriverApp = getContext().getResources().getBoolean(R.bool.driver_app);
        // For example, a stored, non-empty bus tracking URL outside the driver app gives 2 pages.
        // A missing or empty URL, or the driver app, gives 1 page.
        if (preferences.getBustrackingUrl().exists() && !preferences.getBustrackingUrl().get().isEmpty() && !isDriverApp) {
            pageCount = 2;
        } else {
            pageCount = 1;
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new RequestPagerAdapter(getChildFragmentManager(), pageCount);
    }

    @Override
    public void initViews() {
        super.initViews();

        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        if (pageCount == 1) {
            // With a single page the tab bar would show one lone tab, so it is hidden.
            tabLayout.setVisibility(View.GONE);
        }
        // Keeps one page on each side alive, which with two pages keeps both fragments in memory.
        pager.setOffscreenPageLimit(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
    }

    @Override
    public void onPause() {
        unregisterEventBus();
        super.onPause();
    }

    public class RequestPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Each page fragment is created once on first request and reused for later getItem calls
         * on this adapter.
         */
        private RideSharingFragment rideSharingFragment;
        private BustrackingFragment busFragment;
        /**
         * Titles are indexed by position and match the order of the cases in getItem.
         */
        private final String[] titles = new String[] { "Rideshare", "Bus" };

        /**
         * Fixed at construction, 1 or 2, and returned by getCount to limit which positions the
         * pager asks for.
         */
        int count;

        public RequestPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            count = pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    if (rideSharingFragment == null) {
                        rideSharingFragment = new RideSharingFragment_();
                    }
                    baseFragment = rideSharingFragment;
                    break;
                case 1:
                    if (busFragment == null) {
                        busFragment = new BustrackingFragment_();
                    }
                    baseFragment = busFragment;
                    break;
            }
            return baseFragment;
        }
    }
}
