/*
 * Fills MainActivity's view fields once its layout is set. For each field, the finder looks the
 * view up by id in the source and then casts it to the field's declared type. reset later sets
 * every one of those fields back to null. The description strings only name the field in the
 * exception raised when an id is missing or the view has another type. So inject must run after
 * setContentView, and every listed id must exist in that layout.
 */
package com.melriren.mobile.edusch.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.base.FrameLayout;

public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
    /**
     * Runs the fifteen lookups in a fixed order. The first missing or wrongly typed view stops the
     * method with an exception, leaving the later fields unset. The view local is reused for every
     * lookup and only carries the found view into the cast that follows.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.rl_layout_bottom, "field 'rl_layout_bottom'");
        target.rl_layout_bottom = (RelativeLayout) finder.castView(view, R.id.rl_layout_bottom, "field 'rl_layout_bottom'");
        view = (View) finder.findRequiredView(source, R.id.titleLayout, "field 'titleLayout'");
        target.titleLayout = (LinearLayout) finder.castView(view, R.id.titleLayout, "field 'titleLayout'");
        // The field contact_rtn_company_friend is filled from the id contact_rtn_friend, so the
        // field name and the id differ; MainActivity.onCheckedChanged switches on that same id.
        view = (View) finder.findRequiredView(source, R.id.contact_rtn_friend, "field 'contact_rtn_company_friend'");
        target.contact_rtn_company_friend = (RadioButton) finder.castView(view, R.id.contact_rtn_friend, "field 'contact_rtn_company_friend'");
        view = (View) finder.findRequiredView(source, R.id.contact_select_group, "field 'contact_select_group'");
        target.contact_select_group = (RadioGroup) finder.castView(view, R.id.contact_select_group, "field 'contact_select_group'");
        view = (View) finder.findRequiredView(source, R.id.app_name_tv, "field 'app_name_tv'");
        target.app_name_tv = (TextView) finder.castView(view, R.id.app_name_tv, "field 'app_name_tv'");
        view = (View) finder.findRequiredView(source, R.id.layout_bottom, "field 'layout_bottom'");
        target.layout_bottom = (RelativeLayout) finder.castView(view, R.id.layout_bottom, "field 'layout_bottom'");
        view = (View) finder.findRequiredView(source, R.id.inter_call, "field 'inter_call'");
        target.inter_call = (LinearLayout) finder.castView(view, R.id.inter_call, "field 'inter_call'");
        view = (View) finder.findRequiredView(source, R.id.btn_refresh, "field 'btn_refresh'");
        target.btn_refresh = (Button) finder.castView(view, R.id.btn_refresh, "field 'btn_refresh'");
        view = (View) finder.findRequiredView(source, R.id.addTitleButton, "field 'addTitleButton'");
        target.addTitleButton = (Button) finder.castView(view, R.id.addTitleButton, "field 'addTitleButton'");
        view = (View) finder.findRequiredView(source, R.id.contact_rtn_company, "field 'contact_rtn_company'");
        target.contact_rtn_company = (RadioButton) finder.castView(view, R.id.contact_rtn_company, "field 'contact_rtn_company'");
        view = (View) finder.findRequiredView(source, R.id.btn_head_bottom_call, "field 'btn_head_bottom_call'");
        target.btn_head_bottom_call = (ImageButton) finder.castView(view, R.id.btn_head_bottom_call, "field 'btn_head_bottom_call'");
        view = (View) finder.findRequiredView(source, R.id.contactHeader, "field 'contactHeader'");
        target.contactHeader = (ImageButton) finder.castView(view, R.id.contactHeader, "field 'contactHeader'");
        view = (View) finder.findRequiredView(source, R.id.btn_return, "field 'btn_return'");
        target.btn_return = (Button) finder.castView(view, R.id.btn_return, "field 'btn_return'");
        view = (View) finder.findRequiredView(source, R.id.headContainerLayout, "field 'headContainerLayout'");
        // The cast targets the FrameLayout from the project's ui.base package, not
        // android.widget.FrameLayout, so a view of another class under this id makes the cast
        // fail.
        target.headContainerLayout = (FrameLayout) finder.castView(view, R.id.headContainerLayout, "field 'headContainerLayout'");
        view = (View) finder.findRequiredView(source, R.id.navigationLayout, "field 'navigationLayout'");
        target.navigationLayout = (LinearLayout) finder.castView(view, R.id.navigationLayout, "field 'navigationLayout'");
    }

    /**
     * Clears the same fifteen fields that inject set. Fields MainActivity fills itself, such as
     * the tab containers and the banner view, are left untouched.
     */
    @Override public void reset(T target) {
        target.rl_layout_bottom = null;
        target.titleLayout = null;
        target.contact_rtn_company_friend = null;
        target.contact_select_group = null;
        target.app_name_tv = null;
        target.layout_bottom = null;
        target.inter_call = null;
        target.btn_refresh = null;
        target.addTitleButton = null;
        target.contact_rtn_company = null;
        target.btn_head_bottom_call = null;
        target.contactHeader = null;
        target.btn_return = null;
        target.headContainerLayout = null;
        target.navigationLayout = null;
    }
}
