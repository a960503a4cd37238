/*
 * A plain view used as a Layer that only paints a translucent background. show takes an Integer
 * colour from the callback data, or uses a default semi-transparent black when the data is missing
 * or not an Integer.
 */
package com.jb.safebox.util.view;

import android.content.Context;
import android.view.View;

import com.jb.safebox.R;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

public class BlackMaskLayer extends View implements Layer {
    public BlackMaskLayer(Context context) {
        super(context);
    }

    @Override
    public void show(LayerAnimationCallback callback) {
        if (callback.data != null && callback.data instanceof Integer) {
            setBackgroundColor((Integer) callback.data);
        } else {
            setBackgroundColor(0xA8000000);
        }

    }

    @Override
    public boolean hide(LayerAnimationCallback callback) {
        return true;
    }

    /**
     * Hides this layer through the layer manager by the black-mask id, yet reports the key as not
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_black_mask);
        return false;
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public boolean onHomePressed() {
        return false;
    }
}
