/*
 * Supplies the count, item and id methods of an Android list adapter from a List held by
 * reference, leaving getView to subclasses.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * List adapter over a list of items; subclasses only build the row views in getView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected final LayoutInflater inflater;
    protected final List<T> items;
    private final Context context;

    public BaseAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept, not copied, so callers change it in place and then call
        // notifyDataSetChanged; getCount always follows its current size.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }
}
