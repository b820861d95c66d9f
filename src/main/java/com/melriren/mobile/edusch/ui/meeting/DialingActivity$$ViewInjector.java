/*
 * Connects the call screen's views to the matching fields of a DialingActivity. inject looks up
 * each view by its layout ID in the given source, casts it to the field's type and stores it in
 * the target field, and reset later clears those same fields. Every field that inject fills is set
 * back to null by reset, so the two lists must change together whenever a view is added to or
 * removed from the activity.
 */
package com.melriren.mobile.edusch.ui.meeting;

import android.view.View;

import butterknife.ButterKnife;

import com.melriren.mobile.edusch.R;

public class DialingActivity$$ViewInjector<T extends DialingActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is required. If the source has no view with one of these IDs, findRequiredView fails
   * and names the field in its message, so a layout edit that removes an ID breaks injection at
   * startup. Each view is stored in the field whose name appears in that message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_voice, "field 'activity_voice'");
    target.activity_voice = finder.castView(view, R.id.activity_voice, "field 'activity_voice'");
    view = finder.findRequiredView(source, R.id.conversationLayout, "field 'conversationLayout'");
    // conversationLayout is declared as a plain View, so it is stored without going through
    // castView.
    target.conversationLayout = view;
    view = finder.findRequiredView(source, R.id.nameText, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.nameText, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.inLayout, "field 'inLayout'");
    target.inLayout = finder.castView(view, R.id.inLayout, "field 'inLayout'");
    view = finder.findRequiredView(source, R.id.muteNotButton, "field 'muteNotButton'");
    target.muteNotButton = finder.castView(view, R.id.muteNotButton, "field 'muteNotButton'");
    view = finder.findRequiredView(source, R.id.rejectBtn, "field 'rejectBtn'");
    target.rejectBtn = finder.castView(view, R.id.rejectBtn, "field 'rejectBtn'");
    view = finder.findRequiredView(source, R.id.hangUpButton, "field 'hangUpButton'");
    target.hangUpButton = finder.castView(view, R.id.hangUpButton, "field 'hangUpButton'");
    view = finder.findRequiredView(source, R.id.cameraCloseButton, "field 'cameraCloseButton'");
    target.cameraCloseButton = finder.castView(view, R.id.cameraCloseButton, "field 'cameraCloseButton'");
    view = finder.findRequiredView(source, R.id.acceptBtn, "field 'acceptBtn'");
    target.acceptBtn = finder.castView(view, R.id.acceptBtn, "field 'acceptBtn'");
    view = finder.findRequiredView(source, R.id.switchButton, "field 'switchButton'");
    target.switchButton = finder.castView(view, R.id.switchButton, "field 'switchButton'");
    view = finder.findRequiredView(source, R.id.hangFreeButton, "field 'hangFreeButton'");
    target.hangFreeButton = finder.castView(view, R.id.hangFreeButton, "field 'hangFreeButton'");
    view = finder.findRequiredView(source, R.id.singleLayout, "field 'singleLayout'");
    target.singleLayout = finder.castView(view, R.id.singleLayout, "field 'singleLayout'");
    view = finder.findRequiredView(source, R.id.hangFreeNotButton, "field 'hangFreeNotButton'");
    target.hangFreeNotButton = finder.castView(view, R.id.hangFreeNotButton, "field 'hangFreeNotButton'");
    view = finder.findRequiredView(source, R.id.avatarImageView, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.avatarImageView, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.cameraOpenButton, "field 'cameraOpenButton'");
    target.cameraOpenButton = finder.castView(view, R.id.cameraOpenButton, "field 'cameraOpenButton'");
    view = finder.findRequiredView(source, R.id.call_hint, "field 'call_hint'");
    target.call_hint = finder.castView(view, R.id.call_hint, "field 'call_hint'");
    view = finder.findRequiredView(source, R.id.inviteButton, "field 'inviteButton'");
    target.inviteButton = finder.castView(view, R.id.inviteButton, "field 'inviteButton'");
    view = finder.findRequiredView(source, R.id.muteButton, "field 'muteButton'");
    target.muteButton = finder.castView(view, R.id.muteButton, "field 'muteButton'");
  }

  /**
   * Clears every injected field so the activity no longer holds its views. A field kept in inject
   * but left out here would keep its view alive after reset.
   */
  @Override public void reset(T target) {
    target.activity_voice = null;
    target.conversationLayout = null;
    target.nameText = null;
    target.inLayout = null;
    target.muteNotButton = null;
    target.rejectBtn = null;
    target.hangUpButton = null;
    target.cameraCloseButton = null;
    target.acceptBtn = null;
    target.switchButton = null;
    target.hangFreeButton = null;
    target.singleLayout = null;
    target.hangFreeNotButton = null;
    target.avatarImageView = null;
    target.cameraOpenButton = null;
    target.call_hint = null;
    target.inviteButton = null;
    target.muteButton = null;
  }
}
