// Stand-in for the Vitamio native media player: it decodes nothing; only the display's
// keep-screen-on setting takes effect.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Media player handed to the VideoView listeners. No video is decoded, so the video size is 0.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private SurfaceHolder display;

    public MediaPlayer(Context context) {
    }

    /** Does nothing: nothing plays. */
    public void setPlaybackSpeed(float speed) {
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Always 0: nothing is decoded. */
    public int getVideoWidth() {
        return 0;
    }

    /** Always 0: nothing is decoded. */
    public int getVideoHeight() {
        return 0;
    }

    /** Keeps the screen on through the display's holder, when one is set. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (display != null) {
            display.setKeepScreenOn(screenOn);
        }
    }
}
