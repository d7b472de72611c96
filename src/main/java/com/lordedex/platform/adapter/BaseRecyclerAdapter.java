/*
 * Subclasses supply createView and bindView; the adapter owns the item list, wraps each created
 * view in a holder and binds rows by position. addItems and clearItems change the list and then
 * send the matching change notices. The click listener is read at tap time, so it can be set
 * before or after rows are bound.
 */
package com.lordedex.platform.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a list of items, one row view per item; a tap on a row reports its
 * position and item to the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected final Context context;
    protected final List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract View createView(Context context);

    protected abstract void bindView(View view, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    /** A refresh redraws the whole list; otherwise only the added rows are notified. */
    public void addItems(List<T> newItems, boolean refresh) {
        items.addAll(newItems);
        if (refresh) {
            notifyDataSetChanged();
        } else {
            // The new rows start where the old list ended: 3 items plus 2 new gives size 5, so
            // rows 3 and 4 are inserted.
            notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
        }
    }

    /** A refresh redraws the whole list; otherwise the removed rows are notified. */
    public void clearItems(boolean refresh) {
        // The count is taken before clear, which would make size 0 and notify nothing.
        int removed = items.size();
        items.clear();
        if (refresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(0, removed);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(context);
        // Rows fill the width of the list and take their own height; viewType is ignored, as every
        // row comes from createView.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindView(holder.itemView, items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time because rows shift after inserts or
                // removals without being rebound; NO_POSITION, while the row is being removed or
                // the layout is pending, skips the tap.
                int current = holder.getAdapterPosition();
                if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(current, items.get(current));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
