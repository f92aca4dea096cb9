/*
 * Maps a tapped row of the file-choice dialog back to its torrent file and hands that file to the
 * parse fragment for playback.
 */
package com.lanveto.torrent.parse;

import android.content.DialogInterface;

import com.lanveto.download.task.TorrentFile;

import java.util.List;

class FileChoiceListener implements DialogInterface.OnClickListener {

    final TorrentParseFragment owner;

    final List<TorrentFile> items;

    FileChoiceListener(TorrentParseFragment parseFragment, List<TorrentFile> choiceItems) {
        owner = parseFragment;
        this.items = choiceItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index, and it matches items because chooseFiles builds the dialog rows
        // in list order.
        owner.sniffTorrent(items.get(which));
    }
}
