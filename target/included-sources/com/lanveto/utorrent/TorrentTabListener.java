package com.lanveto.utorrent;

/**
 * Callbacks from a tab page to its host for badge counts and the current page.
 */
public interface TorrentTabListener {
	public void setTopBadge(int count);
	public void setCurrentFragment(BaseFragment fragment);
	public void setBottomBadge(int count);
}
