/*
 * Holds one TextView and sets its text through setInfo. infoText is assigned by a subclass after
 * its layout is inflated, so setInfo needs that to have happened first.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoWindowBaseView extends RelativeLayout implements IInfoWindowBase {
    TextView infoText;

    public InfoWindowBaseView(Context context) {
        super(context);
    }

    public void setInfo(String info) {
        infoText.setText(info);
    }
}
