/*
 * Gives empty start and repeat callbacks, so an anonymous subclass writes only onAnimationEnd, as
 * Keyboard's hide animation does.
 */
package com.melriren.mobile.edusch.ui.base;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only act when the animation ends.
 */
public abstract class AnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
