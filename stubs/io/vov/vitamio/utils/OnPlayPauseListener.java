// Stand-in for Vitamio's play/pause button listener.
package io.vov.vitamio.utils;

/**
 * Told after the media controller's play/pause button toggled playback.
 */
public interface OnPlayPauseListener {
    void setOnClickPlayPauseListener(boolean isPlaying);
}
