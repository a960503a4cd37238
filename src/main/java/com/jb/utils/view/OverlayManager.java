/*
 * Keeps one shared container and factory for overlay views, and shows them, hides them and routes
 * keys to them by view id. showOverlay reuses a child with that id or asks the factory for one,
 * moves it into the container below any protect layer, and then calls the view's own show with the
 * given or default options. hideOverlay removes the view in a posted task when the view's hide
 * returns true.
 */
package com.jb.utils.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jb.utils.BaseApplication;
import com.jb.safebox.R;

public class OverlayManager {
    private static OverlayManager instance = null;

    ViewGroup container = null;
    private OverlayFactory factory = null;

    /**
     * Writes onto the shared instance, not onto this object, so calling it on any OverlayManager
     * sets up the one that getInstance returns.
     */
    public void attach(ViewGroup container, OverlayFactory factory) {
        OverlayManager inst = getInstance();
        inst.container = container;
        inst.factory = factory;
    }

    private synchronized static void ensureInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
    }

    /**
     * The null check is repeated inside the synchronized ensureInstance, so concurrent first calls
     * still create a single instance.
     */
    public static OverlayManager getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    public View findOverlay(int viewId) {
        return container == null ? null : container.findViewById(viewId);
    }

    public void showOverlayDefault(final int id) {
        showOverlay(id, null);
    }

    /**
     * in common case, you should call this function in UI thread
     */
    public void showOverlay(final int id, OverlayOptions options) {
        if (container == null || factory == null) {
            return;
        }

        View v = container.findViewById(id);

        // The factory result is cast to View, so factories must return View subclasses; the id is
        // set so later lookups find the same view.
        if (v == null) {
            v = (View) factory.createOverlay(id);
            if (v != null) {
                v.setId(id);
            }
        }

        if (v != null) {
            ViewParent parent = v.getParent();
            // A view held by another parent is moved here; the removal call goes to that
            // parent.
            if (parent != null && parent != container) {
                ((ViewGroup) parent).removeView(v);
                parent = null;
            }
            if (parent == null) {
                // not added
                int addIndex = -1;
                // insert below the protect layer if one is attached
                View protectLayer = findOverlay(R.id.layer_protect);
                // With children [A, protect] the index is 1, so the overlay is inserted as [A,
                // overlay, protect]; with no protect layer, -1 appends it on top.
                if (protectLayer != null) {
                    addIndex = container.indexOfChild(protectLayer);
                }
                container.addView(v, addIndex);
            }

            OverlayOptions opt = options == null ? new OverlayOptions() : options;
            ((OverlayView) v).showOverlay(opt);
        }
    }

    /**
     * in common case, you should call this function in UI thread
     */
    public void hideOverlayDefault(final int id) {
        hideOverlay(id, null);
    }

    public void hideOverlay(final int id, OverlayOptions options) {
        View v = container.findViewById(id);

        if (v != null) {
            OverlayOptions opt = options == null ? new OverlayOptions() : options;
            if (((OverlayView) v).hideOverlay(opt)) {
                removeOverlay(v);
            }
        }
    }

    /**
     * Hides the view immediately and removes it from the container in a posted task.
     */
    public void removeOverlay(final View v) {
        v.clearAnimation();
        v.setVisibility(View.GONE);
        BaseApplication.post(new OverlayRemover(this, v));
    }

    public boolean handleKey(int keyCode) {
        // Walks from the last child to the first, so the overlay drawn on top gets the key first;
        // the first overlay that handles it ends the search.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View c = container.getChildAt(i);

            // overlay view should handle this.
            if (c instanceof OverlayView) {
                OverlayView ov = (OverlayView) c;
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        handled = ov.handlesMenu();
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        handled = ov.handlesBack();
                        break;
                    case KeyEvent.KEYCODE_HOME:
                        handled = ov.handlesHome();
                        break;
                }
                if(handled) {
                    return true;
                }
            }
        }
        return false;
    }
}
