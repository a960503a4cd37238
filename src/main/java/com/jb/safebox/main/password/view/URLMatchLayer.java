/*
 * ViewLayerManager drives this layer through show, hide and the key callbacks. show binds a new
 * URLMatchAdapter and MatchItemClickListener over the callback data each time. Every close path
 * calls ViewLayerManager.hideLayer instead of removing the view directly, and hide returns true at
 * once without starting any animation of its own.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.List;

/**
 * Overlay listing preset sites that match. Tapping the background, pressing back, closing or
 * picking a row all hide layer_url_match.
 */
public class URLMatchLayer extends FrameLayout implements View.OnClickListener, Layer {

	private RelativeLayout contentLayout;
	private ListView matchList;
	
	public URLMatchLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        contentLayout = (RelativeLayout) findViewById(R.id.url_match_bg);
        // The content background is the tap target that closes the overlay.
        contentLayout.setOnClickListener(this);
        matchList = (ListView) findViewById(R.id.url_match_list);
    }

	@Override
	public void onClick(View v) {
		if (v == contentLayout) {
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
		}
	}

    @Override
    public void show(Layer.LayerAnimationCallback callback) {
    	
    	// callback.data must be a List of SiteIcon, because URLMatchAdapter casts each element.
    	// A new adapter and listener are built on every show.
    	final List accounts = (List) callback.data;
    	
    	final URLMatchAdapter adapter = new URLMatchAdapter(LauncherApplication.getInstance(),
    														accounts);
    	final MatchItemClickListener onItemClickListener = new MatchItemClickListener(this);
    	 
    	matchList.setAdapter(adapter);
    	matchList.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The status-bar offset is applied on every measure pass, before the superclass measures
        // the children.
        LauncherActivityView.applyStatusBarOffset(contentLayout, -1);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public boolean onBackPressed() {
    	ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
    	// Returns true, so the key is treated as handled after the layer is hidden.
    	return true;
    }

    @Override
    public boolean onHomePressed() {
    	ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
    	return true;
    }

    @Override
    public boolean onMenuPressed() {
        // The menu key is consumed and otherwise does nothing.
        return true;
    }

	@Override
	public boolean hide(Layer.LayerAnimationCallback callback) {
		return true;
	}
}
