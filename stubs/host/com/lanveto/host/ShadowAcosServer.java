package com.lanveto.host;

import com.lanveto.player.localserver.AcosServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host stand-in for the native local media server behind com.lanveto.player.localserver.AcosServer
 * (libacossv with its JNI glue, loaded on a device through NativeLibraryLoader): a Robolectric shadow
 * of AcosServer's native methods, registered in src/test/resources/robolectric.properties. It keeps
 * the server's state and port (start, stop, listening port, prepared) and tells an MP4 file by its
 * header (an "ftyp" box at the start), as the native check does.
 */
@Implements(AcosServer.class)
public class ShadowAcosServer {
    private static boolean started;
    private static int port;

    @Implementation
    protected void initNativeEnv() {
    }

    @Implementation
    protected void unInitNativeEnv() {
    }

    @Implementation
    protected int startAcosServer(String factory, String device, String mac, int port, String caPath, String cachePath, int flag) {
        ShadowAcosServer.port = port;
        started = true;
        return port;
    }

    @Implementation
    protected int stopAcosServer() {
        started = false;
        return 0;
    }

    @Implementation
    protected int getAcosListeningPort() {
        return started ? port : 0;
    }

    @Implementation
    protected int isAcosServerPrepared(int flag) {
        return started ? 1 : 0;
    }

    /** 1 when the file starts with an MP4 "ftyp" box (size, then "ftyp"), else 0. */
    @Implementation
    protected int checkIsMp4File(String fileName) {
        byte[] header = new byte[8];
        try (InputStream in = new FileInputStream(fileName)) {
            if (in.readNBytes(header, 0, 8) == 8 && new String(header, 4, 4, "ISO-8859-1").equals("ftyp")) {
                return 1;
            }
        } catch (IOException e) {
        }
        return 0;
    }
}
