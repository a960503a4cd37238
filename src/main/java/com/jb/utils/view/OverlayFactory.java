/*
 * Builds the overlay view for an id when the manager finds none in its container.
 */
package com.jb.utils.view;

public interface OverlayFactory {
    OverlayView createOverlay(int id);
}
