/*
 * Plays a video URI through an ExoMediaPlayer drawn on this SurfaceView, and offers
 * MediaPlayer-style listeners and controls through IVideoView. A player is built only once both a
 * valid surface and a URI exist, so setVideoPath and surfaceCreated each try openPlayer, and
 * whichever call comes second succeeds. Player events come back through onStateChanged, onError
 * and onVideoSizeChanged, which fire the stored listeners and update the aspect ratio that
 * onMeasure uses. releasePlayer saves the position in savedPosition, and the next newly built
 * player seeks there before it prepares.
 */
package com.daldevik.player.playimpl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanveto.media.ACOSMediaPlayer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.util.Util;
import com.daldevik.player.exo.DashRendererBuilder;
import com.daldevik.player.exo.ExoInfoListener;
import com.daldevik.player.exo.ExoMediaPlayer;
import com.daldevik.player.exo.ExoPlayerListener;
import com.daldevik.player.exo.ExtractorRendererBuilder;
import com.daldevik.player.exo.HlsRendererBuilder;
import com.daldevik.player.exo.RendererBuilder;
import com.daldevik.player.exo.SmoothStreamingRendererBuilder;
import com.daldevik.simpleplayer.LayoutMode;

import java.util.List;

public class ExoPlayerView extends SurfaceView implements
        SurfaceHolder.Callback, ExoInfoListener, ExoPlayerListener, IVideoView {

	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private ACOSMediaPlayer.OnDoingPrepareAsyncListener doingPrepareAsyncListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

	/**
	 * Cleared by openPlayer and set on the first state-4 callback after it, so the prepared
	 * listener fires at most once per open.
	 */
	private boolean prepared = false;

	private Uri videoUri;
	/**
	 * Value from Util.inferContentType; getRendererBuilder picks a builder from it and throws for
	 * any value other than 0 to 3.
	 */
	private int contentType;
	private ExoMediaPlayer player;
	/**
	 * True while the current player must have prepare called before use: set for a newly built
	 * player and after onError, and cleared by openPlayer once prepare runs.
	 */
	private boolean needsReset;
	/**
	 * Video width-to-height ratio in display pixels; 0 means not yet known and leaves onMeasure's
	 * size unchanged.
	 */
	private float videoAspectRatio;
	/**
	 * Position in ms to restore: written by releasePlayer and by seekTo when not in playback, and
	 * read only when openPlayer builds a new player.
	 */
	private long savedPosition;

	public ExoPlayerView(Context context) {
		this(context, null);
	}

	public ExoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHolder();
	}

	private static int inferContentType(Uri uri, String fileExtension) {
		// A non-empty extension becomes a segment such as ".mp4", so inference goes by it;
		// otherwise the URI's last path segment is used.
		String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "."
				+ fileExtension : uri.getLastPathSegment();
		return Util.inferContentType(lastPathSegment);
	}

	private void initHolder() {
		SurfaceHolder holder = getHolder();
		// Registers for surface lifecycle callbacks, which drive the deferred open and the surface
		// attach and detach.
		holder.addCallback(this);
	}

	/**
	 * Release the player if initialized.
	 */
	private void releasePlayer() {
		if (player != null) {
			// Saved before release so a later openPlayer resumes from here.
			savedPosition = player.getCurrentPosition();
			player.release();
			player = null;
		}
	}

	/**
	 * Open the player
	 *
	 */
	private void openPlayer(boolean playWhenReady) {
		// Cleared even on an early return, so the next ready state after a successful open fires
		// the prepared listener again.
		prepared = false;
		// Without a valid surface the open is deferred; surfaceCreated calls openPlayer again once
		// one exists.
		if (getHolder().getSurface() == null
				|| !getHolder().getSurface().isValid()) {
			Log.d("ExoPlayerView", "surface not ready");
			return;
		}

		if (videoUri == null) {
			Log.d("ExoPlayerView", "url not ready");
			return;
		}

		if (player == null) {
			player = new ExoMediaPlayer(getRendererBuilder());
			player.addListener(this);
			player.setInfoListener(this);
			// Seeks before prepare so the new player starts at the position kept by releasePlayer
			// or seekTo.
			player.seekTo(savedPosition);
			needsReset = true;
		}
		if (needsReset) {
			player.prepare();
			needsReset = false;
		}
		// Attached on every call so that an existing player also picks up the current surface.
		player.setSurface(getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}

	private RendererBuilder getRendererBuilder() {
		Context context = getContext();
		String userAgent = Util.getUserAgent(context, "ExoPlayerView");
		// Each content type maps to one builder; the Dash and SmoothStreaming builders get the URI
		// as a string with a null last argument, and the extractor builder gets the Uri itself.
		switch (contentType) {
		case 0:
			return new DashRendererBuilder(context, userAgent,
					videoUri.toString(), null);
		case 1:
			return new SmoothStreamingRendererBuilder(context, userAgent,
					videoUri.toString(), null);
		case 2:
			return new HlsRendererBuilder(context, userAgent,
					videoUri.toString());
		case 3:
			return new ExtractorRendererBuilder(context, userAgent, videoUri);
		default:
			throw new IllegalStateException("Unsupported type: " + contentType);
		}
	}

	private void setVideoWidthHeightRatio(float widthHeightRatio) {
		// Calls requestLayout only on a real change, so repeated size events with the same ratio
		// cause no extra layout passes.
		if (videoAspectRatio != widthHeightRatio) {
			videoAspectRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		Log.d("ExoPlayerView", "onPlayerStateChanged, " + playWhenReady + ", " + playbackState);
		// State 4 fires the prepared listener once per open; state 5 fires the completion listener
		// every time it is reported. Both listeners are passed null for the MediaPlayer argument.
		switch (playbackState) {
		case 4:
			if (preparedListener != null && !prepared) {
				prepared = true;
				preparedListener.onPrepared(null);
			}
			break;
		case 5:
			if (completionListener != null) {
				completionListener.onCompletion(null);
			}
			break;
		}

	}

	@Override
	public void onError(Exception e) {
		// Makes the next openPlayer call prepare the existing player again; the error listener
		// gets null and zero codes, not details from e.
		needsReset = true;
		if (errorListener != null) {
			errorListener.onError(null, 0, 0);
		}
	}

	@Override
	public void onMetadata(List<Id3Frame> list) {

	}

	@Override
	public void onPositionDiscontinuity(int periodIndex, int windowIndex) {

	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady) {
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

	@Override
	public void stopPlayback(boolean playWhenReady) {
		onPlaybackEnded(playWhenReady);
	}

	@Override
	public void suspend() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void setVrRenderType(LayoutMode layoutMode) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
			float pixelWidthHeightRatio) {
		// Ratio is width times the pixel ratio over height; for example, 1920x1080 with a pixel
		// ratio of 1 gives about 1.78. A zero height falls back to 1 to avoid dividing by zero.
		setVideoWidthHeightRatio(
				height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
	}

	/**
	 * Releases the player but keeps its position in savedPosition; playWhenReady is not used.
	 */
	public void onPlaybackEnded(boolean playWhenReady) {
		releasePlayer();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return player != null ? player.getBufferedPercentage() : 0;
	}

	@Override
	public int getCurrentPosition() {
		// The long position is narrowed to int milliseconds.
		return player != null ? (int) player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return player != null ? (int) player.getDuration() : 0;
	}

	@Override
	public View getVideoView() {
		return this;
	}

	public int getViewHeight() {
		// Returns the layout-param value, which can be the MATCH_PARENT or WRAP_CONTENT constant
		// rather than a pixel size.
		return getLayoutParams() == null ? 0 : getLayoutParams().height;
	}

	public int getViewWidth() {
		return getLayoutParams() == null ? 0 : getLayoutParams().width;
	}

	@Override
	public LayoutMode getVrRenderType() {
		return null;
	}

	@Override
	public boolean isInPlaybackState() {
		if (player == null) {
			return false;
		}
		// States 1, 2 and 5 count as not in playback, and every other state counts as in playback.
		int state = player.getPlaybackState();
		return player != null && state != 1 && state != 5 && state != 2;
	}

	@Override
	public boolean isPlaying() {
		// playWhenReady counts as playing only while isInPlaybackState holds.
		return isInPlaybackState() ? player.getPlayWhenReady() : false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Keeps the parent-given size when it is within 1% of the video ratio, and otherwise
		// shrinks one side. For example, 1000x1000 with ratio 1.78 gives a deformation of 0.78, so
		// height becomes 562; with ratio 0.5 the deformation is -0.5, so width becomes 500.
		if (videoAspectRatio != 0) {
			float viewAspectRatio = (float) width / height;
			float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
			if (aspectDeformation > .01f) {
				height = (int) (width / videoAspectRatio);
			} else if (aspectDeformation < -.01f) {
				width = (int) (height * videoAspectRatio);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void pause() {
		if (isInPlaybackState()) {
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			player.seekTo(msec);
		} else {
			// With no player in playback, the target is stored and applied only when openPlayer
			// builds the next player.
			savedPosition = msec;
		}
	}

	@Override
	public void setHardWareFlag(boolean flag) {

	}

	@Override
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
		this.bufferingUpdateListener = bufferingUpdateListener;
	}

	@Override
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setOnDoingPrepareAsyncListener(
			ACOSMediaPlayer.OnDoingPrepareAsyncListener onDoingPrepareAsyncListener) {
		this.doingPrepareAsyncListener = onDoingPrepareAsyncListener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public void setOnPreparedListener(
			MediaPlayer.OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
		this.seekCompleteListener = seekCompleteListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
		this.videoSizeChangedListener = videoSizeChangedListener;
	}

	@Override
	public void setVideoPath(String url) {
		videoUri = Uri.parse(url);
		contentType = inferContentType(videoUri, null);
		Log.d("ExoPlayerView", "setVideoPath contentType = " + contentType);
		// Opens with autoplay; if the surface is not ready yet, surfaceCreated performs the open
		// later.
		openPlayer(true);
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			player.setPlayWhenReady(true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// An existing player only needs the new surface; otherwise this is the deferred open after
		// setVideoPath.
		if (player != null) {
			player.setSurface(holder.getSurface());
		} else {
			openPlayer(true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// The player is kept and only its surface is cleared, so surfaceCreated can reattach
			// it.
			player.blockingClearSurface();
		}
	}

}
