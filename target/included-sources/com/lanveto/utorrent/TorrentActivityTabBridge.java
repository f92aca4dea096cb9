package com.lanveto.utorrent;

/**
 * Forwards tab callbacks to the activity. The top and bottom badges go to two separate menu items.
 */
class TorrentActivityTabBridge implements TorrentTabListener {
	final TorrentActivity activity;
	
	TorrentActivityTabBridge(TorrentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void setTopBadge(int count) {
		activity.setMenuBadge(R.id.ly, count);
	}

	@Override
	public void setCurrentFragment(BaseFragment fragment) {
		this.activity.currentPage = fragment;
	}
	
	@Override
	public void setBottomBadge(int count) {
		this.activity.setMenuBadge(R.id.lz, count);
	}
}
