/*
 * Binds the seven annotated view fields of a LoginActivity to views in its layout, and clears them
 * again. ButterKnife calls inject with a finder and a source, which looks up each id as a required
 * view and casts it to its field's type. reset sets the same fields back to null.
 */
package com.melriren.mobile.edusch.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class LoginActivity$$ViewInjector<T extends com.melriren.mobile.edusch.ui.login.LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup and cast carries a field description that ButterKnife puts in its error if the id
   * is absent or the view has the wrong type. Such an error stops injection at that field, so the
   * fields after it stay unassigned.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.loginButton, "field 'loginButton'");
    target.loginButton = (Button) finder.castView(view, R.id.loginButton, "field 'loginButton'");
    view = (View) finder.findRequiredView(source, R.id.sms_code_login, "field 'smsCodeLogin'");
    target.smsCodeLogin = (Button) finder.castView(view, R.id.sms_code_login, "field 'smsCodeLogin'");
    view = (View) finder.findRequiredView(source, R.id.userLayout, "field 'userLayout'");
    target.userLayout = (LinearLayout) finder.castView(view, R.id.userLayout, "field 'userLayout'");
    view = (View) finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = (EditText) finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view = (View) finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'");
    target.passwordLayout = (LinearLayout) finder.castView(view, R.id.passwordLayout, "field 'passwordLayout'");
    view = (View) finder.findRequiredView(source, R.id.new_user_registerButton, "field 'newUserRegister'");
    target.newUserRegister = (Button) finder.castView(view, R.id.new_user_registerButton, "field 'newUserRegister'");
    view = (View) finder.findRequiredView(source, R.id.userNameEditText, "field 'userNameEditText'");
    target.userNameEditText = (EditText) finder.castView(view, R.id.userNameEditText, "field 'userNameEditText'");
  }

  /**
   * Nulls exactly the fields that inject assigned, so the activity holds no view references after
   * reset.
   */
  @Override public void reset(T target) {
    target.loginButton = null;
    target.smsCodeLogin = null;
    target.userLayout = null;
    target.passwordEditText = null;
    target.passwordLayout = null;
    target.newUserRegister = null;
    target.userNameEditText = null;
  }
}
