/*
 * Plays one PlaybackInfo at a time with a framework MediaPlayer. It draws onto a SurfaceView and a
 * subtitle TextView placed first in the parent, with any control layer added above them. loadVideo
 * releases the previous MediaPlayer and prepares a new one asynchronously; the callbacks tied to
 * preparation, completion, errors and seeks ignore any MediaPlayer that is no longer current. The
 * prepared, playWhenReady and started flags drive playback: startPlayback begins a run, play
 * resumes it and pause stops it. A 500 ms main-thread tick reports the position and renders
 * sideloaded subtitles.
 */
package com.valrebex.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.util.MimeTypes;
import com.valrebex.player.chromecast.CastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video player: shows the picture in a SurfaceView inside the given parent and plays sound and
 * picture with the framework MediaPlayer. Events go to the listeners on the main thread (times in ms).
 */
public class VimeoVideoPlayer {

    /**
     * One tick every 500 ms means about 120 progress callbacks per minute of playback; subtitle
     * text changes no faster than that.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    private final Context context;
    private final FrameLayout parentView;
    private final SurfaceView surfaceView;
    private final TextView subtitleView;
    /**
     * Decoded cues of the chosen track. Set on the main thread only once loading ends and the
     * track is still the one selected.
     */
    private com.google.android.exoplayer2.text.Subtitle selectedText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VimeoVideoPlayerListener> listeners = new ArrayList<>();
    private final List<VimeoVideoPlayerAdListener> adListeners = new ArrayList<>();
    private VimeoAnalyticsListener analyticsListener;
    private FullscreenBehavior fullscreenBehavior = new FullscreenBehavior();
    /**
     * Kept in a field so the same relay can be removed from a behaviour that is replaced or torn
     * down.
     */
    private final FullscreenBehavior.OnFullscreenStateChangedListener fullscreenListener = isFullscreen -> {
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onFullscreenStateChanged(isFullscreen);
    };

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private PlaybackInfo playbackInfo;
    private View controlLayer;
    private List<TextTrack> textTracks = Collections.emptyList();
    private String selectedTextTrackId;
    /**
     * True from onPrepared until release; until then position, duration and playing all read as 0
     * or false.
     */
    private boolean prepared;
    /**
     * Records a play request made before preparation, so onPrepared can start playback then.
     */
    private boolean playWhenReady;
    /**
     * Marks that onVideoPlayerStarted was sent for the current run. Reset on load and on
     * completion, so the next start counts as a new run.
     */
    private boolean started;

    /**
     * Reposts itself even while paused and reports nothing then; only releaseMediaPlayer or a
     * restart removes it.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                showTextAt(position);
                for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerProgress(position);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VimeoVideoPlayer(Context context, FrameLayout parentView) {
        this.context = context;
        this.parentView = parentView;
        surfaceView = new SurfaceView(context);
        // The surface may appear before or after the MediaPlayer exists, so both this callback and
        // loadVideo attach it to whichever comes second.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
        // Index 0 puts the picture beneath every other child. The subtitles go at index 1, and
        // setControlLayer appends the controls on top.
        parentView.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        subtitleView.setGravity(Gravity.CENTER);
        parentView.addView(subtitleView, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public Context getContext() { return context; }

    public FrameLayout getParentView() { return parentView; }

    public PlaybackInfo getPlaybackInfo() { return playbackInfo; }

    public boolean isLive() { return playbackInfo != null && playbackInfo.isLive(); }

    public long getVideoDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0L;
    }

    public CastManager getCastManager() { return CastManager.getInstance(context); }

    public boolean isCasting() { return getCastManager().isConnected(); }

    /** Ads are not played by this player, so none is ever on screen. */
    public boolean isDisplayingAd() { return false; }

    public boolean isPlaying() { return mediaPlayer != null && prepared && mediaPlayer.isPlaying(); }

    public View getControlLayer() { return controlLayer; }

