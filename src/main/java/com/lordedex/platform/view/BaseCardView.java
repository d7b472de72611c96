/*
 * Shows a payment card's type in upper case and its last four digits after "Ending in". The view
 * fields are filled by a subclass after inflation, and cardIcon is not touched here.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordedex.platform.model.api.Card;

public class BaseCardView extends RelativeLayout {
    ImageView cardIcon;

    TextView cardTypeText;

    TextView lastFourText;

    public BaseCardView(Context context) {
        super(context);
    }

    public void bindCard(Card card) {
        cardTypeText.setText(card.getCardType().toUpperCase());
        lastFourText.setText("Ending in " + card.getLastFourDigits());
    }
}
