package com.lanveto.utorrent.view;

import android.support.v4.view.ViewPager;

/**
 * Declares no members of its own beyond those it inherits.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
	
}
