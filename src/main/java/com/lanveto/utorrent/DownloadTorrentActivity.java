package com.lanveto.utorrent;

import com.lanveto.player.widget.SimpleFragmentActivity;

/**
 * Host of the add-torrent page (fragmentWho 8). A class of its own, so FLAG_ACTIVITY_CLEAR_TOP
 * finds this screen rather than another SimpleFragmentActivity.
 */
public class DownloadTorrentActivity extends SimpleFragmentActivity {
}
