/*
 * Reuses ContactsAdapter unchanged for the contact detail screen, adding no behaviour and giving
 * that screen an adapter type of its own.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.widget.ListView;

import com.melriren.bean.SortModel;

import java.util.List;

/**
 * Contact list of the contact detail screen. The screen handles row clicks itself and passes no
 * listener, so the rows show no button. The list is the model's, refilled in place.
 */
public class ContactDetailAdapter extends ContactsAdapter {

    public ContactDetailAdapter(ListView listView, CallListener listener, List<SortModel> items,
                                Context context) {
        // Every argument is passed on unchanged, so listener and row handling belong wholly to
        // ContactsAdapter.
        super(listView, listener, items, context);
    }
}
