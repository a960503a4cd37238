package com.jb.utils.view;

/**
 * A view that ViewLayerManager shows in its container. Key methods return true when the layer
 * consumes the key.
 */
public interface Layer {

    void show(LayerAnimationCallback callback);

    /**
     * Return true to have the manager dismiss the view now; false when the layer removes itself,
     * e.g. at the end of its own animation.
     */
    boolean hide(LayerAnimationCallback callback);

    boolean onBackPressed();

    boolean onMenuPressed();

    boolean onHomePressed();

    interface LayerFactory {
        /**
         * May return null; the manager then shows nothing.
         */
        Layer createLayer(int id);
    }

    /**
     * Passed to show and hide; data carries what the caller hands to the layer.
     */
    class LayerAnimationCallback {
        public Object data;
    }
}
