/*
 * Sets the host activity's title to About once the fragment's views are ready, after the base
 * class's own afterViews work.
 */
package com.lordedex.platform.leonidas.fragment;

import android.widget.ImageView;

import com.lordedex.platform.fragment.BaseFragmentLeonidas;

public class AboutFragment extends BaseFragmentLeonidas {

    ImageView aboutIcon;

    @Override
    public void afterViews() {
        super.afterViews();
        getActivity().setTitle("About");
    }
}
