// Stand-in for Vitamio's VideoView: a plain SurfaceView that keeps the URI and the prepared
// listener it is given, reports onPrepared once it has both, and decodes nothing.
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

/**
 * Video surface. No error or info events are raised by this stand-in; start, pause and
 * stopPlayback only change the playing state.
 */
public class VideoView extends SurfaceView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer;
    private final Runnable reportPrepared = new Runnable() {
        @Override
        public void run() {
            if (uri != null && onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
        }
    };

    private Uri uri;
    private boolean playing;
    private int videoLayout;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaPlayer = new MediaPlayer(context);
    }

    /** Keeps the URI; playback stops until start(). Reports onPrepared if a listener is set. */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        playing = false;
        schedulePrepared();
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

    /** The listeners below are not kept: this stand-in raises no such events. */
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    }

    /** Keeps the listener and reports onPrepared if a URI is set. */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
        schedulePrepared();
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

    /** Stops playback and drops the URI and any pending onPrepared report. */
    public void stopPlayback() {
        playing = false;
        uri = null;
        mainHandler.removeCallbacks(reportPrepared);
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

    /** Posts one onPrepared report to the main thread once both a URI and a listener are set. */
    private void schedulePrepared() {
        mainHandler.removeCallbacks(reportPrepared);
        if (uri != null && onPreparedListener != null) {
            mainHandler.post(reportPrepared);
        }
    }
}
