/*
 * Animation listener holding one SlidingPanel. Only the start of the animation acts; the end and
 * repeat callbacks do nothing.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to the panel's fade-in: the panel is made visible as the animation starts, so the fade
 * shows it.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    private final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Without this, a panel hidden before the fade would stay invisible while its alpha
        // animates.
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // the panel stays as the fade left it
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // the fade does not repeat
    }
}
