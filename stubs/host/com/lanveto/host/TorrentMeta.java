package com.lanveto.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the host's stand-in for the native torrent engine (libtorrent, see ShadowTorrentAPI): reads
 * a .torrent file (bencode) into its info-hash and file list, as the engine does on a device. The
 * hash is the hex SHA-1 of the bencoded info dictionary; the files are info.files[*].path joined
 * under info.name, or the single info.name/info.length.
 */
final class TorrentMeta {
    final String hash;
    final List<String> names = new ArrayList<>();
    final List<Long> sizes = new ArrayList<>();

    private TorrentMeta(String hash) {
        this.hash = hash;
    }

    /** Null when the file cannot be read or is not a torrent. */
    static TorrentMeta read(File file) {
        try {
            return parse(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static TorrentMeta parse(byte[] data) throws Exception {
        Decoder decoder = new Decoder(data);
        Object root = decoder.next();
        // Only a root dictionary holding an info dictionary is required: piece length and pieces
        // are never read, whereas libtorrent turns down a torrent that lacks them, and a missing
        // length gives a null size here instead of an error.
        if (!(root instanceof Map) || !(((Map<String, Object>) root).get("info") instanceof Map)) {
            return null;
        }
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) root).get("info");
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(data, decoder.infoStart, decoder.infoEnd - decoder.infoStart);
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest()) {
            hex.append(String.format("%02x", b));
        }
        TorrentMeta meta = new TorrentMeta(hex.toString());
        String name = text(info.get("name"));
        if (info.get("files") instanceof List) {
            for (Object item : (List<Object>) info.get("files")) {
                Map<String, Object> entry = (Map<String, Object>) item;
                StringBuilder path = new StringBuilder(name);
                for (Object part : (List<Object>) entry.get("path")) {
                    path.append('/').append(text(part));
                }
                meta.names.add(path.toString());
                meta.sizes.add((Long) entry.get("length"));
            }
        } else {
            meta.names.add(name);
            meta.sizes.add((Long) info.get("length"));
        }
        return meta;
    }

    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    /** Bencode: i<n>e integers, <len>:<bytes> strings, l...e lists, d...e dictionaries. */
    private static final class Decoder {
        final byte[] data;
        int pos;
        int depth;
        int infoStart;
        int infoEnd;

        Decoder(byte[] data) {
            this.data = data;
        }

        Object next() {
            byte c = data[pos];
            if (c == 'i') {
                int end = find('e');
                long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
                pos = end + 1;
                return value;
            }
            if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (data[pos] != 'e') {
                    list.add(next());
                }
                pos++;
                return list;
            }
            if (c == 'd') {
                pos++;
                depth++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (data[pos] != 'e') {
                    String key = text(next());
                    int start = pos;
                    Object value = next();
                    if (depth == 1 && key.equals("info")) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                    map.put(key, value);
                }
                depth--;
                pos++;
                return map;
            }
            if (c >= '0' && c <= '9') {
                int colon = find(':');
                int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
                pos = colon + 1 + length;
                return Arrays.copyOfRange(data, colon + 1, pos);
            }
            throw new IllegalArgumentException("not bencode at " + pos);
        }

        private int find(char ch) {
            for (int i = pos; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            throw new IllegalArgumentException("unterminated at " + pos);
        }
    }
}
