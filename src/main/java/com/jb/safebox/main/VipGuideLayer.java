/*
 * A modal layer offering VIP. The support button logs an event, hides layer_vip_guide and opens
 * the VIP screen through VipActivityLauncher. The cancel button logs and hides the layer, and back
 * and menu also hide it without logging.
 */
package com.jb.safebox.main;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.vip.VipActivityLauncher;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

public class VipGuideLayer extends RelativeLayout implements View.OnClickListener, Layer {
    private AppCompatTextView supportButton;
    private AppCompatTextView cancelButton;

    public VipGuideLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        supportButton = (AppCompatTextView) findViewById(R.id.vip_guide_support);
        supportButton.setOnClickListener(this);
        cancelButton = (AppCompatTextView) findViewById(R.id.vip_guide_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always returns true, so touches on the layer's background never reach views beneath it.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == supportButton) {
            StatisticsManager.getInstance().trackEvent("c000_vip_guide_support", new String[0]);
            ViewLayerManager vlm = ViewLayerManager.obtainLayerManager(this);
            // The layer is hidden before the VIP activity is started, so it is already closed when
            // the user comes back.
            vlm.hideLayer(R.id.layer_vip_guide);
            VipActivityLauncher.startVipActivity(getContext());
        } else if (v == cancelButton) {
            StatisticsManager.getInstance().trackEvent("c000_vip_guide_cancel", new String[0]);
            ViewLayerManager.obtainLayerManager(this).hideLayer(R.id.layer_vip_guide);
        }
    }

    @Override
    public boolean hide(Layer.LayerAnimationCallback callback) {
        return true;
    }

    @Override
    public void show(Layer.LayerAnimationCallback callback) {

    }

    @Override
    public boolean onBackPressed() {
        ViewLayerManager vlm = ViewLayerManager.obtainLayerManager(this);
        vlm.hideLayer(R.id.layer_vip_guide);
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        ViewLayerManager vlm = ViewLayerManager.obtainLayerManager(this);
        vlm.hideLayer(R.id.layer_vip_guide);
        return true;
    }

    @Override
    public boolean onHomePressed() {
        // Returning false for home, unlike true for back and menu, leaves the layer as it is.
        return false;
    }

    public boolean isModal() {
        return true;
    }
}
