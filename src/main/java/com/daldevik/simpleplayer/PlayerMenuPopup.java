/*
 * Builds the player's options popup and sends its taps to a PlayerCallbacks listener.
 * createContentView inflates the layout, wires every button to onClick and the subtitle list to
 * onItemClick, and must run before showTab, which uses those fields. showAt picks the main tab row
 * or the subtitle list through showTab and then displays the window. Menu actions leave as integer
 * codes 1 to 5, layout choices as a LayoutMode or null, and a tapped subtitle as the URL looked up
 * in subtitleMap.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.util.AppGlobals;
import com.lanveto.player.model.VideoType;
import com.lanveto.utorrent.R;
import com.daldevik.helper.SensorSupportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerMenuPopup extends BasePopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView subtitleTab;
    private TextView shareButton;
    private TextView layoutTab;
    private View layoutPanel;
    private TextView noLayoutButton;
    private TextView tileButton;
    private TextView topBottomButton;
    private TextView leftRightButton;
    private ListView subtitleList;
    private TextView subtitleOffsetButton;
    private TextView onlineSubtitleButton;
    private TextView subtitleFileButton;
    private TextView clearSubtitleButton;
    /**
     * Maps each subtitle row label to its URL; replaced on each showTab(2) and null until that
     * first runs.
     */
    private HashMap<String, String> subtitleMap;
    private View contentView;

    public PlayerMenuPopup(Context context, PlayerCallbacks listeners) {
        super(context, listeners);
    }

    /**
     * index 0 shows the main tab row, 1 the layout panel and 2 the subtitle list. The subtitle tab
     * button is hidden on every call. The layout tab stays hidden for torrent videos; otherwise it
     * appears only on index 0 when tracking is supported.
     */
    private void showTab(int index) {
        subtitleTab.setVisibility(View.GONE);
        shareButton.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        PlayData playData = listener.getPlayInfo();
        if (playData != null && playData.getCurrentVideo() != null && playData.getCurrentVideo().getVideoType() == VideoType.Torrent) {
            layoutTab.setVisibility(View.GONE);
        } else {
            layoutTab.setVisibility(index == 0 && SensorSupportHelper.isTrackingSupported(AppGlobals.getAppContext()) ? View.VISIBLE : View.GONE);
        }
        layoutPanel.setVisibility(1 == index ? View.VISIBLE : View.GONE);
        subtitleList.setVisibility(2 == index ? View.VISIBLE : View.GONE);
        if (1 == index) {
            updateLayoutSelection(listener.getLayoutMode());
        } else if (2 == index) {
            subtitleMap = listener.getSubtitles();
            // Rows follow the map's key iteration order; keys are the labels, and values are
            // looked up again on tap.
            List<String> items = new ArrayList<>(subtitleMap.keySet());

            // Index -1 matches no position, so the adapter highlights no row and disables none.
            SubtitleListAdapter adapter = new SubtitleListAdapter(this, context, items, -1);
            // Both buttons are enabled only while a subtitle is loaded.
            clearSubtitleButton.setEnabled(listener.hasSubtitles());
            subtitleOffsetButton.setEnabled(listener.hasSubtitles());
            subtitleList.setAdapter(adapter);
        }
    }

    /**
     * Selects the active mode and disables its button so it can't be reapplied, and shows the
     * no-layout button only while a mode is active. For example, with Tile, tileButton is selected
     * and disabled, the other two stay enabled, and noLayoutButton is visible; with null, all
     * three are enabled and noLayoutButton is gone.
     */
    private void updateLayoutSelection(LayoutMode layoutMode) {
        noLayoutButton.setVisibility(layoutMode == null ? View.GONE : View.VISIBLE);
        tileButton.setSelected(layoutMode == LayoutMode.Tile);
        tileButton.setEnabled(layoutMode != LayoutMode.Tile);
        topBottomButton.setSelected(layoutMode == LayoutMode.TopBottom);
        topBottomButton.setEnabled(layoutMode != LayoutMode.TopBottom);
        leftRightButton.setSelected(layoutMode == LayoutMode.LeftRight);
        leftRightButton.setEnabled(layoutMode != LayoutMode.LeftRight);
    }

    @Override
    protected View createContentView() {
        // Each call inflates a new layout and reassigns every view field from it.
        contentView = View.inflate(context, R.layout.cs, null);
        shareButton = (TextView) contentView.findViewById(R.id.kc);
        subtitleTab = (TextView) contentView.findViewById(R.id.ka);
        layoutTab = (TextView) contentView.findViewById(R.id.kb);
        layoutPanel = contentView.findViewById(R.id.kd);
        noLayoutButton = (TextView) contentView.findViewById(R.id.ke);
        tileButton = (TextView) contentView.findViewById(R.id.kf);
        topBottomButton = (TextView) contentView.findViewById(R.id.kg);
        leftRightButton = (TextView) contentView.findViewById(R.id.kh);
        noLayoutButton.setOnClickListener(this);
        tileButton.setOnClickListener(this);
        topBottomButton.setOnClickListener(this);
        leftRightButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        subtitleTab.setOnClickListener(this);
        layoutTab.setOnClickListener(this);
        subtitleList = (ListView) contentView.findViewById(R.id.ga);
        subtitleList.setOnItemClickListener(this);
        // The subtitle buttons sit in a header of the subtitle list, so they show only while that list
        // is visible.
        View header = View.inflate(context, R.layout.ct, null);
        clearSubtitleButton = (TextView) header.findViewById(R.id.ki);
        subtitleFileButton = (TextView) header.findViewById(R.id.kj);
        onlineSubtitleButton = (TextView) header.findViewById(R.id.kk);
        subtitleOffsetButton = (TextView) header.findViewById(R.id.kl);
        // The header takes list position 0, so item positions are shifted by one from adapter
        // indices.
        subtitleList.addHeaderView(header);
        clearSubtitleButton.setOnClickListener(this);
        subtitleFileButton.setOnClickListener(this);
        onlineSubtitleButton.setOnClickListener(this);
        subtitleOffsetButton.setOnClickListener(this);
        return contentView;
    }

    public void showAt(View anchor, int gravity, int xOffset, int yOffset, boolean showSubtitle) {
        // true opens straight on the subtitle list; false opens on the main tab row.
        showTab(showSubtitle ? 2 : 0);
        super.showAtLocation(anchor, gravity, xOffset, yOffset);
    }

    /**
     * Layout buttons apply the choice and close the menu; tab and subtitle buttons leave it open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ka) {
            showTab(2);
        } else if (v.getId() == R.id.kc) {
            if (listener != null) {
                listener.onMenuAction(1);
            }
        } else if (v.getId() == R.id.kb) {
            // Checks support again, so a tap while tracking is unsupported leaves the menu as it
            // is.
            if (SensorSupportHelper.isTrackingSupported(AppGlobals.getAppContext())) showTab(1);
        } else if (v.getId() == R.id.kh) {
            if (listener != null) {
                listener.setLayoutMode(LayoutMode.LeftRight);
            }
            dismiss();
        } else if (v.getId() == R.id.kf) {
            if (listener != null) {
                listener.setLayoutMode(LayoutMode.Tile);
            }
            dismiss();
        } else if (v.getId() == R.id.kg) {
            if (listener != null) {
                listener.setLayoutMode(LayoutMode.TopBottom);
            }
            dismiss();
        } else if (v.getId() == R.id.ke) {
            if (listener != null) {
                // null asks for no layout mode; TopPlayerCallbacks passes it on to setRenderType.
                listener.setLayoutMode(null);
            }
            dismiss();
        } else if (v.getId() == R.id.kj) {
            if (listener != null) {
                listener.onMenuAction(2);
            }
        } else if (v.getId() == R.id.kk) {
            if (listener != null) {
                listener.onMenuAction(3);
            }
        } else if (v.getId() == R.id.ki) {
            if (listener != null) {
                listener.onMenuAction(4);
            }
            // After action 4, the clear and offset buttons stay disabled until showTab(2) re-enables them.
            subtitleOffsetButton.setEnabled(false);
            clearSubtitleButton.setEnabled(false);
        } else if (v.getId() == R.id.kl) {
            if (listener != null) {
                listener.onMenuAction(5);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // parent.getAdapter() is the header-wrapping adapter, so getItem accounts for the
            // header row and returns the right label for the tapped position.
            String value = (String) parent.getAdapter().getItem(position);
            String url = subtitleMap.get(value);
            listener.selectSubtitle(url);
        }
        // Dismisses even when listener is null, so a row tap always closes the menu.
        dismiss();
    }

}
