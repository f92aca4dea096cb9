package com.daldevik.view;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanveto.utorrent.R;

/**
 * Spins a loading view in a menu item while reload is true.
 */
public class LoadingMenuItem {
    private final MenuItem menuItem;
    private final Animation loadingAnimation;
    boolean reload = false;

    public LoadingMenuItem(final Context context, MenuItem menuItem) {
        this.menuItem = menuItem;

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.k);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The animation repeats forever. If reload is false at a repeat, the view is
                // removed, so resetLoading stops it after the current cycle while hideLoading
                // stops it at once.
                if( !reload ) {
                    removeActionView();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    final void removeActionView() {
        View actionView = MenuItemCompat.getActionView(menuItem);
        if(actionView != null) {
            // The animation is cleared before the view is detached.
            actionView.clearAnimation();
            MenuItemCompat.setActionView(menuItem, (View) null);
        }
    }

    public void showLoading() {
        // Repeat calls while loading do nothing. Any earlier view is removed before the new one is
        // set up and animated.
        if( !reload ) {
            reload = true;
            removeActionView();
            MenuItemCompat.setActionView(menuItem, R.layout.c3);
            final View actionView = MenuItemCompat.getActionView(menuItem);
            if(actionView != null) {
                actionView.startAnimation(loadingAnimation);
            }
        }
    }

    public void resetLoading() {
        reload = false;
    }

    public void hideLoading() {
        if(reload) {
            removeActionView();
            reload = false;
        }
    }

}
