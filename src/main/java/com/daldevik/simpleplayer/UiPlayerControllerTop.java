/*
 * The player's top bar shows the title, favorite state and a quality or decoder label, and has
 * menu, subtitle, VR and back buttons. Clicks either forward to the PlayerControl set through
 * setPlayerUICooperation or open popups anchored below the bar. Online subtitle search runs as
 * follows: the language dialog, then searchSubtitles with a progress dialog and a lazily created
 * SubtitleSearcher, then showSubtitleResults, then downloadSubtitle; dialog callbacks go to helper
 * listeners that hold this view. The view binds its children in onFinishInflate, listens for
 * FavoriteEvent only while attached, and expects its context to be a FragmentActivity and
 * setCurrentPlayData to have been called before refreshUi or the subtitle actions.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.config.FavoriteCache;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.eventbus.FavoriteEvent;
import com.lanveto.player.localserver.AcosServer;
import com.lanveto.player.model.VideoType;
import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.subs.search.SubtitleSearchRequest;
import com.lanveto.subs.search.SubtitleSearcher;
import com.lanveto.subs.dialogs.FileBrowserDialog;
import com.lanveto.subs.dialogs.LanguageDialog;
import com.lanveto.subs.dialogs.ProgressDialogFragment;
import com.lanveto.subs.dialogs.SubtitleListDialog;
import com.lanveto.utorrent.R;
import com.daldevik.fragment.PlayerControl;
import com.daldevik.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiPlayerControllerTop extends RelativeLayout implements View.OnClickListener {

    private TextView titleText;
    private ImageView favoriteButton;
    private ImageView menuButton;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView vrButton;

    private TextView qualityText;

    private WrapContentPopup moreMenuPopup;

    private ProgressDialogFragment loadingDialog;
    private TopSubsListener subtitleListener;
    private TopSubtitleListener browserListener;
    private TopSubsLoadListener subtitleSearchCallback;

    private TopPlayerCallbacks menuListener;

    private SubtitleSearcher subtitleSearcher;

    private TrackListPopup codeRatePopup;
    /**
     * May be null until setPlayerUICooperation is called; click, share, back and pause paths skip
     * the player call while it is null.
     */
    PlayerControl playerUiCooperation;
    private PlayerMenuPopup menuPopup;

    private PlayData currentPlayData;

    private ImageView subtitleButton;

    private boolean favorite;

    /**
     * Records that setPlaybackPaused itself paused playback, so a later resume only undoes that
     * pause and not one the user made.
     */
    private boolean pausedByDialog = false;
    /**
     * Holds the target path chosen by the latest downloadSubtitle call.
     */
    String subtitlePath;

    public UiPlayerControllerTop(Context context) {
        this(context, null);
    }

    public UiPlayerControllerTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Listeners are created here so dialogs can use them at once; child views are bound later,
        // in onFinishInflate.
        initListeners();
    }

    /**
     * Chooses where the subtitle goes and either starts the download or loads an existing file. It
     * uses subtitleSearcher, which is created only in searchSubtitles, so a search must come
     * first.
     */
    void downloadSubtitle(SubtitleItem item) {
        if (currentPlayData.isLocalVideo()) {
            // local video: save the subtitle next to the video, named after it
            String videoPath = currentPlayData.getCurrentVideo().getVideoPath();
            // Local example: video "/sdcard/Movies/film.mkv" and item "film.en.srt" give videoName
            // "film", subExt "srt" and target "/sdcard/Movies/film.srt".
            String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            if (videoName.contains(".")) {
                videoName = videoName.substring(0, videoName.lastIndexOf("."));
            }
            String fileName = item.getFileName();
            // Wrapping the extension in File and taking getName keeps only its last path
            // component, so "x/srt" becomes "srt" and the file cannot land in another folder.
            String subExt = new File(fileName.substring(fileName.lastIndexOf(".") + 1)).getName();
            subtitlePath = videoPath.substring(0, videoPath.lastIndexOf("/") + 1) + videoName + "." + subExt;
        } else {
            String subtitleDirectory = DownloadUtil.getSubtitleDirectory(getContext());
            String targetPath = subtitleDirectory + "/" + item.getFileName();
            // A file name that resolves outside the subtitle directory, such as "../a.srt", is
            // dropped with no download and no message.
            if (!isInsideDirectory(new File(subtitleDirectory), new File(targetPath))) {
                return;
            }
            subtitlePath = targetPath;

            File file = new File(subtitlePath);
            // A subtitle already saved under this name is loaded straight into the player instead
            // of being downloaded again.
            if (file.exists()) {
                if (playerUiCooperation != null) {
                    playerUiCooperation.loadSubtitle(subtitlePath);
                }
                return;
            }
        }

        Logger.log("subtitle", "mSubtitleDownloadPath = " + subtitlePath);
        subtitleSearcher.download(item.getUrl(), subtitlePath);

    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The added separator stops
     * "/subs" from matching "/subs2/a.srt". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the progress dialog first, whose cancel goes to subtitleListener, then builds the
     * request. The callback and searcher are created once and reused on later searches. A
     * MalformedURLException when building the searcher goes to showSubtitleResults(null), which
     * closes the progress dialog and shows the no-results message.
     */
    final void searchSubtitles(String language, String query) {
        dismissMenuPopup();
        loadingDialog = new ProgressDialogFragment();
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        loadingDialog.setCancelListener(subtitleListener);

        loadingDialog.show(fragmentActivity.getSupportFragmentManager(), "Dialog_search_subtitles_online_loading");

        if (subtitleSearchCallback == null) {
            subtitleSearchCallback = new TopSubsLoadListener(this);
        }
        if (subtitleSearcher == null) {
            try {
                subtitleSearcher = new SubtitleSearcher(getContext(), subtitleSearchCallback);
            } catch (MalformedURLException e) {
                showSubtitleResults(null);
                return;
            }
        }

        // An empty language falls back to "eng" and an empty query to the video name; the file
        // path is sent only for local videos.
        if (TextUtils.isEmpty(language)) {
            language = "eng";
        }
        final String[] languages = new String[]{language};


        if (TextUtils.isEmpty(query)) {
            query = getVideoNameForSubtitle();
        }

        String path = null;
        if (currentPlayData.isLocalVideo()) {
            path = currentPlayData.getCurrentVideo().getVideoPath();
        }

        final String imdbId = currentPlayData.getCurrentVideo().getImdb();

        subtitleSearcher.setLanguages(languages);
        SubtitleSearchRequest request = new SubtitleSearchRequest(path, query, imdbId, languages);
        subtitleSearcher.search(request);
        subtitleSearcher.startSearch();

    }

    /**
     * A new popup is built on each call and replaces any earlier reference. It is placed at the
     * top right with a y offset of the bar height, so it opens just below the bar. A null or empty
     * map shows nothing.
     */
    private void showCodeRateMenu(HashMap<String, String> rates, String currentResolution, boolean useEnum) {
        if (rates != null && !rates.isEmpty()) {
            codeRatePopup = new TrackListPopup(getContext(), menuListener);

            codeRatePopup.showList(useEnum, rates, currentResolution);

            codeRatePopup.showAtLocation(this, Gravity.RIGHT | Gravity.TOP, 0, getHeight());
        }
    }

    /**
     * Always closes the progress dialog and the more menu. With no results, the message's dismiss
     * resumes playback through setPlaybackPaused(false), which takes effect only if this view
     * paused it.
     */
    void showSubtitleResults(List<SubtitleItem> results) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismissMoreMenu();
        if (results != null && !results.isEmpty()) {

            SubtitleListDialog dialog = new SubtitleListDialog();
            dialog.setResults(results);
            dialog.setCallback(subtitleListener);

            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            dialog.show(fragmentActivity.getSupportFragmentManager(), "Dialog_search_subtitles_online_result");
        } else {
            ConfirmDialog.showConfirm((Activity) getContext(), getResources().getString(R.string.e8), getResources().getString(R.string.bg), null, null, null, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setPlaybackPaused(false);
                }
            });
        }
    }

    /**
     * With remove true the popup is forgotten, so showQualityOptions builds a fresh list next time
     * instead of reshowing the old one.
     */
    private void dismissCodeRateMenu(boolean remove) {
        if (codeRatePopup != null && codeRatePopup.isShowing()) {
            codeRatePopup.dismiss();
        }
        if (remove) {
            codeRatePopup = null;
        }
    }

    /**
     * The more button is hidden in both branches; the VR button shows only when not full screen
     * and the decoder is VR. Callers pass the landscape flag or the controls-visible flag as
     * isFullScreen.
     */
    private void updateVrAndMoreButtons(boolean isFullScreen) {

        if (isFullScreen) {
            vrButton.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        } else {

            moreButton.setVisibility(GONE);

            if (isVrMode()) {
                vrButton.setVisibility(VISIBLE);
            } else {
                vrButton.setVisibility(GONE);
            }


        }
    }

    private void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Only in full screen: local videos show the decoder label unless the decoder is null or VR,
     * and other videos show the current resolution.
     */
    private void updateQualityText(boolean isFullScreen) {
        if (isFullScreen && currentPlayData != null && currentPlayData.getCurrentVideo() != null) {
            if (currentPlayData.getCurrentVideo().getVideoType() == VideoType.LocalVideo) {
                // This needs playerUiCooperation to be set whenever a local video is refreshed in
                // full screen, since it is not null-checked here.
                DecodeType type = playerUiCooperation.getDecoder();
                if (type != null && type != DecodeType.VR) {
                    qualityText.setVisibility(VISIBLE);
                    updateDecodeText();
                } else {
                    qualityText.setVisibility(GONE);
                }
            } else {
                updateCodeRateText();
            }
        } else {
            qualityText.setVisibility(GONE);
        }
    }

    private void dismissMoreMenu() {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * Example: pausing while playing sets the flag and pauses, and a later false resumes and
     * clears the flag. If playback was already paused, true does nothing and false does not start
     * it.
     */
    final void setPlaybackPaused(boolean paused) {
        if (playerUiCooperation != null) {
            if (paused && playerUiCooperation.isPlaying()) {
                pausedByDialog = true;
                playerUiCooperation.pause();
            } else if (!paused && pausedByDialog) {
                pausedByDialog = false;
                playerUiCooperation.play();
            }
        }
    }

    private void initListeners() {
        menuListener = new TopPlayerCallbacks(this);
        subtitleListener = new TopSubsListener(this);
    }

    /**
     * The popup is built once and reused; the subtitle button passes true and the menu button
     * false.
     */
    private void showMenuPopup(boolean showSubtitles) {
        if (menuPopup == null) {
            menuPopup = new PlayerMenuPopup(getContext(), menuListener);
        }

        menuPopup.showAt(this, Gravity.RIGHT | Gravity.TOP, 0, this.getHeight(), showSubtitles);
    }

    /**
     * Every id must be among the inflated children, or the listener calls fail with a
     * NullPointerException.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.i4);
        titleText = (TextView) findViewById(R.id.i_);
        qualityText = (TextView) findViewById(R.id.kv);
        menuButton = (ImageView) findViewById(R.id.kt);
        favoriteButton = (ImageView) findViewById(R.id.i8);
        vrButton = (ImageView) findViewById(R.id.ks);
        moreButton = (ImageView) findViewById(R.id.kr);
        subtitleButton = (ImageView) findViewById(R.id.ku);

        backButton.setOnClickListener(this);
        qualityText.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        vrButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
    }

    /**
     * Copies the video's subtitles into a fresh LinkedHashMap, keeping their order; the cast holds
     * because LinkedHashMap extends HashMap. The result is empty when there is no video or no
     * subtitles.
     */
    final HashMap<String, String> getSubtitlesMap() {
        Map<String, String> subtitlesMap = new LinkedHashMap<String, String>();
        if (currentPlayData != null && currentPlayData.getCurrentVideo() != null) {
            Map<String, String> srt = currentPlayData.getCurrentVideo().getSubtitlesMap();
            if (srt != null && !srt.isEmpty()) {
                subtitlesMap.putAll(srt);
            }
        }
        return (HashMap<String, String>) subtitlesMap;
    }

    /**
     * Query fallback goes from the subtitle query key, to the web name, to the display title. The
     * text after the last dot is then cut, so "Movie.2019.mkv" becomes "Movie.2019".
     */
    private String getVideoNameForSubtitle() {
        String videoName = currentPlayData.getCurrentVideo().getSubtitleQueryKey();
        if (TextUtils.isEmpty(videoName)) {
            videoName = currentPlayData.getCurrentVideo().getWebVideoName();
        }
        if (TextUtils.isEmpty(videoName)) {
            videoName = currentPlayData.getVideoTitle();
        }
        if (videoName.contains(".")) {
            videoName = videoName.substring(0, videoName.lastIndexOf("."));
        }
        return videoName;
    }


    private void updateFavoriteIcon() {
        favoriteButton.setImageResource(favorite ? R.drawable.bp : R.drawable.bq);
    }

    private boolean isVrMode() {
        return playerUiCooperation != null && playerUiCooperation.getDecoder() == DecodeType.VR;
    }


    /**
     * A kept popup is reshown as is; otherwise local videos get the decoder menu and others the
     * resolution chooser.
     */
    private void showQualityOptions() {
        if (currentPlayData == null || currentPlayData.getCurrentVideo() == null) {
            return;
        }

        if (codeRatePopup != null) {
            codeRatePopup.showAtLocation(this, Gravity.RIGHT | Gravity.TOP, 0, getHeight());
        } else {
            if (currentPlayData.getCurrentVideo().getVideoType() == VideoType.LocalVideo) {
                showDecodeMenu();
            } else {
                showCodeRateChooser();
            }
        }
    }

    final void share() {
        if (playerUiCooperation != null) {
            playerUiCooperation.share();
        }
    }

    /**
     * This view is subscribed while attached, so its own posted event also reaches
     * onFavoriteChange, which redraws the icon.
     */
    private void toggleFavorite() {
        favorite = !favorite;
        EventBus.getDefault().post(favorite ? FavoriteEvent.Like : FavoriteEvent.Unlike);
        if (playerUiCooperation != null) {
            playerUiCooperation.setFavorite(favorite);
        }
    }

    private void onBackClicked() {
        if (playerUiCooperation != null) {
            playerUiCooperation.goBack();
        }
    }

    /**
     * Pausing through setPlaybackPaused lets a later setPlaybackPaused(false) resume only a pause
     * made here.
     */
    final void browseSubtitleFile() {
        setPlaybackPaused(true);
        showSubtitleBrowser();
    }

    /**
     * The browser starts in the local video's folder, e.g. "/sdcard/Movies/film.mkv" gives
     * "/sdcard/Movies". Otherwise, or when that is empty, it starts in the subtitle download
     * directory. It uses the platform fragment manager rather than the support one.
     */
    private void showSubtitleBrowser() {
        String startDir = null;

        if (browserListener == null) {
            browserListener = new TopSubtitleListener(this);
        }
        if (currentPlayData.isLocalVideo()) {
            String videoPath = currentPlayData.getCurrentVideo().getVideoPath();
            startDir = videoPath.substring(0, videoPath.lastIndexOf(File.separator));
        }

        if (TextUtils.isEmpty(startDir)) {
            startDir = DownloadUtil.getSubtitleDirectory(getContext());
        }

        FileBrowserDialog browser = new FileBrowserDialog();
        browser.setSelectionListener(browserListener);
        browser.setFileType(2);
        browser.setInitialPath(startDir);

        Activity activity = (Activity) getContext();
        browser.show(activity.getFragmentManager(), "Dialog_browser_sdcard");
    }


    /**
     * Prefills the language dialog with the same query name searchSubtitles would use; its result
     * goes to subtitleListener.
     */
    final void showOnlineSubtitleSearch() {
        LanguageDialog dialog = new LanguageDialog();
        dialog.setCallback(subtitleListener);
        dialog.setPresetText(getVideoNameForSubtitle());

        FragmentActivity fragmentActivity = (FragmentActivity) getContext();

        dialog.show(fragmentActivity.getSupportFragmentManager(), "Dialog_search_subtitles_online");
    }

    /**
     * Marks the resolution whose URL equals the playing path. Example: {"720p": a, "1080p": b}
     * with path b marks "1080p"; with no match nothing is marked.
     */
    private void showCodeRateChooser() {
        if (currentPlayData == null || currentPlayData.getCurrentVideo() == null || currentPlayData.getCurrentVideo().getCodeRateMap() == null ||
                currentPlayData.getCurrentVideo().getCodeRateMap().isEmpty()) {
            return;
        }

        final HashMap<String, String> rates = currentPlayData.getCurrentVideo().getCodeRateMap();
        final String currentPath = currentPlayData.getCurrentVideo().getVideoPath();

        String currentResolution = null;

        for (Map.Entry<String, String> entry : rates.entrySet()) {
            if (TextUtils.equals(entry.getValue(), currentPath)) {
                currentResolution = entry.getKey();
                break;
            }
        }

        showCodeRateMenu(rates, currentResolution, false);
    }

    /**
     * Maps label to DecodeType name: System is always offered and Soft only when
     * AcosServer.IS_LIBRARY_LOAD_OK. The marked label follows the live decoder: Hard, then Soft,
     * else System. The menu is shown with useEnum true, where the resolution chooser passes false.
     */
    private void showDecodeMenu() {
        if (playerUiCooperation == null) {
            return;
        }

        HashMap<String, String> items = new HashMap<String, String>();

        items.put(getResources().getString(R.string.dl), DecodeType.System.name());

        if (AcosServer.IS_LIBRARY_LOAD_OK) {
            items.put(getResources().getString(R.string.dn), DecodeType.Soft.name());
        }

        String currentPlay;

        if (playerUiCooperation.getDecoder() == DecodeType.Hard) {
            currentPlay = getResources().getString(R.string.dm);
        } else if (playerUiCooperation.getDecoder() == DecodeType.Soft) {
            currentPlay = getResources().getString(R.string.dn);
        } else {
            currentPlay = getResources().getString(R.string.dl);
        }

        showCodeRateMenu(items, currentPlay, true);

    }

    /**
     * Uses the same decoder-to-label mapping as showDecodeMenu, so the bar label matches the
     * marked menu entry.
     */
    private void updateDecodeText() {
        int resId = R.string.dl;
        DecodeType type = playerUiCooperation.getDecoder();
        if (type == DecodeType.Hard) {
            resId = R.string.dm;
        } else if (type == DecodeType.Soft) {
            resId = R.string.dn;
        }
        qualityText.setText(resId);
    }

    /**
     * The label hides with fewer than two resolutions or when none matches the playing path, since
     * there is then nothing to show.
     */
    private void updateCodeRateText() {
        final Map<String, String> rates = currentPlayData.getCurrentVideo().getCodeRateMap();
        if (rates == null || rates.size() < 2) {
            qualityText.setVisibility(GONE);
            return;
        }

        final String currentPath = currentPlayData.getCurrentVideo().getVideoPath();

        String currentResolution = null;

        for (Map.Entry<String, String> entry : rates.entrySet()) {
            if (TextUtils.equals(entry.getValue(), currentPath)) {
                currentResolution = entry.getKey();
                break;
            }
        }

        if (TextUtils.isEmpty(currentResolution)) {
            qualityText.setVisibility(GONE);
            return;
        }
        qualityText.setText(currentResolution);
        qualityText.setVisibility(VISIBLE);
    }


    /**
     * The popup is built once and placed below the bar, offset 20 from the right edge.
     */
    final void showMoreMenu() {
        if (moreMenuPopup == null) {
            moreMenuPopup = new WrapContentPopup(getContext());
        }
        moreMenuPopup.showAtLocation(this, Gravity.RIGHT | Gravity.TOP, 20, getHeight());
    }

    final void showSubtitleOffset() {
        if (playerUiCooperation != null) {
            playerUiCooperation.handleAction(1);
        }
    }


    /**
     * Texts are cleared first, so a missing video leaves the bar blank. The favorite lookup key
     * prefers the TV id, then the web path, then the local path. Landscape counts as full screen.
     */
    public void refreshUi() {
        qualityText.setText("");
        titleText.setText("");

        if (currentPlayData != null && currentPlayData.getCurrentVideo() != null) {
            titleText.setText(currentPlayData.getVideoTitle());
            boolean isOrientationLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            String path = currentPlayData.getCurrentVideo().getVideoTvId();
            if (TextUtils.isEmpty(path)) {
                path = currentPlayData.getCurrentVideo().getWebVideoPath();
            }
            if (TextUtils.isEmpty(path)) {
                path = currentPlayData.getCurrentVideo().getVideoPath();
            }

            favorite = FavoriteCache.getInstance().findByPath(path) != null;
            updateFavoriteIcon();
            updateVrAndMoreButtons(isOrientationLandscape);
            updateQualityText(isOrientationLandscape);
        }
    }

    /**
     * The favorite button stays hidden for local and torrent videos. currentPlayData is read
     * without a null check when visible. The visible flag also serves as the full-screen flag for
     * the quality label and the VR button.
     */
    public void setControlsVisible(boolean visible) {

        if (visible) {
            subtitleButton.setVisibility(VISIBLE);
            titleText.setVisibility(VISIBLE);
            menuButton.setVisibility(VISIBLE);
            if (currentPlayData.isLocalVideo() || currentPlayData.getCurrentVideo().getVideoType() == VideoType.Torrent) {
                favoriteButton.setVisibility(GONE);
            } else {
                favoriteButton.setVisibility(VISIBLE);
            }
            setBackgroundColor(getResources().getColor(R.color.c1));
            vrButton.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        } else {

            titleText.setVisibility(GONE);
            subtitleButton.setVisibility(GONE);
            menuButton.setVisibility(GONE);
            favoriteButton.setVisibility(GONE);
            setBackgroundColor(getResources().getColor(R.color.d5));
        }
        backButton.setImageResource(visible ? R.drawable.bl : R.drawable.bm);
        updateQualityText(visible);
        updateVrAndMoreButtons(visible);
    }

    /**
     * Same as dismissPopups, but this also closes the more menu.
     */
    public void dismissAllPopups() {
        dismissCodeRateMenu(true);
        dismissMenuPopup();
        dismissMoreMenu();
    }

    public void dismissPopups() {
        dismissCodeRateMenu(true);
        dismissMenuPopup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Logger.enabled) {
            Logger.log("eventBus", "register");
        }
        // Registration pairs with the unregister in onDetachedFromWindow, so favorite events reach
        // only an attached bar.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // The quality, menu and subtitle buttons send 1 to resetHideTimer; every other click sends
        // 0.
        int resetHide = 1;

        if (v.getId() == R.id.kv) {
            showQualityOptions();
        } else if (v.getId() == R.id.kt) {
            showMenuPopup(false);
        } else if (v.getId() == R.id.i8) {
            toggleFavorite();
            resetHide = 0;
        } else if (v.getId() == R.id.i4) {
            onBackClicked();
            resetHide = 0;
        } else if (v.getId() == R.id.ks) {
            if (playerUiCooperation != null) {
                playerUiCooperation.startVr();
            }
            resetHide = 0;
        } else if (v.getId() == R.id.kr) {
            if (playerUiCooperation != null) {
                playerUiCooperation.prepareDownload();
            }
            resetHide = 0;
        } else if (v.getId() == R.id.ku) {
            showMenuPopup(true);
        } else {
            resetHide = 0;
        }

        if (playerUiCooperation != null) {
            playerUiCooperation.resetHideTimer(resetHide);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Logger.enabled) {
            Logger.log("eventBus", "unregister");
        }
        EventBus.getDefault().unregister(this);
        // A detached bar cancels any search in progress.
        if (subtitleSearcher != null) {
            subtitleSearcher.cancel();
        }
    }

    @Subscribe
    public void onFavoriteChange(FavoriteEvent event) {
        if (Logger.enabled) {
            Logger.log("eventBus", "event = " + event);
        }
        // Like sets favorite; any other event clears it.
        favorite = event == FavoriteEvent.Like;
        updateFavoriteIcon();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The object is kept by reference, so changes made to it show on the next refreshUi.
     */
    public void setCurrentPlayData(PlayData currentPlayData) {
        this.currentPlayData = currentPlayData;
    }

    public void setPlayerUICooperation(PlayerControl playerUiCooperation) {
        this.playerUiCooperation = playerUiCooperation;
    }


}
