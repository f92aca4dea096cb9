package com.google.a.a.g.a;

/**
 * Stand-in for ExoPlayer v1's ID3 metadata frame (obfuscated as com.google.a.a.g.a.c), which is
 * not served. The app only names the type.
 */
public class c {
}
