/*
 * Welcome carousel. Once inflated, it binds a ViewPager to WelcomePagerAdapter, keeps an Indicator
 * in step with the selected page, and flips to the next page every three seconds. The flipping is
 * a run() that re-posts itself. Touches pause it, and it stops once the view has no parent.
 */
package com.jb.safebox.welcome;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.safebox.R;
import com.jb.safebox.util.view.Indicator;

public class WelcomeView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, Runnable {
  private Indicator indicator;
  private ViewPager viewPager;
  private boolean touching = false;

  public WelcomeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    indicator = (Indicator) findViewById(R.id.indicator);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    setupPager();
    // Starts the first auto-advance three seconds after inflation.
    postDelayed(this, 3000);
  }

  private void setupPager() {
    WelcomePagerAdapter adapter = new WelcomePagerAdapter(getContext());
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);
    indicator.setTotal(adapter.getCount());
    indicator.setCurrent(0);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    indicator.setCurrent(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void run() {
    // Stops rescheduling when detached or while a finger is down; dispatchTouchEvent restarts it
    // on release.
    if(getParent() != null && !touching) {
      postDelayed(this, 3000);
      // Moves to the next page, wrapping round after the last one.
      int currentPage = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
      // With three pages, index 2 goes to (2 + 1) % 3 = 0.
      viewPager.setCurrentItem(currentPage);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true claims every touch on this layout, so the later events of the gesture keep
    // arriving.
    super.onTouchEvent(event);
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch(ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Cancels the pending flip so the page does not change under the finger.
        removeCallbacks(this);
        touching = true;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touching = false;
        // Release or cancel restarts the full three-second wait.
        postDelayed(this, 3000);
        break;
    }
    return super.dispatchTouchEvent(ev);
  }
}
