package com.lordedex.platform.adapter;

import android.content.Context;

public final class FareAdapterCreator {

    private FareAdapterCreator() {
    }

    public static SearchResultAdapter create(Context context) {
        return new SearchResultAdapter(context);
    }
}
