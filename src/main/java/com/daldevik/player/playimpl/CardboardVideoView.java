/*
 * Records the VR settings the player passes in, while playback, layout and surface handling all
 * stay with SystemVideoView. The render type is the only stored value read back, through
 * getVrRenderType.
 */
package com.daldevik.player.playimpl;

import android.content.Context;

import com.daldevik.simpleplayer.LayoutMode;

/**
 * The VR view. The Cardboard SDK that drew the split view is not available here, so the video is
 * shown as on SystemVideoView; the view keeps the VR state the player sets on it.
 */
public class CardboardVideoView extends SystemVideoView {
    private LayoutMode renderType;
    private boolean vrMode;
    private boolean vrPending;
    private boolean fullScreen;

    public CardboardVideoView(Context context) {
        super(context);
    }

    @Override
    public LayoutMode getVrRenderType() {
        // Null until setVrRenderType is called, and null again if null is passed.
        return renderType;
    }

    @Override
    public void setVrRenderType(LayoutMode layoutMode) {
        this.renderType = layoutMode;
    }

    @Override
    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    @Override
    public void setVrPending(boolean pending) {
        this.vrPending = pending;
    }

    @Override
    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
