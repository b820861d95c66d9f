/*
 * Binds the eight view fields of a ContactDetalActivity to views found by id in the given source,
 * and clears them again. Each field uses the same two steps: findRequiredView locates the view by
 * id, then castView converts it to the field's declared type. The quoted string names the field in
 * the failure message if a view is missing or of the wrong type. The fields are assigned directly,
 * so in the activity they must stay non-private and in this package.
 */
package com.melriren.mobile.edusch.ui.contacts;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;
import com.melriren.ui.SideBar;

public class ContactDetalActivity$$ViewInjector<T extends ContactDetalActivity> implements ButterKnife.Injector<T> {
    /**
     * ButterKnife.inject(this) in the activity's onCreate reaches this method after
     * setContentView, so every id below must exist in that layout. findRequiredView fails rather
     * than leaving a field null when an id is absent.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
        target.dialog = (TextView) finder.castView(view, R.id.dialog, "field 'dialog'");
        view = (View) finder.findRequiredView(source, R.id.addTitleButton, "field 'addTitleButton'");
        target.addTitleButton = (ImageButton) finder.castView(view, R.id.addTitleButton, "field 'addTitleButton'");
        view = (View) finder.findRequiredView(source, R.id.searchEditText, "field 'searchEditText'");
        target.searchEditText = (EditText) finder.castView(view, R.id.searchEditText, "field 'searchEditText'");
        view = (View) finder.findRequiredView(source, R.id.contactsListView, "field 'contactsListView'");
        target.contactsListView = (ListView) finder.castView(view, R.id.contactsListView, "field 'contactsListView'");
        view = (View) finder.findRequiredView(source, R.id.emptyListView, "field 'emptyListView'");
        target.emptyListView = (TextView) finder.castView(view, R.id.emptyListView, "field 'emptyListView'");
        view = (View) finder.findRequiredView(source, R.id.backButton, "field 'backButton'");
        target.backButton = (ImageButton) finder.castView(view, R.id.backButton, "field 'backButton'");
        view = (View) finder.findRequiredView(source, R.id.rootInterLayout, "field 'rootInterLayout'");
        target.rootInterLayout = (RelativeLayout) finder.castView(view, R.id.rootInterLayout, "field 'rootInterLayout'");
        // The id and the field both keep the spelling sidrbar. The quoted description must be
        // renamed together with the field so that failure messages stay accurate.
        view = (View) finder.findRequiredView(source, R.id.sidrbar, "field 'sidrbar'");
        target.sidrbar = (SideBar) finder.castView(view, R.id.sidrbar, "field 'sidrbar'");
    }

    /**
     * Nulls every field that inject assigns, so the activity keeps no references to the old views.
     * Any field added to inject needs a matching line here.
     */
    @Override public void reset(T target) {
        target.dialog = null;
        target.addTitleButton = null;
        target.searchEditText = null;
        target.contactsListView = null;
        target.emptyListView = null;
        target.backButton = null;
        target.rootInterLayout = null;
        target.sidrbar = null;
    }
}
