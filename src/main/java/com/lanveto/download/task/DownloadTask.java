/*
 * Holds one download's metadata and progress and carries it between Android components as a
 * Parcelable. Identity rests on albumId and tvId: the constructors build key from them, equals and
 * hashCode use them, and copyFrom only copies onto a task that equals the source. setStatus stores
 * a numeric status and maps it onto a TaskState, while updateProgress and getDownloadedSize
 * convert between bytes and a 0–100 percentage of totalSize. writeToParcel and the Parcel
 * constructor must handle fields in the same order, so a new field has to go into the same place
 * in both.
 */
package com.lanveto.download.task;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.dialog.MediaFormat;

import java.io.File;

public class DownloadTask implements Parcelable, DownloadItem, Comparable {
    /**
     * Android looks up this static CREATOR to rebuild tasks from a Parcel; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
    public int taskType;
    public String albumId = null;
    public String tvId = null;
    // 视频网站的url
    public String url;
    public String referer;
    // 视频保存路径
    public String saveDir;
    // 视频文件名
    public String fileName;
    // 视频目标文件名（可能跟fileName不相同）
    public String targetFileName;
    // 视频文件总大小
    public long totalSize;
    // 下载的临时文件大小
    public long tempSize;
    // 任务开始时间
    public long startTime;
    // 下载原因
    public StartReason startReason = StartReason.MANUALLY;
    // 视频类型 TV_TYPE, VARIETY_TYPE, SINGLE_EPISODE
    public VideoKind kind = VideoKind.SINGLE_EPISODE;
    // 视频名称
    public String displayName;
    // 任务状态
    public TaskState state;
    // 进度
    public float progress = 0f;
    // 海报
    public String imageUrl;
    public String remark;
    public int priority = -1;
    public int downloadWay = 1;
    /**
     * Sort key for ActiveTimeComparator, which puts larger values first.
     */
    public long lastActiveTime;
    public long lastSize;
    // 片源标识
    public int sourceType = 0;
    public String posterUrl;
    public String infoUrl;
    public String webUrl;
    // unique flag
    public String key;
    public String sourceUrl;
    // 第几集
    public int episodeIndex;
    /**
     * Matched by stripExtension against the text after the name's last dot, so it must be stored
     * without a leading dot.
     */
    public String fileExtension = MediaFormat.UNKNOWN.value;
    // 下载时间
    public long createTime;
    public long finishTime;
    public int sliceCount;
    public int pieceCount;
    // 0和13表示无结果
    public int resultCode = 1;
    public TorrentInfo torrentInfo;
    /**
     * Raw numeric status; setStatus keeps state in step with it, but assigning this field directly
     * does not.
     */
    private int status;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value. startReason and kind are not in the parcel and keep their defaults, and because
     * status is restored directly rather than through setStatus, state stays null until setStatus
     * is called.
     */
    protected DownloadTask(Parcel in) {
        taskType = in.readInt();
        albumId = in.readString();
        tvId = in.readString();
        url = in.readString();
        referer = in.readString();
        saveDir = in.readString();
        fileName = in.readString();
        totalSize = in.readLong();
        tempSize = in.readLong();
        startTime = in.readLong();
        displayName = in.readString();
        progress = in.readFloat();
        imageUrl = in.readString();
        priority = in.readInt();
        downloadWay = in.readInt();
        lastActiveTime = in.readLong();
        lastSize = in.readLong();
        sourceType = in.readInt();
        posterUrl = in.readString();
        infoUrl = in.readString();
        webUrl = in.readString();
        sourceUrl = in.readString();
        episodeIndex = in.readInt();
        fileExtension = in.readString();
        key = in.readString();
        createTime = in.readLong();
        status = in.readInt();
        finishTime = in.readLong();
        sliceCount = in.readInt();
        pieceCount = in.readInt();
        targetFileName = in.readString();
        remark = in.readString();
        // The key read from the parcel is replaced by one rebuilt from the ids, e.g. albumId "a1"
        // and tvId "t2" give "a1_t2"; a null id becomes the text "null" in the key.
        this.key = this.albumId + "_" + this.tvId;
        resultCode = in.readInt();
        torrentInfo = (TorrentInfo) in.readSerializable();
    }

