// Stand-in for Vitamio's zoom button listener.
package io.vov.vitamio.utils;

/**
 * Told when the media controller's zoom button is clicked.
 */
public interface OnZoomStretchListener {
    void setOnClickZoomStretchListener();
}
