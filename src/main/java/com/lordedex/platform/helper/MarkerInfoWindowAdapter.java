package com.lordedex.platform.helper;

import android.content.Context;
import android.view.View;

import com.lordedex.platform.view.IInfoWindowBase;
import com.lordedex.platform.view.InfoWindowView;

public class MarkerInfoWindowAdapter
        implements com.google.android.gms.maps.c.b_2
{

    private Context context;

    /**
     * One view is built lazily and then reused; each call only refreshes its content through
     * setInfo.
     */
    private IInfoWindowBase infoView;

    public MarkerInfoWindowAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public View a(com.google.android.gms.maps.model.c marker)
    {
        return null;
    }

    @Override
    public View b(com.google.android.gms.maps.model.c marker)
    {
        View view = null;
        // A null c() gives no custom view, and the shared view is not created.
        if (marker.c() == null)
        {
            view = null;
        }
        else
        {
            if (infoView == null)
            {
                infoView = InfoWindowView.create(context);
            }
            infoView.setInfo(marker.c());

            view = infoView;
        }

        return view;
    }
}
