/*
 * Binds the eleven view fields of UserInformationActivity to views in its inflated layout, and
 * clears them again. inject runs once per field: it looks the view up by id, then casts it to the
 * field's declared type and stores it on the target. reset sets the same fields back to null.
 * UserInformationActivity calls this through ButterKnife.inject right after setContentView, so
 * every lookup runs against the content it just inflated.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class UserInformationActivity$$ViewInjector<T extends UserInformationActivity> implements ButterKnife.Injector<T> {
  /**
   * The source is what the finder searches for ids, here the activity whose content view is
   * already set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and castView fails if the view's type does not
    // match the field. In either case the quoted description names the field in the error.
    view = finder.findRequiredView(source, R.id.tv_domain, "field 'tv_domain'");
    target.tv_domain = finder.castView(view, R.id.tv_domain, "field 'tv_domain'");
    view = finder.findRequiredView(source, R.id.iv_my_head_photo, "field 'iv_my_head_photo'");
    target.iv_my_head_photo = finder.castView(view, R.id.iv_my_head_photo, "field 'iv_my_head_photo'");
    view = finder.findRequiredView(source, R.id.btn_return, "field 'btn_return'");
    target.btn_return = finder.castView(view, R.id.btn_return, "field 'btn_return'");
    view = finder.findRequiredView(source, R.id.tv_activity_title, "field 'tv_activity_title'");
    target.tv_activity_title = finder.castView(view, R.id.tv_activity_title, "field 'tv_activity_title'");
    view = finder.findRequiredView(source, R.id.departText, "field 'departText'");
    target.departText = finder.castView(view, R.id.departText, "field 'departText'");
    view = finder.findRequiredView(source, R.id.btn_extend_func, "field 'btn_extend_func'");
    target.btn_extend_func = finder.castView(view, R.id.btn_extend_func, "field 'btn_extend_func'");
    // ll_qrLayout and ll_exitCurrentAccount are cast to LinearLayout, so these ids must stay on
    // LinearLayout views in the layout.
    view = finder.findRequiredView(source, R.id.ll_qrLayout, "field 'll_qrLayout'");
    target.ll_qrLayout = finder.castView(view, R.id.ll_qrLayout, "field 'll_qrLayout'");
    view = finder.findRequiredView(source, R.id.teleText, "field 'teleText'");
    target.teleText = finder.castView(view, R.id.teleText, "field 'teleText'");
    view = finder.findRequiredView(source, R.id.ll_exitCurrentAccount, "field 'll_exitCurrentAccount'");
    target.ll_exitCurrentAccount = finder.castView(view, R.id.ll_exitCurrentAccount, "field 'll_exitCurrentAccount'");
    view = finder.findRequiredView(source, R.id.tv_email, "field 'tv_email'");
    target.tv_email = finder.castView(view, R.id.tv_email, "field 'tv_email'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
  }

  /**
   * Nulls the same eleven fields inject filled. After this, any use of them by the activity would
   * dereference null.
   */
  @Override public void reset(T target) {
    target.tv_domain = null;
    target.iv_my_head_photo = null;
    target.btn_return = null;
    target.tv_activity_title = null;
    target.departText = null;
    target.btn_extend_func = null;
    target.ll_qrLayout = null;
    target.teleText = null;
    target.ll_exitCurrentAccount = null;
    target.tv_email = null;
    target.tv_name = null;
  }
}
