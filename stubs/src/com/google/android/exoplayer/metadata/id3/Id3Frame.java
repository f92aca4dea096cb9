package com.google.android.exoplayer.metadata.id3;

/**
 * Stand-in for ExoPlayer v1's com.google.android.exoplayer.metadata.id3.Id3Frame, the ID3 metadata
 * frame, which is not served. The app only names the type.
 */
public class Id3Frame {
}
