/*
 * Binds MeFragment's ten layout views to its fields and clears them again. MeFragment calls
 * ButterKnife.inject in onCreateView, which runs inject, and ButterKnife.reset in onDestroyView,
 * which runs reset.
 */
package com.melriren.mobile.edusch.ui.child;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class MeFragment$$ViewInjector<T extends MeFragment> implements ButterKnife.Injector<T> {
  /**
   * Each pair first finds the view by id under source, failing with the quoted field description
   * when the id is absent, then casts it to the field's declared type. The pairs are independent,
   * so their order has no effect.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_friend_layout, "field 'add_friend_layout'");
    target.add_friend_layout = finder.castView(view, R.id.add_friend_layout, "field 'add_friend_layout'");
    view = finder.findRequiredView(source, R.id.iv_my_head_photo, "field 'iv_my_head_photo'");
    target.iv_my_head_photo = finder.castView(view, R.id.iv_my_head_photo, "field 'iv_my_head_photo'");
    view = finder.findRequiredView(source, R.id.ll_question_feedback, "field 'll_question_feedback'");
    target.ll_question_feedback = finder.castView(view, R.id.ll_question_feedback, "field 'll_question_feedback'");
    view = finder.findRequiredView(source, R.id.meLayout, "field 'meLayout'");
    target.meLayout = finder.castView(view, R.id.meLayout, "field 'meLayout'");
    view = finder.findRequiredView(source, R.id.aboutLayout, "field 'aboutLayout'");
    target.aboutLayout = finder.castView(view, R.id.aboutLayout, "field 'aboutLayout'");
    view = finder.findRequiredView(source, R.id.change_company_layout, "field 'change_company_layout'");
    target.change_company_layout = finder.castView(view, R.id.change_company_layout, "field 'change_company_layout'");
    view = finder.findRequiredView(source, R.id.setup_layout, "field 'setup_layout'");
    target.setup_layout = finder.castView(view, R.id.setup_layout, "field 'setup_layout'");
    view = finder.findRequiredView(source, R.id.userNameText, "field 'userNameText'");
    target.userNameText = finder.castView(view, R.id.userNameText, "field 'userNameText'");
    view = finder.findRequiredView(source, R.id.ll_contact_us, "field 'll_contact_us'");
    target.ll_contact_us = finder.castView(view, R.id.ll_contact_us, "field 'll_contact_us'");
    view = finder.findRequiredView(source, R.id.tv_user_tel, "field 'tv_user_tel'");
    target.tv_user_tel = finder.castView(view, R.id.tv_user_tel, "field 'tv_user_tel'");
  }

  /**
   * Must null exactly the fields that inject sets. A field set in inject but missing here would
   * keep holding its old view after onDestroyView.
   */
  @Override public void reset(T target) {
    target.add_friend_layout = null;
    target.iv_my_head_photo = null;
    target.ll_question_feedback = null;
    target.meLayout = null;
    target.aboutLayout = null;
    target.change_company_layout = null;
    target.setup_layout = null;
    target.userNameText = null;
    target.ll_contact_us = null;
    target.tv_user_tel = null;
  }
}
