/*
 * Binds the five views of a DialAdapter.ViewHolder from a grid cell. inject finds each id under
 * source through the Finder, casts the view and stores it in the matching holder field. reset
 * clears those fields again.
 */
package com.melriren.mobile.edusch.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class DialAdapter$ViewHolder$$ViewInjector<T extends DialAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each description string names the target field, so a missing or mistyped view is reported
   * against that field; findRequiredView requires the view to exist under source.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.nameTextView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.img_host, "field 'img_host'");
    target.img_host = finder.castView(view, R.id.img_host, "field 'img_host'");
    view = finder.findRequiredView(source, R.id.call_status, "field 'call_status'");
    target.call_status = finder.castView(view, R.id.call_status, "field 'call_status'");
    view = finder.findRequiredView(source, R.id.img_net_status, "field 'img_net_status'");
    target.img_net_status = finder.castView(view, R.id.img_net_status, "field 'img_net_status'");
    view = finder.findRequiredView(source, R.id.avatarImageView, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.avatarImageView, "field 'avatarImageView'");
  }

  /**
   * Nulls every field set in inject, so the holder no longer references the cell's views.
   */
  @Override public void reset(T target) {
    target.nameTextView = null;
    target.img_host = null;
    target.call_status = null;
    target.img_net_status = null;
    target.avatarImageView = null;
  }
}
