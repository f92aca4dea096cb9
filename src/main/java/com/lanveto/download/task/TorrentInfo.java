/*
 * Describes a torrent: the path of its torrent file, a display name, hash, summed size and file
 * list. parse asks TorrentAPI to read the file, turns the returned JSON into TorrentFile entries,
 * classifies each by path with FileTypeUtil and sorts them with TorrentFileComparator. The static
 * helpers work on any file list, and the instance methods apply them to files. Instances travel
 * inside DownloadTask's parcel through Java serialization.
 */
package com.lanveto.download.task;

import android.text.TextUtils;

import com.lanveto.download.dialog.CollectionUtils;
import com.lanveto.download.dialog.FileUtil;
import com.lanveto.torrent.TorrentAPI;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorrentInfo implements Serializable, Cloneable {
    public String path;
    public String name;
    public String hash;
    public long totalSize;
    /**
     * Null when the parser's JSON had no files array; otherwise sorted by parse.
     */
    public List<TorrentFile> files;

    public TorrentInfo() {
    }

    /**
     * The files list is a new list (or null, as in other), but the TorrentFile objects in it are
     * shared with other. A null argument leaves every field unset.
     */
    public TorrentInfo(TorrentInfo other) {
        if (other != null) {
            this.path = other.path;
            this.name = other.name;
            this.hash = other.hash;
            this.totalSize = other.totalSize;
            this.files = other.files == null ? null : new ArrayList<TorrentFile>(other.files);
        }
    }

    /**
     * Returns null when the path is empty, is not an existing regular file, the parser returns
     * nothing, or its JSON cannot be read. A torrent whose JSON has no files array is still
     * returned, with files null and totalSize 0.
     */
    public static TorrentInfo parse(String torrentPath) {
        if (TextUtils.isEmpty(torrentPath)) {
            return null;
        }
        if (!new File(torrentPath).isFile()) {
            return null;
        }
        String info = TorrentAPI.getInstance().ParseTorrentFile(torrentPath);
        if (Logger.DEBUG) {
            Logger.debug("torrent", "parse torrent file=" + info);
        }
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        try {
            TorrentInfo ret = new TorrentInfo();
            ret.path = torrentPath;
            // name is taken from the torrent file's own name without extension, not from the
            // parsed JSON.
            ret.name = FileUtil.extractFileNameWithoutExt(torrentPath);

            JSONObject json = new JSONObject(info);
            ret.hash = json.optString("hash");

            JSONArray arr = json.optJSONArray("files");
            if (arr != null) {
                ret.files = new ArrayList<TorrentFile>();
                final int count = arr.length();

                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = (JSONObject) arr.get(i);
                    TorrentFile torrentFile = new TorrentFile();
                    // Missing idx or size keys read as 0 instead of failing.
                    torrentFile.index = jsonItem.optInt("idx");
                    torrentFile.path = jsonItem.optString("name");
                    torrentFile.fileSize = jsonItem.optLong("size");
                    // totalSize is the sum of the reported file sizes, e.g. files of 700 and 300
                    // give 1000; ret is new, so the sum starts at 0.
                    ret.totalSize += torrentFile.fileSize;
                    ret.files.add(torrentFile);
                }
            }
            if (ret.files != null) {
                for (TorrentFile file : ret.files) {
                    // The first matching check wins, so a path that would pass two checks takes
                    // the earlier type; paths matching none keep UknowType.
                    if (FileTypeUtil.isVideo(file.path)) {
                        file.fileType = FileType.VideoType;
                    } else if (FileTypeUtil.isSubtitle(file.path)) {
                        file.fileType = FileType.SubTitlesType;
                    } else if (FileTypeUtil.isMusic(file.path)) {
                        file.fileType = FileType.MusicType;
                    } else if (FileTypeUtil.isText(file.path)) {
                        file.fileType = FileType.TextType;
                    } else if (FileTypeUtil.isPicture(file.path)) {
                        file.fileType = FileType.PictureType;
                    }
                }
                // Sorting must follow classification because the comparator keys on fileType;
                // sorting earlier would rank every file as UknowType and order them by path alone.
                Collections.sort(ret.files, new TorrentFileComparator());
            }
            return ret;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Tests each path with FileTypeUtil rather than the stored fileType, so it also works on lists
     * that did not come from parse; a null list gives false.
     */
    public static boolean containsVideo(List<TorrentFile> list) {
        if (list != null) {
            for (TorrentFile file : list) {
                if (FileTypeUtil.isVideo(file.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 0;1;2;3;4;5
    public static String joinIndexes(List<TorrentFile> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            builder.append(list.get(i).index);
            if (i != size - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Takes the top-level folder from the first file's path, e.g. "Show/ep1.mkv" gives "Show".
     * With no files, or a first path without '/', it falls back to name.
     */
    public String getRootName() {
        if (CollectionUtils.isEmpty(files)) {
            return name;
        }
        TorrentFile firstFile = files.get(0);
        String relativePath = firstFile.path;
        int pos = relativePath.indexOf("/");
        if (pos != -1) {
            return relativePath.substring(0, pos);
        }
        return name;
    }

    public boolean hasVideo() {
        return containsVideo(files);
    }

    /**
     * Indexes come out in the sorted file order, not in ascending index order.
     */
    public String getIndexString() {
        return joinIndexes(files);
    }

    /**
     * Returns an empty string unless Logger.DEBUG is set.
     */
    @Override
    public String toString() {
        if (Logger.DEBUG) {
            return "TorrentFile{" +
                    "path='" + path + '\'' +
                    ", name='" + name + '\'' +
                    ", totalSize=" + totalSize +
                    ", files=" + files +
                    '}';
        }
        return "";
    }
}
