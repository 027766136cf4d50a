// Stand-in for Vitamio's MediaController: a small bar with a play/pause button, a zoom button
// and the file name, shown and hidden by clicks on the VideoView it is attached to.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;

/**
 * Playback controls. Hidden (GONE) until the attached VideoView is clicked.
 */
public class MediaController extends LinearLayout {

    /** Told when the controller is hidden. */
    public interface OnHiddenListener {
        void onHidden();
    }

    /** Told when the controller is shown. */
    public interface OnShownListener {
        void onShown();
    }

    private final TextView fileNameText;
    private VideoView player;
    private OnZoomStretchListener zoomStretchListener;
    private OnPlayPauseListener playPauseListener;
    private OnHiddenListener hiddenListener;
    private OnShownListener shownListener;

    /** The second argument (whether it comes from XML) is not used. */
    public MediaController(Context context, boolean fromXml) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setVisibility(GONE);

        Button playPause = new Button(context);
        playPause.setText("Play/Pause");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClicked();
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button zoom = new Button(context);
        zoom.setText("Zoom");
        zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomStretchListener != null) {
                    zoomStretchListener.setOnClickZoomStretchListener();
                }
            }
        });
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fileNameText = new TextView(context);
        fileNameText.setTextColor(Color.WHITE);
        fileNameText.setSingleLine(true);
        addView(fileNameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnZoomStretchListener(OnZoomStretchListener listener) {
        zoomStretchListener = listener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        playPauseListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        hiddenListener = listener;
    }

    public void setOnShownListener(OnShownListener listener) {
        shownListener = listener;
    }

    /** True while the controller is visible. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the name in the controller. */
    public void setFileName(String name) {
        fileNameText.setText(name);
    }

    /** Does nothing: this controller has no seek bar. */
    public void setIsEnableSeeckbar(boolean enabled) {
    }

    void setPlayer(VideoView videoView) {
        player = videoView;
    }

    void show() {
        setVisibility(VISIBLE);
        if (shownListener != null) {
            shownListener.onShown();
        }
    }

    void hide() {
        setVisibility(GONE);
        if (hiddenListener != null) {
            hiddenListener.onHidden();
        }
    }

    void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    /** Pauses a playing video or starts a paused one, then reports the new state. */
    private void onPlayPauseClicked() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        if (playPauseListener != null) {
            playPauseListener.setOnClickPlayPauseListener(player.isPlaying());
        }
    }
}
