/*
 * Answers disk questions for a file path: how many bytes are free and in total, whether a given
 * size fits, and whether a directory can really be written. getSpaceInfo does the measuring, and
 * hasEnoughSpace only compares a size against its first element, so both use the same climb to the
 * nearest existing directory. isDirWritable stands apart: it probes by writing a small file,
 * reading it back and deleting it.
 */
package com.lanveto.download.dialog;

import android.os.StatFs;
import android.text.TextUtils;

import com.daldevik.helper.Logger;

import java.io.File;

public class DiskUtil {
    private static final String tag = DiskUtil.class.getSimpleName();

    /**
     * spaceInfo[0] is available bytes, enough when it is at least size. When no existing directory
     * is found, the result is false.
     */
    public static boolean hasEnoughSpace(String path, long size) {
        long[] spaceInfo = getSpaceInfo(path);
        return spaceInfo != null && spaceInfo[0] >= size;
    }

    /** Returns {available bytes, total bytes} of the nearest existing directory, or null. */
    public static long[] getSpaceInfo(String path) {
        long[] spaceInfo = null;
        File dir;
        // Climbs through parents until an existing directory is found, so a target that doesn't
        // exist yet, such as /sdcard/app/new/file.apk, is measured on /sdcard/app or higher. The
        // loop body is empty because the update clause does the work.
        for(dir = new File(path); dir != null && (!dir.exists() || !dir.isDirectory()); dir = dir.getParentFile()) {
        }

        // dir is null when no ancestor exists, for instance when every level of a relative path is
        // missing, and null is then returned.
        if(dir != null && dir.exists()) {
            String absolutePath = dir.getAbsolutePath();
            StatFs statFs = new StatFs(absolutePath);
            // Block size and counts are widened to long before multiplying, so the byte totals
            // don't overflow int on large volumes.
            long blockSize = (long)statFs.getBlockSize();
            long blockCount = (long)statFs.getBlockCount();
            long availableBytes = (long)statFs.getAvailableBlocks() * blockSize;
            long totalBytes = blockCount * blockSize;
            Logger.log(tag, "路径:" + absolutePath + "的总容量:" + totalBytes + "，剩余容量:" + availableBytes);
            spaceInfo = new long[]{availableBytes, totalBytes};
        } else {
            Logger.log(tag, "路径" + path + "不存在！");
        }

        return spaceInfo;
    }

    public static boolean isDirWritable(String path) {
        // A null or empty path is reported as not writable without touching the disk.
        if(TextUtils.isEmpty(path)) {
            return false;
        } else {
            File dir = new File(path);
            // Missing directories are created first; the result of mkdirs is ignored because the
            // write below decides the answer.
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File testFile = new File(dir, "test.dat");

            boolean matches = false;
            boolean deleted;
            try {
                if(FileUtil.writeStringToFile("test", testFile)) {
                    String content = FileUtil.readFileToString(testFile);
                    matches = "test".equals(content);
                }
            } finally {
                // Rename to a unique name first, then delete the test file
                File renamed = new File(testFile.getAbsolutePath() + System.currentTimeMillis());
                if(!testFile.renameTo(renamed)) {
                    renamed = testFile;
                }

                deleted = renamed.delete();
            }

            // Writable only when the read-back text equals what was written and the probe file was
            // removed, so a directory that accepts writes but not deletes counts as not writable.
            return matches && deleted;
        }
    }
}
