/*
 * Views the manager drives; hideOverlay returns true when the manager should remove the view.
 */
package com.jb.utils.view;

public interface OverlayView {
    boolean handlesBack();
    boolean handlesHome();
    boolean handlesMenu();

    void showOverlay(OverlayOptions options);
    boolean hideOverlay(OverlayOptions options);
}
