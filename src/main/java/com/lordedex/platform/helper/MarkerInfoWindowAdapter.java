/*
 * Supplies map marker info windows: the default frame is kept and only the contents are replaced
 * by one InfoWindowView, created on first use and reused for later markers to show their titles.
 */
package com.lordedex.platform.helper;

import android.content.Context;
import android.view.View;

import com.lordedex.platform.view.IInfoWindowBase;
import com.lordedex.platform.view.InfoWindowView;

public class MarkerInfoWindowAdapter
        implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
{

    private Context context;

    private IInfoWindowBase infoView;

    public MarkerInfoWindowAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker)
    {
        // Returning null keeps the map's default window frame, and the map then asks
        // getInfoContents for the inner content.
        return null;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker)
    {
        View view = null;
        // A null title gives no custom view, and the shared view is not created.
        if (marker.getTitle() == null)
        {
            view = null;
        }
        else
        {
            if (infoView == null)
            {
                infoView = InfoWindowView.create(context);
            }
            infoView.setInfo(marker.getTitle());

            // The cast requires InfoWindowView.create to return an object that is also a View.
            view = (View) infoView;
        }

        return view;
    }
}
