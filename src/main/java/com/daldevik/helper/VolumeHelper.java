/*
 * Reads and sets the STREAM_MUSIC volume through the activity's AudioManager, which is looked up
 * again on every call. Values are in the stream's own steps, from 0 up to getMaxVolume.
 */
package com.daldevik.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Music stream volume. AudioManager keeps a value set out of range within 0..max.
 */
public class VolumeHelper {

    private static AudioManager getAudioManager(Activity activity) {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getVolume(Activity activity) {
        return getAudioManager(activity).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Activity activity) {
        return getAudioManager(activity).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Activity activity, int volume) {
        // With flags 0, no volume panel is shown and no feedback sound plays.
        getAudioManager(activity).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
