/*
 * Binds the five view fields that DialPadFragment reads to views looked up by id in a source, and
 * clears them again on reset. The fragment calls inject with its root view in onCreateView and
 * reset in onDestroyView, so the fields are usable only between those two calls. Each field needs
 * its id to be present and of the declared type.
 */
package com.melriren.mobile.edusch.ui.child;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.base.Keyboard;

public class DialPadFragment$$ViewInjector<T extends DialPadFragment> implements ButterKnife.Injector<T>  {

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and castView fails when the view is not of the
    // field's type; the quoted text names the field in either error.
    view = (View) finder.findRequiredView(source, R.id.showKeyboardButton, "field 'showKeyboardButton'");
    target.showKeyboardButton = (Button) finder.castView(view, R.id.showKeyboardButton, "field 'showKeyboardButton'");
    view = (View) finder.findRequiredView(source, R.id.searchListView, "field 'searchListView'");
    target.searchListView = (ListView) finder.castView(view, R.id.searchListView, "field 'searchListView'");
    view = (View) finder.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    target.bottomLayout = (LinearLayout) finder.castView(view, R.id.bottomLayout, "field 'bottomLayout'");
    view = (View) finder.findRequiredView(source, R.id.keyboard, "field 'keyboard'");
    target.keyboard = (Keyboard) finder.castView(view, R.id.keyboard, "field 'keyboard'");
    view = (View) finder.findRequiredView(source, R.id.deleteButton, "field 'deleteButton'");
    target.deleteButton = (Button) finder.castView(view, R.id.deleteButton, "field 'deleteButton'");
  }

  @Override
  public void reset(T target) {
    // Dropping every reference means the fragment holds no views once its view is destroyed;
    // ButterKnife.inject has to run again before the fields are used.
    target.showKeyboardButton = null;
    target.searchListView = null;
    target.bottomLayout = null;
    target.keyboard = null;
    target.deleteButton = null;
  }
}
