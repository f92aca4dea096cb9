package com.daldevik.playercontrol;

import com.daldevik.fragment.GravityListener;
import com.daldevik.helper.NetworkUtils;

/**
 * Maps orientation to the network-allowed flag: portrait clears it and landscape sets it.
 */
class PresenterGravityListener implements GravityListener {
    final BasePlayerPresenter presenter;

    PresenterGravityListener(BasePlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPortrait() {
        NetworkUtils.setNetworkAllowed(presenter.activity, false);
    }

    @Override
    public void onLandscape() {
        NetworkUtils.setNetworkAllowed(presenter.activity, true);
    }
}