    /**
     * key is derived once here; later changes to albumId or tvId, including through copyFrom, do
     * not update it.
     */
    public DownloadTask(String albumId, String tvId) {
        this.albumId = albumId;
        this.tvId = tvId;
        key = this.albumId + "_" + this.tvId;
    }

    /**
     * Removes the extension only when the text after the last dot equals fileExtension exactly and
     * case-sensitively: with fileExtension "mp4", "show.mp4" gives "show", but "show.MP4" and
     * "show.mkv" come back unchanged. str must be non-null.
     */
    private String stripExtension(String str) {
        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.
        if (pos < 0 || pos >= str.length()) {
            return str;
        }

        // Otherwise return the string, up to the dot.
        String ext = str.substring(pos + 1, str.length());
        if (TextUtils.equals(ext, fileExtension)) {
            return str.substring(0, pos);
        }

        return str;
    }

    /**
     * Ascending by createTime, so older tasks sort first; this is the natural order used by
     * compareTo.
     */
    public int compareByCreateTime(DownloadTask downloadTask) {
        return Long.compare(createTime, downloadTask.createTime);
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Codes -1 to 6 map to a TaskState, with 5 and 6 both giving PAUSING; any other code is stored
     * in status but leaves state at its previous value.
     */
    @Override
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case -1:
                this.state = TaskState.WAITING;
                break;
            case 0:
                this.state = TaskState.DEFAULT;
                break;
            case 1:
                this.state = TaskState.DOWNLOADING;
                break;
            case 2:
                this.state = TaskState.FINISHED;
                break;
            case 3:
                this.state = TaskState.FAILED;
                break;
            case 4:
                this.state = TaskState.STARTING;
                break;
            case 5:
            case 6:
                this.state = TaskState.PAUSING;
                break;
            default:
                break;
        }
    }

    /**
     * Stores progress as a percentage of totalSize, e.g. 250 of 1000 bytes gives 25.0. A zero or
     * negative totalSize gives 0 instead of dividing by zero; nothing clamps the result, so a
     * downloadedSize above totalSize yields more than 100.
     */
    public void updateProgress(long downloadedSize) {
        if (totalSize <= 0L) {
            this.progress = 0f;
        } else {
            double downloadedRatio = (double) downloadedSize / totalSize;
            this.progress = (float) downloadedRatio * 100F;
        }

    }

    /**
     * The error text is written into displayName, replacing the shown name.
     */
    @Override
    public void setErrorCode(String errorCode) {
        this.displayName = errorCode;
    }

    @Override
    public int getDownloadWay() {
        return downloadWay;
    }

    /**
     * Does nothing unless item equals this by albumId and tvId. key, createTime and torrentInfo
     * are not copied and keep this task's values; status is copied as a raw field alongside
     * item.state, so the two stay as item had them.
     */
    public void copyFrom(DownloadTask item) {
        if (item.equals(this)) {
            this.taskType = item.taskType;
            this.albumId = item.albumId;
            this.tvId = item.tvId;
            this.url = item.url;
            this.referer = item.referer;
            this.saveDir = item.saveDir;
            this.fileName = item.fileName;
            this.targetFileName = item.targetFileName;
            this.totalSize = item.totalSize;
            this.tempSize = item.tempSize;
            this.startTime = item.startTime;
            this.startReason = item.startReason;
            this.kind = item.kind;
            this.displayName = item.displayName;
            this.state = item.state;
            this.progress = item.progress;
            this.imageUrl = item.imageUrl;
            this.remark = item.remark;
            this.priority = item.priority;
            this.downloadWay = item.downloadWay;
            this.lastActiveTime = item.lastActiveTime;
            this.lastSize = item.lastSize;
            this.sourceType = item.sourceType;
            this.posterUrl = item.posterUrl;
            this.infoUrl = item.infoUrl;
            this.webUrl = item.webUrl;
            this.sourceUrl = item.sourceUrl;
            this.episodeIndex = item.episodeIndex;
            this.fileExtension = item.fileExtension;

            this.finishTime = item.finishTime;
            this.sliceCount = item.sliceCount;
            this.pieceCount = item.pieceCount;
            status = item.status;

            this.resultCode = item.resultCode;
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Shallow copy: strings and torrentInfo are shared with the original. If super.clone throws
     * CloneNotSupportedException, this same instance is returned, so the result is not guaranteed
     * to be a distinct object.
     */
    @Override
    public Object clone() {
        DownloadTask downloadTask;
        try {
            downloadTask = (DownloadTask) super.clone();
        } catch (CloneNotSupportedException e) {
            downloadTask = this;
        }
        return downloadTask;
    }

    /**
     * Casts the argument, so comparing against anything but a DownloadTask throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareByCreateTime((DownloadTask) o);
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public boolean isLowStorage() {
        return DownloadUtil.isLowStorage(this);
    }

    /**
     * When the argument has non-empty albumId and tvId, tasks are equal if both ids match this
     * task's; a null id on this side simply gives false. Otherwise it falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) o;
            if (!TextUtils.isEmpty(task.albumId) && !TextUtils.isEmpty(task.tvId)) {
                return task.albumId.equals(this.albumId) && task.tvId.equals(this.tvId);
            }
        }
        return super.equals(o);
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public String getPath() {
        return saveDir;
    }

    @Override
    public boolean isFailed() {
        return true;
    }

    /**
     * Sums the hashes of the non-empty ids, so tasks equal by albumId and tvId hash alike; a null
     * or empty id contributes 0.
     */
    @Override
    public int hashCode() {
        int code = 0;
        code += TextUtils.isEmpty(albumId) ? 0 : albumId.hashCode();
        code += TextUtils.isEmpty(tvId) ? 0 : tvId.hashCode();
        return code;
    }

    @Override
    public boolean isAutoNext() {
        return true;
    }

    /**
     * Inverse of updateProgress, e.g. totalSize 1000 at progress 25 gives 250. The product is
     * computed in float arithmetic, so above about 16 MB the low digits are approximate, and the
     * cast truncates toward zero.
     */
    public long getDownloadedSize() {
        double downloadedSize = totalSize * progress / 100F;
        return (long) downloadedSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRawFileName() {
        return fileName;
    }

    /**
     * Prefers targetFileName when non-empty, else fileName, resolved under saveDir; with a null
     * saveDir, File treats the name as relative and resolves it against the process working
     * directory.
     */
    public String getFullPath() {
        if (!TextUtils.isEmpty(targetFileName)) {
            return new File(saveDir, targetFileName).getAbsolutePath();
        } else {
            return new File(saveDir, fileName).getAbsolutePath();
        }
    }

    /**
     * Same name choice as getFullPath with the extension stripped; fileName must be non-null when
     * targetFileName is empty.
     */
    public String getBaseName() {
        if (!TextUtils.isEmpty(targetFileName)) {
            return stripExtension(targetFileName);
        } else {
            return stripExtension(fileName);
        }
    }

    public String getAlbumId() {
        return albumId;
    }

    public boolean isSpecialWay() {
        return downloadWay == 2;
    }

    /**
     * 0 and 13 mean no result; every other code, including the default 1, counts as a result.
     */
    public boolean hasResult() {
        if (resultCode == 13 || resultCode == 0) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor. torrentInfo goes through Java serialization, so
     * TorrentInfo and TorrentFile have to stay Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskType);
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeString(url);
        dest.writeString(referer);
        dest.writeString(saveDir);
        dest.writeString(fileName);
        dest.writeLong(totalSize);
        dest.writeLong(tempSize);
        dest.writeLong(startTime);
        dest.writeString(displayName);
        dest.writeFloat(progress);
        dest.writeString(imageUrl);
        dest.writeInt(priority);
        dest.writeInt(downloadWay);
        dest.writeLong(lastActiveTime);
        dest.writeLong(lastSize);
        dest.writeInt(sourceType);
        dest.writeString(posterUrl);
        dest.writeString(infoUrl);
        dest.writeString(webUrl);
        dest.writeString(sourceUrl);
        dest.writeInt(episodeIndex);
        dest.writeString(fileExtension);
        dest.writeString(key);
        dest.writeLong(createTime);
        dest.writeInt(status);
        dest.writeLong(finishTime);
        dest.writeInt(sliceCount);
        dest.writeInt(pieceCount);
        dest.writeString(targetFileName);
        dest.writeString(remark);
        dest.writeInt(resultCode);
        dest.writeSerializable(torrentInfo);
    }
}
