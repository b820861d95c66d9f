/*
 * Binds the views of FirstLoginUserInfoInitActivity's layout to its eleven annotated fields, and
 * clears them again. ButterKnife.inject(activity) reaches inject, which finds each field's view by
 * id in the source and casts it to the field's type. reset sets the same eleven fields to null.
 * The list must match the @InjectView fields in the activity. The fields are assigned directly,
 * which works because both classes share a package and the fields are package-private.
 */
package com.melriren.mobile.edusch.ui.register;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class FirstLoginUserInfoInitActivity$$ViewInjector<T extends FirstLoginUserInfoInitActivity> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails with the quoted field description when the id is absent from the
     * inflated layout, and castView fails the same way when the view has another type. A layout
     * edit that drops or retypes one of these views therefore breaks inject in onCreate instead of
     * leaving a null field.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_activity_title, "field 'tv_activity_title'");
        target.tv_activity_title = (TextView) finder.castView(view, R.id.tv_activity_title, "field 'tv_activity_title'");
        view = (View) finder.findRequiredView(source, R.id.departText, "field 'departText'");
        target.departText = (TextView) finder.castView(view, R.id.departText, "field 'departText'");
        view = (View) finder.findRequiredView(source, R.id.companyLayout, "field 'companyLayout'");
        target.companyLayout = (RelativeLayout) finder.castView(view, R.id.companyLayout, "field 'companyLayout'");
        view = (View) finder.findRequiredView(source, R.id.tv_abc_name, "field 'tv_abc_name'");
        target.tv_abc_name = (TextView) finder.castView(view, R.id.tv_abc_name, "field 'tv_abc_name'");
        view = (View) finder.findRequiredView(source, R.id.spinner_domain, "field 'spinner_domain'");
        target.spinner_domain = (Spinner) finder.castView(view, R.id.spinner_domain, "field 'spinner_domain'");
        view = (View) finder.findRequiredView(source, R.id.btn_return, "field 'btn_return'");
        target.btn_return = (Button) finder.castView(view, R.id.btn_return, "field 'btn_return'");
        view = (View) finder.findRequiredView(source, R.id.exitCurrentButton, "field 'exitCurrentButton'");
        target.exitCurrentButton = (Button) finder.castView(view, R.id.exitCurrentButton, "field 'exitCurrentButton'");
        view = (View) finder.findRequiredView(source, R.id.departLayout, "field 'departLayout'");
        target.departLayout = (RelativeLayout) finder.castView(view, R.id.departLayout, "field 'departLayout'");
        view = (View) finder.findRequiredView(source, R.id.nameLayout, "field 'nameLayout'");
        target.nameLayout = (RelativeLayout) finder.castView(view, R.id.nameLayout, "field 'nameLayout'");
        view = (View) finder.findRequiredView(source, R.id.telLayout, "field 'telLayout'");
        target.telLayout = (RelativeLayout) finder.castView(view, R.id.telLayout, "field 'telLayout'");
        view = (View) finder.findRequiredView(source, R.id.teleText, "field 'teleText'");
        target.teleText = (TextView) finder.castView(view, R.id.teleText, "field 'teleText'");
    }

    /**
     * Clears every field that inject set, so after reset the target no longer holds references to
     * those views.
     */
    @Override public void reset(T target) {
        target.tv_activity_title = null;
        target.departText = null;
        target.companyLayout = null;
        target.tv_abc_name = null;
        target.spinner_domain = null;
        target.btn_return = null;
        target.exitCurrentButton = null;
        target.departLayout = null;
        target.nameLayout = null;
        target.telLayout = null;
        target.teleText = null;
    }
}
