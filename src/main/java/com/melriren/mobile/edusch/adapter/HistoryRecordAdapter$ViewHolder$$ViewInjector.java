/*
 * Binds the five view fields of a HistoryRecordAdapter.ViewHolder to the views with matching ids
 * inside a row, and clears them again. inject looks up each id under source, requires it to be
 * present, and casts it to the field's declared type. reset sets every one of those fields back to
 * null.
 */
package com.melriren.mobile.edusch.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class HistoryRecordAdapter$ViewHolder$$ViewInjector<T extends HistoryRecordAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the description string names the field, so a row layout that
    // lacks one of these ids produces an error pointing at that field rather than a later null
    // dereference.
    view = finder.findRequiredView(source, R.id.dateTextView, "field 'dateTextView'");
    target.dateTextView = finder.castView(view, R.id.dateTextView, "field 'dateTextView'");
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.nameTextView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.callResultTextView, "field 'callResultTextView'");
    target.callResultTextView = finder.castView(view, R.id.callResultTextView, "field 'callResultTextView'");
    view = finder.findRequiredView(source, R.id.callStatusImageView, "field 'callStatusImageView'");
    target.callStatusImageView = finder.castView(view, R.id.callStatusImageView, "field 'callStatusImageView'");
    view = finder.findRequiredView(source, R.id.avatarImageView, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.avatarImageView, "field 'avatarImageView'");
  }

  /**
   * Clears the same five fields that inject sets, so the holder keeps no views once it is reset.
   */
  @Override public void reset(T target) {
    target.dateTextView = null;
    target.nameTextView = null;
    target.callResultTextView = null;
    target.callStatusImageView = null;
    target.avatarImageView = null;
  }
}
