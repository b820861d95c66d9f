/*
 * Binds the seven view fields of the personal-info screen from its layout and clears them again.
 * inject looks up each id in the given source through the finder, which throws with the quoted
 * field description when a view is missing, then casts the view to the field's widget type. reset
 * nulls the same fields so the target no longer holds its views after teardown.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class PerSonInfoMatinActivity$$ViewInjector<T extends com.melriren.mobile.edusch.ui.personal.information.PerSonInfoMatinActivity> implements ButterKnife.Injector<T> {
  /**
   * The source is whatever the finder searches; when started through ButterKnife.inject(this) it
   * is the activity itself, so the layout must already be set.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.phone_num_tv, "field 'phone_num_tv'");
    target.phone_num_tv = (TextView) finder.castView(view, R.id.phone_num_tv, "field 'phone_num_tv'");
    view = (View) finder.findRequiredView(source, R.id.tv_email, "field 'tv_email'");
    target.tv_email = (TextView) finder.castView(view, R.id.tv_email, "field 'tv_email'");
    view = (View) finder.findRequiredView(source, R.id.tv_company_name, "field 'tv_company_name'");
    target.tv_company_name = (TextView) finder.castView(view, R.id.tv_company_name, "field 'tv_company_name'");
    view = (View) finder.findRequiredView(source, R.id.details, "field 'details'");
    target.details = (LinearLayout) finder.castView(view, R.id.details, "field 'details'");
    view = (View) finder.findRequiredView(source, R.id.addButton, "field 'addButton'");
    target.addButton = (Button) finder.castView(view, R.id.addButton, "field 'addButton'");
    view = (View) finder.findRequiredView(source, R.id.qrLayout, "field 'qrLayout'");
    target.qrLayout = (RelativeLayout) finder.castView(view, R.id.qrLayout, "field 'qrLayout'");
    view = (View) finder.findRequiredView(source, R.id.userNameText, "field 'userNameText'");
    target.userNameText = (TextView) finder.castView(view, R.id.userNameText, "field 'userNameText'");
  }

  /**
   * Must clear exactly the fields that inject sets; a field bound there but skipped here keeps its
   * view referenced.
   */
  @Override public void reset(T target) {
    target.phone_num_tv = null;
    target.tv_email = null;
    target.tv_company_name = null;
    target.details = null;
    target.addButton = null;
    target.qrLayout = null;
    target.userNameText = null;
  }
}
