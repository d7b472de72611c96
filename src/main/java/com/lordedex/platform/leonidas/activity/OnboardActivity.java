/*
 * Shows a three-page onboarding pager and ends onboarding by storing a flag and opening the login
 * screen. injectDependencies creates the adapter, and initViews later attaches it to pager, so the
 * adapter must exist first. pager and doneButton must also be set before initViews runs. The
 * adapter serves page views that already exist in the activity's layout, looked up by id, rather
 * than inflating new ones, and the done button is visible only on the last page.
 */
package com.lordedex.platform.leonidas.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordedex.platform.activity.BaseActivity;
import com.lordedex.platform.leonidas.mmm.R;

public class OnboardActivity extends BaseActivity{

    /**
     * Set by OnboardActivity_.onViewChanged before initViews runs.
     */
    ViewPager pager;

    View doneButton;

    OnboardPagerAdapter pagerAdapter;

    @Override
    public void injectDependencies() {
        super.injectDependencies();
        pagerAdapter = new OnboardPagerAdapter();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Keeps all 3 pages attached. instantiateItem only finds pages that are still in the
        // layout, so a page removed by destroyItem could not be found again.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //no-op
            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the 3 pages and the only one that shows the done button.
                if (position == 2) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //no-op
            }
        });
    }

    void finishOnboarding() {
        // The flag is saved before the login screen is started.
        dataModule.getOnboard().put(true);

        // Move to login activity
        startActivity(new Intent(this, LoginActivity_.class));
        // Removes onboarding from the back stack, so pressing Back on the login screen does not
        // return here.
        finish();
    }

    /**
     * Maps pager positions 0, 1 and 2 to the page views onboard_1, onboard_2 and onboard_3 that
     * already exist in the activity layout.
     */
    class OnboardPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View collection, int position) {
            // getCount keeps positions within 0..2, so one of the cases below always sets resId.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.onboard_1;
                    break;

                case 1:
                    resId = R.id.onboard_2;
                    break;

                case 2:
                    resId = R.id.onboard_3;
                    break;
            }
            // The page view itself is returned as the page key, which is what the identity check
            // in isViewFromObject expects.
            return findViewById(resId);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


    }
}
