/*
 * Shows a welcome overlay with three text pages in a ViewPager and a page indicator that follows
 * the selected page. The pages advance every 3 seconds and wrap from the last back to the first.
 * The view is its own Runnable: onFinishInflate posts it, and each run posts itself again while
 * the view is attached and not paused. A touch down cancels the pending run and pauses the cycle,
 * and a touch up or cancel resumes it, so pages don't move while the user is dragging. The OK
 * button removes the overlay from its parent, and the background image pulses slowly without end.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.LauncherActivityView;
import com.jb.safebox.R;
import com.jb.safebox.util.view.Indicator;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewPagerAdapter;

public class PinWelcomeView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, Runnable {
    private ViewPager viewPager;
    private ImageView pinBackground;
    private Indicator indicator;
    private boolean paused = false;
    
    public PinWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = (Indicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pinBackground = (ImageView) findViewById(R.id.pin_bg);
        findViewById(R.id.ok).setOnClickListener(this);

        setupPages();
        postDelayed(this, 3000);

        // The background grows to 1.5 and shrinks back, reversing on each repeat, at a linear
        // rate.
        ScaleAnimation scale = ViewAnimations.scale(1, 1.5f, 13000);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setInterpolator(new LinearInterpolator());
        pinBackground.startAnimation(scale);
    }

    private void setupPages() {
        TextView v1 = createPageText(R.string.pin_welcome_page1);
        TextView v2 = createPageText(R.string.pin_welcome_page2);
        TextView v3 = createPageText(R.string.pin_welcome_page3);

        ViewPagerAdapter adapter = new ViewPagerAdapter(new View[]{v1, v2, v3});
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // The total must match the three pages built above, and run wraps at index 2 to fit it.
        indicator.setTotal(3);
        indicator.setCurrent(0);
    }

    private TextView createPageText(int textId) {
        TextView result = new TextView(getContext());
        result.setText(textId);
        result.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        result.setTextColor(Color.WHITE);
        result.setTextSize(14f);
        int p = CommonUtils.dpToPxInt(40);
        result.setPadding(p, 0, p, 0);
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position != indicator.getCurrent()) {
            indicator.setCurrent(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                // Once the view is detached, run sees a null parent and the auto-advance chain
                // stops.
                parent.removeView(this);
            }
        }
    }

    @Override
    public void run() {
        if (getParent() != null && !paused) {
            // The next step is posted before advancing, so the cycle goes on at a steady 3
            // seconds.
            postDelayed(this, 3000);
            int index = viewPager.getCurrentItem();
            // From page 2 it wraps to 0; from 0 or 1 it moves on by one.
            if (index >= 2) {
                index = 0;
            }
            else {
                index++;
            }
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View v1 = findViewById(R.id.image);
        if (v1 != null) {
            LauncherActivityView.applyStatusBarOffset(v1, -1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning true consumes every touch, so nothing reaches the views under the overlay.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the queued run and setting paused stops automatic page changes while
                // the finger is down.
                removeCallbacks(this);
                paused = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paused = false;
                postDelayed(this, 3000);
                break;
        }
        // The pause bookkeeping happens first, then the event is passed on as normal so the pager
        // can still be swiped.
        return super.dispatchTouchEvent(ev);
    }
}
