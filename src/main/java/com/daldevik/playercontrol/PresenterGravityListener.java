/*
 * Turns gravity callbacks into orientation requests on the presenter's activity through
 * ScreenUtils.setLandscape, true for landscape and false for portrait.
 */
package com.daldevik.playercontrol;

import com.daldevik.fragment.GravityListener;
import com.daldevik.helper.ScreenUtils;

/**
 * Follows the sensed orientation: portrait asks the activity for portrait, landscape for landscape.
 */
class PresenterGravityListener implements GravityListener {
    /**
     * Read on every callback, so whichever activity the presenter holds at that moment gets the
     * request.
     */
    final BasePlayerPresenter presenter;

    PresenterGravityListener(BasePlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPortrait() {
        ScreenUtils.setLandscape(presenter.activity, false);
    }

    @Override
    public void onLandscape() {
        ScreenUtils.setLandscape(presenter.activity, true);
    }
}
