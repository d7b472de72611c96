package com.lordedex.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordedex.platform.model.api.AliasResult;
import com.lordedex.platform.view.AddressResultBaseView;
import com.lordedex.platform.view.ListAddressView;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search results, one address row each.
 */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<AliasResult> results = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public AliasResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressResultBaseView view = convertView instanceof AddressResultBaseView
                ? (AddressResultBaseView) convertView : ListAddressView.create(context);
        view.bind(getItem(position), null);
        return view;
    }
}
