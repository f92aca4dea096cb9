package com.lanveto.utorrent;

/**
 * Final with no members, so it carries no state or behavior.
 */
public final class Placeholder {}
