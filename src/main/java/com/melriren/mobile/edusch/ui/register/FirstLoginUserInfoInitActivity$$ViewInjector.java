package com.melriren.mobile.edusch.ui.register;

import android.view.View;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class FirstLoginUserInfoInitActivity$$ViewInjector<T extends FirstLoginUserInfoInitActivity> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails when an id is absent from the inflated layout. Every field listed
     * here must exist in that layout.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_activity_title, "field 'tv_activity_title'");
        // castView checks that the found view fits the field's declared type.
        target.tv_activity_title = finder.castView(view, R.id.tv_activity_title, "field 'tv_activity_title'");
        view = finder.findRequiredView(source, R.id.departText, "field 'departText'");
        target.departText = finder.castView(view, R.id.departText, "field 'departText'");
        view = finder.findRequiredView(source, R.id.companyLayout, "field 'companyLayout'");
        target.companyLayout = finder.castView(view, R.id.companyLayout, "field 'companyLayout'");
        view = finder.findRequiredView(source, R.id.tv_abc_name, "field 'tv_abc_name'");
        target.tv_abc_name = finder.castView(view, R.id.tv_abc_name, "field 'tv_abc_name'");
        view = finder.findRequiredView(source, R.id.spinner_domain, "field 'spinner_domain'");
        target.spinner_domain = finder.castView(view, R.id.spinner_domain, "field 'spinner_domain'");
        view = finder.findRequiredView(source, R.id.btn_return, "field 'btn_return'");
        target.btn_return = finder.castView(view, R.id.btn_return, "field 'btn_return'");
        view = finder.findRequiredView(source, R.id.exitCurrentButton, "field 'exitCurrentButton'");
        target.exitCurrentButton = finder.castView(view, R.id.exitCurrentButton, "field 'exitCurrentButton'");
        view = finder.findRequiredView(source, R.id.departLayout, "field 'departLayout'");
        target.departLayout = finder.castView(view, R.id.departLayout, "field 'departLayout'");
        view = finder.findRequiredView(source, R.id.nameLayout, "field 'nameLayout'");
        target.nameLayout = finder.castView(view, R.id.nameLayout, "field 'nameLayout'");
        view = finder.findRequiredView(source, R.id.telLayout, "field 'telLayout'");
        target.telLayout = finder.castView(view, R.id.telLayout, "field 'telLayout'");
        view = finder.findRequiredView(source, R.id.teleText, "field 'teleText'");
        target.teleText = finder.castView(view, R.id.teleText, "field 'teleText'");
    }

    /**
     * Nulls every field set in inject. A field added to inject must be added here too.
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