    /** The control overlay, placed above the picture; the previous one is taken out. */
    public void setControlLayer(View layer) {
        if (controlLayer != null) parentView.removeView(controlLayer);
        controlLayer = layer;
        if (layer != null) {
            // A view can have only one parent, and addView would throw if the layer were still
            // attached elsewhere.
            if (layer.getParent() instanceof ViewGroup) ((ViewGroup) layer.getParent()).removeView(layer);
            parentView.addView(layer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void addVideoPlayerListener(VimeoVideoPlayerListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeVideoPlayerListener(VimeoVideoPlayerListener l) { listeners.remove(l); }
    public void addVideoPlayerAdListener(VimeoVideoPlayerAdListener l) { if (!adListeners.contains(l)) adListeners.add(l); }
    public void removeVideoPlayerAdListener(VimeoVideoPlayerAdListener l) { adListeners.remove(l); }
    public void setVimeoAnalyticsListener(VimeoAnalyticsListener l) { analyticsListener = l; }

    /**
     * Listeners are called over a copy, so one may remove itself inside a callback.
     */
    private List<VimeoVideoPlayerListener> listenersCopy() { return new ArrayList<>(listeners); }

    /**
     * No event is sent without both an analytics listener and playback info; before preparation
     * the timecode is 0.
     */
    private void track(String event) {
        if (analyticsListener != null && playbackInfo != null) {
            analyticsListener.onPlayerEvent(event, playbackInfo, mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0L);
        }
    }

    /** Prepares the media of the playback info; playback begins with startPlayback(). */
    public void loadVideo(PlaybackInfo info) {
        // Releasing first also clears playWhenReady, so a play request made before this load is
        // dropped; startPlayback must follow.
        releaseMediaPlayer();
        playbackInfo = info;
        started = false;
        textTracks = buildTextTracks(info.getSubtitles());
        // Sent even when the URI is null; then no MediaPlayer is created and play requests only
        // set playWhenReady.
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onLoadingVideo();
        if (info.getUri() == null) return;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            // A callback from a player replaced by a later loadVideo is ignored.
            if (p != mediaPlayer) return;
            prepared = true;
            // The start time applies only strictly inside the media. For example, 30000 on a 20000
            // ms video is ignored, and playback starts at 0.
            if (info.getInitialTime() > 0L && info.getInitialTime() < p.getDuration()) p.seekTo((int) info.getInitialTime());
            for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoLoaded();
            for (VimeoVideoPlayerListener l : listenersCopy()) l.onTracksLoaded();
            // Starts playback here if startPlayback or play was called while preparing.
            if (playWhenReady) startPlayback();
        });
        mp.setOnCompletionListener(p -> {
            if (p != mediaPlayer) return;
            // Clearing started makes the next startPlayback rewind and announce a fresh start.
            started = false;
            track("ended");
            for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerFinished();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) notifyError(new Exception("MediaPlayer error " + what + "/" + extra));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerStartedBuffering();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerFinishedBuffering();
            }
            return false;
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p != mediaPlayer) return;
            for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerSeeked(p.getCurrentPosition());
        });
        try {
            mp.setDataSource(context, Uri.parse(info.getUri()));
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.prepareAsync();
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /** Tells the listeners that playback failed. */
    public void notifyError(Exception e) {
        track("error");
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerError(e);
    }

    private List<TextTrack> buildTextTracks(List<Subtitle> subtitles) {
        List<Format> formats = new ArrayList<>();
        for (Subtitle s : subtitles) {
            // A subtitle's WebVTT address takes precedence over its SRT one. The chosen address
            // becomes the track id, which loadText later reads. A missing language becomes "und".
            boolean vtt = s.getVttUrl() != null;
            formats.add(new Format.Builder()
                    .setId(vtt ? s.getVttUrl() : s.getSrtUrl())
                    .setLabel(s.getLabel())
                    .setLanguage(s.getLanguageCode() != null ? s.getLanguageCode() : "und")
                    .setSampleMimeType(vtt ? MimeTypes.TEXT_VTT : MimeTypes.APPLICATION_SUBRIP)
                    .build());
        }
        return TextTrackFactory.INSTANCE.parseSubtitles(formats);
    }

    /** Starts (or restarts after the end) playback from the playback info's initial time. */
    public void startPlayback() {
        // Set first, so a call made before preparation still starts playback from onPrepared.
        playWhenReady = true;
        if (mediaPlayer == null || !prepared) return;
        if (!started) {
            // At or past the end, a new run rewinds to the initial time. For example, a finished
            // 120000 ms video with initial time 15000 seeks to 15000 before starting.
            if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(playbackInfo != null ? (int) playbackInfo.getInitialTime() : 0);
            }
            started = true;
            mediaPlayer.start();
            // Removing before posting keeps a single tick loop running.
            handler.removeCallbacks(progressTick);
            handler.postDelayed(progressTick, PROGRESS_INTERVAL);
            track("play");
            for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerStarted();
        } else if (!mediaPlayer.isPlaying()) {
            play();
        }
    }

