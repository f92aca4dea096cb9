package com.lanveto.utorrent.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are ready-made views held in a list. Each view is its own page key, so isViewFromObject
 * compares identity.
 */
public class ViewListPagerAdapter extends PagerAdapter {
	private ArrayList<View> pageViews;

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return (pageViews == null) ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// Exceptions from adding are dropped; the view is still returned as the key.
			container.addView(pageViews.get(position));
		} catch(Exception e) {
		}
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			container.removeView(pageViews.get(position));
		} catch(Exception e) {
		}
	}

	public void setPageViews(ArrayList<View> views) {
		// A null list is ignored, and the previous pages stay.
		if(views != null) {
			pageViews = views;
			notifyDataSetChanged();
		}
	}
}
