/*
 * Turns a list of AliasResult into an in-memory cursor that the inherited CursorAdapter logic
 * renders through the layout; each setAliases call replaces the whole list.
 */
package com.lordedex.platform.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.api.AliasResult;

import java.util.List;

/**
 * Search suggestions: the aliases given last, one row of the given layout each (name in
 * tv_primary, address in tv_secondary), in their order, so a suggestion's position is the alias's
 * index in that list.
 */
public class AliasCursorAdapter extends ResourceCursorAdapter {

    /**
     * CursorAdapter needs an _id column; here it holds the alias's index, and bindView reads
     * columns 1 and 2 by position.
     */
    private static final String[] COLUMNS = {"_id", "name", "address"};

    public AliasCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, flags);
    }

    public void setAliases(List<AliasResult> aliases) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // A null list leaves the cursor empty, which clears the suggestions.
        if (aliases != null) {
            for (int i = 0; i < aliases.size(); i++) {
                cursor.addRow(new Object[]{i, aliases.get(i).getName(), aliases.get(i).getAddress()});
            }
        }
        // changeCursor also closes the previous cursor.
        changeCursor(cursor);
    }

    /**
     * Columns are read by index, so reordering COLUMNS needs matching changes here.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tv_primary)).setText(cursor.getString(1));
        ((TextView) view.findViewById(R.id.tv_secondary)).setText(cursor.getString(2));
    }
}
