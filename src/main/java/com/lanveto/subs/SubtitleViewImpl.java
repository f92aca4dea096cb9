/*
 * Shows the subtitle caption for the current playback time as this TextView's text. A
 * SubtitleProvider loads local files or remote URLs and reports back through onSubtitleReady,
 * which copies the cues into a list in the map's iteration order. onTimeChanged shifts the time by
 * the user offset set through the TimeOffsetPopup and binary-searches that list, which
 * findCaptionIndex assumes is sorted by start time. reset cancels provider requests and clears
 * everything shown.
 */
package com.lanveto.subs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.utorrent.R;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;
import com.daldevik.simpleplayer.OffsetListener;
import com.daldevik.simpleplayer.PlayData;
import com.daldevik.simpleplayer.TimeOffsetPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubtitleViewImpl extends TextView implements SubtitleView, SubtitleCallback, OffsetListener {
    private List<Caption> captions;
    private Caption currentCaption;
    /**
     * Offset in seconds, as set from the popup; onTimeChanged scales it by 1000, so an offset of
     * 1.5 at 10000 ms looks up 11500 ms.
     */
    private float timeOffset = 0;
    private SubtitleProvider provider;
    private TimeOffsetPopup popup;

    public SubtitleViewImpl(Context context) {
        this(context, null);
    }

    public SubtitleViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProvider();
    }

    private void updateCaption(int milli) {
        if (captions != null) {
            int i = findCaptionIndex(milli);
            if (i != -1) {
                Caption caption = captions.get(i);
                // The identity check keeps setText from running on every time tick while the same
                // caption is on screen.
                if (caption != currentCaption) {
                    currentCaption = caption;
                    setText(currentCaption.content);
                }
            } else {
                // A time between captions clears the text, so the caption shows again if the time
                // comes back into it.
                currentCaption = null;
                setText("");
            }
        }
    }

    // Binary search over captions ordered by start time
    private int findCaptionIndex(int milli) {
        int i = 0;
        int j = captions.size() - 1;
        do {
            if (i > j) {
                return -1;
            }
            // The + binds tighter than >>, so this is (i + j) / 2; with five captions the first
            // probe is index 2.
            int k = i + j >> 1;
            Caption caption = captions.get(k);
            // Start is inclusive and end exclusive: a caption from 1000 to 4000 covers 1000 but
            // not 4000.
            if ((milli >= caption.start.milliseconds) && (milli < caption.end.milliseconds)) {
                return k;
            }
            // Before this start the search goes left; at or past its end it goes right.
            if (milli < caption.start.milliseconds) {
                j = k - 1;
                continue;
            }
            i = k + 1;
        } while (true);
    }

    // Picks the first subtitle file found for the video
    private String pickLocalSubtitlePath(String videoPath) {
        // Only the first match is used; null or no matches give null, and onVideoPrepared then
        // loads nothing.
        String[] localSubtitlePaths = SubtitleProvider.findSubtitleFiles(videoPath);
        if ((localSubtitlePaths == null) || (localSubtitlePaths.length <= 0)) {
            return null;
        }
        return localSubtitlePaths[0];
    }

    private void initProvider() {
        this.provider = new SubtitleProvider();
        this.provider.setListener(this);
    }

    private void hidePopup() {
        if ((this.popup != null) && (this.popup.isShowing())) {
            this.popup.dismiss();
        }
    }

    private void showPopup() {
        if (this.popup == null) {
            // Created once and reused; this view is its OffsetListener, so its changes arrive in
            // onOffsetChanged.
            this.popup = new TimeOffsetPopup(getContext(), this);
        }
        if (!this.popup.isShowing()) {
            this.popup.showAtLocation(this, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }

    @Override
    public void reset() {
        provider.cancelRequests();
        captions = null;
        currentCaption = null;
        setText("");
    }

    @Override
    public void onOffsetChanged(float offset) {
        timeOffset = offset;
    }

    @Override
    public void onTimeChanged(int milli) {
        updateCaption((int) (milli + timeOffset * 1000));
    }

    @Override
    public void onSubtitleReady(Subtitle subtitle) {
        // On a null or empty result only a toast is shown, and any previously loaded captions stay
        // in place.
        if (subtitle == null || subtitle.cues == null || subtitle.cues.isEmpty()) {
            Logger.debug("SubtitleViewImpl", "load subtitle finish fail");

            DialogHolder.getDialogHelper().showToastFromResource(R.string.cl);
            return;
        }
        Logger.debug("SubtitleViewImpl", "load subtitle finish success");

        captions = new ArrayList<Caption>(128);
        for (Map.Entry<Integer, Caption> entry : subtitle.cues.entrySet()) {
            captions.add(entry.getValue());
        }
    }

    @Override
    public void onVideoPrepared(PlayData playInfo) {
        // Only local videos search for a matching subtitle file automatically.
        if (playInfo.isLocalVideo()) {
            String videoPath = playInfo.getCurrentVideo().getVideoPath();
            String subPath = pickLocalSubtitlePath(videoPath);
            if (!TextUtils.isEmpty(subPath)) {
                loadLocalSubtitle(subPath);
            }
        }
    }

    @Override
    public void loadLocalSubtitle(String path) {
        Logger.debug("SubtitleViewImpl", "load from local: " + path);

        if (TextUtils.isEmpty(path)) {
            DialogHolder.getDialogHelper().showToastFromResource(R.string.cl);
            return;
        }
        provider.loadFile(path);
    }

    @Override
    public void setPopupVisible(boolean visible) {
        if (visible) {
            showPopup();
        } else {
            hidePopup();
        }
    }

    @Override
    public void loadRemoteSubtitle(String url) {
        Logger.debug("SubtitleViewImpl", "load from server: " + url);
        if (TextUtils.isEmpty(url)) {
            DialogHolder.getDialogHelper().showToastFromResource(R.string.cl);
            return;
        }
        String type;
        if (FileTypeUtil.hasFileExtension(url)) {
            // The type comes from the URL's extension, lowercased, so film.ASS gives ass; without
            // an extension srt is assumed.
            type = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        } else {
            type = "srt";
        }
        provider.fetchSubtitle(url,type);
    }

    @Override
    public boolean hasSubtitles() {
        return captions != null && !captions.isEmpty();
    }

    @Override
    public void clearSubtitles() {
        // Unlike reset, this leaves provider requests running and currentCaption set.
        captions = null;
        setText("");
    }
}
