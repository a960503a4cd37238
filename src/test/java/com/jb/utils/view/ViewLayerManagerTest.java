/*
 * Drives ViewLayerManager inside a Robolectric activity: a factory creates layers on demand, the
 * manager adds them to a container, and keys reach them through dispatchKey. The first test shows
 * that a protect layer stays above a layer shown after it and swallows keys for 5 s before
 * removing itself. After that, back reaches the lower layer, which hides itself. The second test
 * shows that keys go unconsumed when no shown layer takes them.
 */
package com.jb.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.jb.safebox.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewLayerManagerTest {

    /** A layer that hides itself on back and lets the manager dismiss it at once. */
    static class BackLayer extends FrameLayout implements Layer {
        /**
         * Holds the callback's data, so the test can check what showLayerWith delivered.
         */
        Object shownWith;

        BackLayer(Context context) {
            super(context);
        }

        public void show(LayerAnimationCallback callback) {
            shownWith = callback.data;
        }

        public boolean hide(LayerAnimationCallback callback) {
            return true;
        }

        public boolean onBackPressed() {
            // Hides itself through the manager: isVisible turns false at once, while the view
            // leaves the container only after the main looper runs.
            ViewLayerManager.obtainLayerManager(this).hideLayer(getId());
            return true;
        }

        public boolean onMenuPressed() {
            return false;
        }

        public boolean onHomePressed() {
            return false;
        }
    }

    @Test
    public void layerShowsBelowProtectAndBackHidesIt() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Any id other than layer_protect makes the factory build a BackLayer.
        final int layerId = 0x7f7f0001;
        ViewLayerManager manager = new ViewLayerManager();
        manager.init(container, new Layer.LayerFactory() {
            public Layer createLayer(int id) {
                return id == R.id.layer_protect ? new ProtectLayer(activity) : new BackLayer(activity);
            }
        });

        manager.showLayer(R.id.layer_protect);
        Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
        callback.data = "payload";
        // Shown after the protect layer, yet it ends up at index 0, below it.
        manager.showLayerWith(layerId, callback);

        BackLayer layer = (BackLayer) manager.findView(layerId);
        assertEquals("payload", layer.shownWith);
        assertEquals(0, container.indexOfChild(layer));
        assertEquals(1, container.indexOfChild(manager.findView(R.id.layer_protect)));
        assertTrue(manager.isVisible(layerId));
        // The protect layer on top takes every key until it removes itself after 5 s.
        assertTrue(manager.dispatchKey(KeyEvent.KEYCODE_BACK));
        assertTrue(manager.isVisible(layerId));
        // Advancing the main looper by 5 s lets the protect layer's delayed removal run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(manager.findView(R.id.layer_protect));

        assertTrue(manager.dispatchKey(KeyEvent.KEYCODE_BACK));
        assertFalse(manager.isVisible(layerId));
        // Lets the queued removal of the hidden layer run before its view is looked up.
        ShadowLooper.idleMainLooper();
        assertNull(manager.findView(layerId));
        // With no layer left, back is not consumed.
        assertFalse(manager.dispatchKey(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void keyNoLayerTakesIsNotConsumed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        ViewLayerManager manager = new ViewLayerManager();
        // A null factory means showLayer creates nothing, as the next assertion shows.
        manager.init(container, null);
        manager.showLayer(R.id.layer_protect);
        assertNull(manager.findView(R.id.layer_protect));

        // Neither key below is consumed with this view in the container: BackLayer's onMenuPressed
        // returns false, and it has no handler for volume keys.
        container.addView(new BackLayer(activity));
        assertFalse(manager.dispatchKey(KeyEvent.KEYCODE_MENU));
        assertFalse(manager.dispatchKey(KeyEvent.KEYCODE_VOLUME_UP));
    }
}
