/*
 * Fills one address search row from an AliasResult. The name always goes into the primary text.
 * The secondary text, distance text and flex icon are shown only when the result or the caller
 * supplies data for them. The four view fields start unset and a subclass assigns them after
 * inflating its layout, so bind must not run before that.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.api.AliasResult;
import com.lordedex.platform.util.UnitConverter;

public class AddressResultBaseView extends RelativeLayout {
    TextView primaryText;

    TextView secondaryText;

    TextView distanceText;

    ImageView flexIcon;

    public AddressResultBaseView(Context context) {
        super(context);
    }

    /**
     * Secondary and distance are set to GONE first, so a reused row never keeps the address or
     * distance of the result it showed before.
     */
    public void bind(AliasResult result, String pickupOrDropoff) {
        secondaryText.setVisibility(View.GONE);
        distanceText.setVisibility(View.GONE);
        primaryText.setText(result.getName());

        // A null argument hides the icon. Any other value shows it, but a value other than pickup
        // or dropoff (compared ignoring case) leaves whatever image the icon already had.
        if (pickupOrDropoff != null) {
            flexIcon.setVisibility(View.VISIBLE);
            if (pickupOrDropoff.equalsIgnoreCase("pickup")) {
                flexIcon.setImageResource(R.drawable.flex_pickup);
            } else if (pickupOrDropoff.equalsIgnoreCase("dropoff")) {
                flexIcon.setImageResource(R.drawable.flex_dropoff);
            }
        } else {
            flexIcon.setVisibility(View.GONE);
        }

        // An empty address is treated like null, so the secondary line stays hidden.
        if (result.getAddress() != null && !result.getAddress().equalsIgnoreCase("")) {
            secondaryText.setText(result.getAddress());
            secondaryText.setVisibility(View.VISIBLE);
        }

        if (result.getDistance() != null) {
            double feet = UnitConverter.metersToFeet(result.getDistance());
            double miles = UnitConverter.metersToMiles(result.getDistance());
            // If metersToMiles returns 0.25, the text is "0.25 miles". If it returns 0.05, the
            // feet value is printed with two decimals instead. String.format uses the default
            // locale, so the decimal separator can change.
            String distance = miles > 0.1 ? String.format("%.2f miles", miles) : String.format("%.2f feet", feet);
            distanceText.setText(distance);
            distanceText.setVisibility(View.VISIBLE);
        }
    }
}
