/*
 * Shows a one-time tip view inside a caller's container and keeps a preference int recording
 * whether the tip is done. Callers check isTipsPending, place the view with createLayoutParams,
 * then call show, which fades it in. Tapping the tip's button, or calling hideAndMarkFinished,
 * fades it out and stores the finished flag, while hide only fades it out. Browser and KeyAndAdd
 * tips use separate preference keys, so each is tracked on its own.
 */
package com.jb.safebox.main.password;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.utils.PreferenceHelper;

public class URLAccountTipsManager implements View.OnClickListener {
	
	public enum TipsType {
		Browser,
		KeyAndAdd
	}

	/**
	 * Stored value meaning not finished; markFinished writes 1, so any value other than 0 counts
	 * as finished.
	 */
	private final int  defaultValue = 0;
	private TipsType   tipsType;
	/**
	 * Starts at 300 ms; show replaces it, and later fades reuse the last value given.
	 */
	private int        animDuration;
	
	private View       tipsView;
	private ImageView  tipsButton;
	
	private View.OnClickListener clickListener;
	
	public URLAccountTipsManager(Context context, TipsType tipsType) {
		this.tipsView      = LayoutInflater.from(context).inflate(R.layout.url_account_tips_layout, null);
		this.tipsButton    = (ImageView) tipsView.findViewById(R.id.tips_btn);
		// Starting fully transparent also keeps fadeOut from acting until show's fade-in reaches
		// alpha 1.
		tipsView.setAlpha(0);
		tipsButton.setOnClickListener(this);
		this.animDuration  = 300;
		this.tipsType      = tipsType;
	}
	
	private String getFinishedKey() {
		return tipsType == TipsType.Browser ? "url_account_tips_browser_finished" 
				                            : "url_account_tips_key_finished";
	}
	
	// 返回true表示当前提示尚未被标记为完成
	public boolean isTipsPending() {
		String key = getFinishedKey();
	    return PreferenceHelper.getInstance("default_preference_file").getInt(key, defaultValue) == defaultValue;		
	}
	
	// 标记当前提示已结束
	private void markFinished() {
    	String key = getFinishedKey();
	    PreferenceHelper.getInstance("default_preference_file").putInt(key, 1);
	}
	
	// 点击后，结束显示，并记录状态
	private void onTipsButtonClick() {
		fadeOut(animDuration);
		// The flag is written at once, not when the fade ends, so the tip counts as finished even
		// if the animation is cut short.
		markFinished();
		
		// The extra listener is called only after the tip has been marked finished.
		if (clickListener != null) {
			clickListener.onClick(tipsButton);
		}
	}
	
	// 手动设置已完成显示
	public void hideAndMarkFinished() {
		fadeOut(animDuration);
		markFinished();
	}

	// 创建RelativeLayout LayoutParams，靠右显示，提示框的纵向位置由TopMargin的值指定
	public RelativeLayout.LayoutParams createLayoutParams(int topMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	params.topMargin = topMargin;    	
    	// Right margin is 10 pixels, since layout params take raw pixel values.
    	params.rightMargin = 10;
    	
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        return params;
	}
	
	// 显示Tips，其中title是一种类型提示框的提示文字，动画效果由animDuration属性指定
	public void show(String title, RelativeLayout.LayoutParams layoutParams, ViewGroup container, int animDuration) {
	    this.animDuration = animDuration;
		if (title != null && title.length() > 0) {
			TextView t = (TextView) tipsView.findViewById(R.id.tips_title);
			t.setText(title);
		}
		
		tipsView.setAlpha(0);
	    // The view is attached on each call, so it must not already have a parent; addView rejects
	    // a child that is attached elsewhere.
	    container.addView(tipsView, layoutParams);
    	ObjectAnimator anim = ObjectAnimator.ofFloat(tipsView, "alpha", 0, 1);
    	anim.setDuration(animDuration);
    	anim.start();	
	}
	
	// 隐藏Tips
	public void hide() {
		fadeOut(animDuration);
	}
	
	public void fadeOut(int duration) {
		// Fading runs only when the tip is visible and fully opaque, so a call during the fade-in,
		// or after an earlier fade-out, does nothing.
		if (tipsView.getVisibility() == View.VISIBLE && tipsView.getAlpha() == 1) {
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tipsView, "alpha", 1, 0);
	    	fadeOut.setDuration(duration);
	    	fadeOut.addListener(new HideOnAnimationEnd(this));
	    	fadeOut.start();				
		} 
	}

	@Override
	public void onClick(View v) {
		// Only the tip button is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.tips_btn:
			onTipsButtonClick();
			break;
		}		
	}	
}
