package com.lanveto.download.dialog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class IoUtils {
    private static int bufferSize = 8192;

    /**
     * Null is a no-op and every Throwable is swallowed. If close() throws, it is retried once
     * through reflection, using a close() declared on the runtime class itself. A failure of that
     * retry is also ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                try {
                    // Fall back to invoking a possibly inaccessible close() reflectively
                    Method closeMethod = closeable.getClass().getDeclaredMethod("close", (Class[])null);
                    closeMethod.setAccessible(true);
                    closeMethod.invoke(closeable, (Object[])null);
                } catch (Throwable ignored) {
                }
            }

        }
    }

    /**
     * Copies until end of stream, then flushes. Returns false only when either stream is null.
     * Neither stream is closed here. Read or write failures come back wrapped in a new
     * IOException.
     */
    public static boolean copyStream(InputStream input, OutputStream output) throws IOException {
        boolean copied = false;
        if(input != null && output != null) {
            byte[] buffer = new byte[bufferSize];

            while(true) {
                try {
                    int read = input.read(buffer);
                    if(read != -1) {
                        output.write(buffer, 0, read);
                        continue;
                    }

                    output.flush();
                    copied = true;
                } catch (IOException e) {
                    throw new IOException(e);
                }

                return copied;
            }
        } else {
            return copied;
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. Example: length 10 on a stream
     * holding 6 bytes gives a 6-byte array. Length 0 returns an empty array without reading.
     */
    public static byte[] readBytes(InputStream input, int length) throws IOException {
        byte[] buffer = new byte[length];

        int read;
        for(int remaining = length; remaining > 0; remaining -= read) {
            int offset = length - remaining;
            read = input.read(buffer, offset, remaining);
            if(read == -1) {
                // Stream ended early: return only the bytes actually read
                buffer = Arrays.copyOf(buffer, offset);
                break;
            }
        }

        return buffer;
    }
}
