/*
 * Computes a file's MD5 as a 32-character lowercase hex string, streaming it in 1 KB chunks so the
 * whole file is never held in memory. Null is returned for an empty path, a missing path or a
 * directory, or when opening or reading fails.
 */
package com.lanveto.download.dialog;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class FileMd5 {
    public static String fileMd5(String path) {
        String md5 = null;
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if(file.exists() && file.isFile()) {
                byte[] buffer = new byte[1024];
                FileInputStream stream = null;

                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    stream = new FileInputStream(file);

                    // A read may return fewer than 1024 bytes, so only the bytes actually read are
                    // fed to the digest; -1 marks the end of the file.
                    while(true) {
                        int read = stream.read(buffer, 0, 1024);
                        if(read == -1) {
                            break;
                        }
                        digest.update(buffer, 0, read);
                    }

                    // Padded to 32 hex characters, since BigInteger drops leading zeros.
                    md5 = String.format("%032x", new BigInteger(1, digest.digest()));
                } catch (Exception e) {
                    // Failures are printed and swallowed, which leaves md5 null.
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(stream);
                }
            }
        }

        return md5;
    }
}
