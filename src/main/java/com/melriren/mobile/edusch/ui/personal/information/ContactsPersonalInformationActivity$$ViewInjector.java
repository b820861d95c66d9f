/*
 * Binds the contact-detail activity's annotated view fields to views in its layout by id, and
 * clears them again. inject looks up each id in source through the finder, casts the view to the
 * field's declared type and assigns it to target. reset sets the same seventeen fields back to
 * null. inject can only succeed after the activity's layout is in place, because every lookup is
 * required.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

/**
 * The type parameter lets the same injector fill any subclass of the activity, since it only
 * touches fields declared on ContactsPersonalInformationActivity.
 */
public class ContactsPersonalInformationActivity$$ViewInjector<T extends ContactsPersonalInformationActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field is filled in two steps: a required lookup by id, then a cast to the field type. The
   * quoted field name is the text ButterKnife puts in its error when either step fails.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView does not return null. A layout without this id makes injection fail here,
    // before any later field is assigned.
    view = finder.findRequiredView(source, R.id.tv_activity_title, "field 'tv_activity_title'");
    // castView checks the view against the field's type, so a layout that uses, for example, a
    // Button under an id declared as a TextView fails with a message naming the field.
    target.tv_activity_title = (TextView) finder.castView(view, R.id.tv_activity_title, "field 'tv_activity_title'");
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'img_avatar'");
    target.img_avatar = (ImageView) finder.castView(view, R.id.img_avatar, "field 'img_avatar'");
    view = finder.findRequiredView(source, R.id.deleteButton, "field 'deleteButton'");
    target.deleteButton = (Button) finder.castView(view, R.id.deleteButton, "field 'deleteButton'");
    view = finder.findRequiredView(source, R.id.qrLayout, "field 'qrLayout'");
    target.qrLayout = (RelativeLayout) finder.castView(view, R.id.qrLayout, "field 'qrLayout'");
    view = finder.findRequiredView(source, R.id.img_btn_system_message, "field 'img_btn_system_message'");
    target.img_btn_system_message = (ImageButton) finder.castView(view, R.id.img_btn_system_message, "field 'img_btn_system_message'");
    view = finder.findRequiredView(source, R.id.emailTextP, "field 'emailTextP'");
    target.emailTextP = (TextView) finder.castView(view, R.id.emailTextP, "field 'emailTextP'");
    view = finder.findRequiredView(source, R.id.img_btn_system_call, "field 'img_btn_system_call'");
    target.img_btn_system_call = (ImageButton) finder.castView(view, R.id.img_btn_system_call, "field 'img_btn_system_call'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (TextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.img_btn_voice_call, "field 'img_btn_voice_call'");
    target.img_btn_voice_call = (ImageButton) finder.castView(view, R.id.img_btn_voice_call, "field 'img_btn_voice_call'");
    view = finder.findRequiredView(source, R.id.userNameCText, "field 'userNameCText'");
    target.userNameCText = (TextView) finder.castView(view, R.id.userNameCText, "field 'userNameCText'");
    view = finder.findRequiredView(source, R.id.btn_return, "field 'btn_return'");
    target.btn_return = (Button) finder.castView(view, R.id.btn_return, "field 'btn_return'");
    view = finder.findRequiredView(source, R.id.teleTextP, "field 'teleTextP'");
    target.teleTextP = (TextView) finder.castView(view, R.id.teleTextP, "field 'teleTextP'");
    view = finder.findRequiredView(source, R.id.tv_contact_name, "field 'tv_contact_name'");
    target.tv_contact_name = (TextView) finder.castView(view, R.id.tv_contact_name, "field 'tv_contact_name'");
    view = finder.findRequiredView(source, R.id.btn_extend_func, "field 'btn_extend_func'");
    target.btn_extend_func = (Button) finder.castView(view, R.id.btn_extend_func, "field 'btn_extend_func'");
    view = finder.findRequiredView(source, R.id.companyTextP, "field 'companyTextP'");
    target.companyTextP = (TextView) finder.castView(view, R.id.companyTextP, "field 'companyTextP'");
    view = finder.findRequiredView(source, R.id.img_btn_video_call, "field 'img_btn_video_call'");
    target.img_btn_video_call = (ImageButton) finder.castView(view, R.id.img_btn_video_call, "field 'img_btn_video_call'");
    // edit_name is bound as an ImageView. The activity uses it only as a click target that opens
    // the rename dialog.
    view = finder.findRequiredView(source, R.id.edit_name, "field 'edit_name'");
    target.edit_name = (ImageView) finder.castView(view, R.id.edit_name, "field 'edit_name'");
  }

  /**
   * Nulls exactly the fields that inject assigns, in the same order, so the target holds no
   * references to views of a destroyed layout.
   */
  @Override public void reset(T target) {
    target.tv_activity_title = null;
    target.img_avatar = null;
    target.deleteButton = null;
    target.qrLayout = null;
    target.img_btn_system_message = null;
    target.emailTextP = null;
    target.img_btn_system_call = null;
    target.tv_name = null;
    target.img_btn_voice_call = null;
    target.userNameCText = null;
    target.btn_return = null;
    target.teleTextP = null;
    target.tv_contact_name = null;
    target.btn_extend_func = null;
    target.companyTextP = null;
    target.img_btn_video_call = null;
    target.edit_name = null;
  }
}