    public void play() {
        if (mediaPlayer == null || !prepared) { playWhenReady = true; return; }
        // The first start goes through startPlayback, so listeners hear onVideoPlayerStarted
        // rather than onVideoPlayerResumed.
        if (!started) { startPlayback(); return; }
        if (mediaPlayer.isPlaying()) return;
        mediaPlayer.start();
        track("play");
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerResumed();
    }

    public void pause() {
        // Cleared even before preparation, which cancels a pending automatic start.
        playWhenReady = false;
        if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        track("pause");
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onVideoPlayerPaused();
    }

    public void seekTo(long timecode) {
        if (mediaPlayer != null && prepared) {
            // The new position reaches listeners through the seek-complete callback; before
            // preparation a seek is ignored.
            mediaPlayer.seekTo((int) timecode);
            track("seek");
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public void setFullscreenBehavior(FullscreenBehavior behavior) {
        // Moves the relay from the old behaviour to the new one; the new behaviour's current state
        // is not announced.
        fullscreenBehavior.removeOnFullscreenStateChangedListener(fullscreenListener);
        fullscreenBehavior = behavior;
        behavior.addOnFullscreenStateChangedListener(fullscreenListener);
    }

    public void enterFullscreen() { fullscreenBehavior.enterFullscreen(); }

    public void toggleFullscreen() {
        if (fullscreenBehavior.isFullscreen()) fullscreenBehavior.exitFullscreen();
        else fullscreenBehavior.enterFullscreen();
    }

    public boolean isFullscreen() { return fullscreenBehavior.isFullscreen(); }

    public List<TextTrack> getTextTracks() { return textTracks; }

    public String getSelectedTextTrackId() { return selectedTextTrackId; }

    /** Selects the text track with this id; null turns text off. */
    public void setSelectedTextTrackId(String id) {
        // Scans every track, so the last one with a matching id wins. A null or unknown id leaves
        // -1, turns text off and reports -1 to listeners.
        int index = -1;
        for (int i = 0; i < textTracks.size(); i++) {
            if (textTracks.get(i).getId() != null && textTracks.get(i).getId().equals(id)) index = i;
        }
        selectedTextTrackId = index >= 0 ? id : null;
        selectedText = null;
        // The old text disappears at once; new cues appear only after loading finishes and the
        // next tick runs.
        subtitleView.setText(null);
        if (index >= 0) loadText(textTracks.get(index));
        for (VimeoVideoPlayerListener l : listenersCopy()) l.onSubtitleTrackChanged(index);
    }

    /** Reads the track's file in the background; its cues show from the next progress tick on. */
    private void loadText(TextTrack track) {
        final String id = track.getId();
        final boolean webVtt = MimeTypes.TEXT_VTT.equals(track.getFormat().sampleMimeType);
        // The file is read on a new thread because loading blocks. The result is posted back to
        // the main thread and dropped if the selection changed meanwhile: choosing A and then B
        // quickly discards A's result.
        new Thread(() -> {
            try {
                com.google.android.exoplayer2.text.Subtitle text = SideloadedText.load(id, webVtt);
                handler.post(() -> {
                    if (id.equals(selectedTextTrackId)) selectedText = text;
                });
            } catch (Exception e) {
                // The failing address is kept as the inner message, and the original failure as
                // its cause.
                handler.post(() -> notifyError(new Exception("Subtitles could not be loaded", new Exception(id, e))));
            }
        }, "SideloadedText").start();
    }

    private void showTextAt(long positionMs) {
        if (selectedText == null) return;
        StringBuilder text = new StringBuilder();
        // Cue lookups take microseconds, so 12500 ms becomes 12500000. With no active cue the text
        // becomes empty and the view clears.
        for (Cue cue : selectedText.getCues(positionMs * 1000L)) {
            if (cue.text == null) continue;
            if (text.length() > 0) text.append('\n');
            text.append(cue.text);
        }
        subtitleView.setText(text.toString());
    }

    /**
     * Leaves started alone; loadVideo resets it separately.
     */
    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenReady = false;
    }

    /** Stops playback, releases the media and takes the player's views out of the parent. */
    public void removeVideoPlayer() {
        // Listeners stay registered; only the media, the views and the fullscreen relay are
        // removed.
        releaseMediaPlayer();
        setControlLayer(null);
        parentView.removeView(surfaceView);
        parentView.removeView(subtitleView);
        fullscreenBehavior.removeOnFullscreenStateChangedListener(fullscreenListener);
    }
}
