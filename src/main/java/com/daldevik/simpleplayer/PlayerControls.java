/*
 * Commands and queries issued to playback: moving between items, replaying and loading, sharing,
 * favorites, layout, decoder, resolution and panels.
 */
package com.daldevik.simpleplayer;

public interface PlayerControls {
    boolean hasNext();

    boolean hasPrevious();

    void replayIfNotLoaded();

    void continueLoading();

    void replay();

    void share();

    void goBack();

    void playNext();

    void setFavorite(boolean favorite);

    void setLayoutMode(LayoutMode mode);

    DecodeType getDecoder();

    void setDecoder(DecodeType type);

    void selectResolution(String url);

    void showPanel(int menuId);

    void playPrevious();
}
