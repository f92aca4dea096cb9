/*
 * Calls that the popup menus make back into the player: menu action codes, layout, decoder,
 * subtitle and resolution choices, and state queries.
 */
package com.daldevik.simpleplayer;

import java.util.HashMap;

public interface PlayerCallbacks {
    void onMenuAction(int type);

    LayoutMode getLayoutMode();

    void selectSubtitle(String url);

    void setDecoder(DecodeType decoderType);

    void setLayoutMode(LayoutMode layoutMode);

    void selectResolution(String url);

    HashMap<String, String> getSubtitles();

    boolean hasSubtitles();

    PlayData getPlayInfo();
}
