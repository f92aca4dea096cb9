package com.lanveto.download.dialog;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtil {

    /**
     * Returns true only when the rename succeeded; the delete result after it is not checked. If
     * the rename fails, the file is deleted in place and false is returned either way.
     */
    public static boolean removeFile(File file) {
        boolean deleteResult = false;

        if (file == null || !file.exists())
            return deleteResult;

        File renameFile = new File(file.getAbsolutePath()
                + System.currentTimeMillis());

        boolean rename = file.renameTo(renameFile);

        if (rename) {
            renameFile.delete();
            deleteResult = true;
        } else
            file.delete();

        return deleteResult;
    }

    /**
     * Same behaviour as removeFile.
     */
    public static boolean deleteFile(File file) {

        boolean deleteResult = false;

        if (file == null || !file.exists())
            return deleteResult;

        File renameFile = new File(file.getAbsolutePath()
                + System.currentTimeMillis());

        boolean rename = file.renameTo(renameFile);

        if (rename) {
            renameFile.delete();
            deleteResult = true;
        } else
            file.delete();

        return deleteResult;
    }

    public static boolean deleteRecursively(File file) {
        return deleteFiles(file, true);
    }

    public static boolean deleteFiles(File file, boolean includeHead) {
        return deleteRecursive(file, includeHead, null);
    }

    /**
     * The filter limits only the top-level listing; matched child directories are deleted whole.
     * The result reflects only the head delete, and without includeHead it is true.
     */
    public static boolean deleteRecursive(File file, boolean includeHead, FilenameFilter filter) {

        boolean result = true;

        if (file == null || !file.exists())
            return result;

        if (file.isDirectory()) {
            File[] children = null;

            if (filter == null)
                children = file.listFiles();
            else
                children = file.listFiles(filter);

            if (children != null) {
                for (File child : children)
                    deleteFiles(child, true);
            }
        }

        if (includeHead)
            result = file.delete();

        return result;
    }

    /**
     * Returns null for empty input. "/a/b.c.mp4" gives "b.c".
     */
    public static String extractFileNameWithoutExt(String path) {
        String token = null;
        if (TextUtils.isEmpty(path)) {

        } else {
            int indexOf = path.lastIndexOf("/");
            if (indexOf <= -1)
                indexOf = -1;
            token = path.substring(indexOf + 1, path.length());
            indexOf = token.lastIndexOf(".");
            if (indexOf > -1) {
                token = token.substring(0, indexOf);
            }
        }

        return token;
    }

    /**
     * The mkdirs result is ignored, and an existing directory is fine.
     */
    public static void createDirectory(String path) {

        if (!TextUtils.isEmpty(path)) {

            File dir = new File(path);

            dir.mkdirs();

        }
    }

    /**
     * An IOException is swallowed, so callers must check exists() afterwards.
     */
    public static void createFileIfMissing(File file) {
        if (!file.exists()) {
            try {
                File dir = new File(file.getParent());

                if (!dir.exists())
                    dir.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null on any read error. The text decodes with the platform default charset.
     */
    public static String readFileToString(File file) {
        FileInputStream in = null;

        ByteArrayOutputStream out = null;

        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();

            IoUtils.copyStream(in, out);

            return out.toString();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        return null;
    }

    /**
     * Returns false for null arguments. On a write error the partial file is removed with
     * deleteFile.
     */
    public static boolean writeStringToFile(String content, File file) {
        boolean success = false;
        if (file != null && content != null) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(content);
                writer.flush();

                success = true;
            } catch (IOException e) {
                deleteFile(file);
            } finally {
                try {
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return success;
    }
}
