// Stand-in for Vitamio's VideoView: a plain SurfaceView that opens the URI it is given the way a
// player's open step does (connect and read the first bytes) and reports what a player reports:
// onPrepared and buffering start and end when it opens, onError when it can't. It decodes nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Video surface. Completion and buffering-update events are not raised by this stand-in; start
 * and pause only change the playing state.
 */
public class VideoView extends SurfaceView {
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer;

    private Uri uri;
    /** Counts setVideoURI and stopPlayback calls, so a report for an older URI is dropped. */
    private int opening;
    private boolean playing;
    private int videoLayout;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaPlayer = new MediaPlayer(context);
    }

    /**
     * Keeps the URI and opens it off the main thread; playback stops until start(). Then, on the
     * main thread: onPrepared and buffering start and end if it opened, else onError(1, 0).
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        playing = false;
        final int current = ++opening;
        final String address = String.valueOf(uri);
        new Thread() {
            @Override
            public void run() {
                final boolean opened = open(address);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == opening) {
                            report(opened);
                        }
                    }
                });
            }
        }.start();
    }

    /** Connects and reads the first bytes; an HTTP reply of 400 or more is not opened. */
    private static boolean open(String address) {
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.connect();
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                in.read(new byte[188]);
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void report(boolean opened) {
        if (!opened) {
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, 1, 0);
            }
            return;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    /**
     * Attaches the controller: its buttons drive this view, and its view is added to this view's
     * parent (hidden) when it has no parent yet.
     */
    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller == null) {
            return;
        }
        controller.setPlayer(this);
        if (controller.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            controller.setVisibility(GONE);
            parent.addView(controller, controllerLayoutParams(parent));
        }
    }

    private static ViewGroup.LayoutParams controllerLayoutParams(ViewGroup parent) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            return lp;
        }
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** The listeners below are not kept: this stand-in raises no such events. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Keeps the layout mode; the aspect ratio is not used, as nothing is drawn. */
    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops playback and drops the URI and the report of an open still under way. */
    public void stopPlayback() {
        playing = false;
        uri = null;
        opening++;
    }

    /** A touch shows or hides the attached controller; the touch is left to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            toggleController();
        }
        return false;
    }

    /** A click shows or hides the attached controller. */
    @Override
    public boolean performClick() {
        toggleController();
        return super.performClick();
    }

    private void toggleController() {
        if (mediaController != null) {
            mediaController.toggle();
        }
    }
}
