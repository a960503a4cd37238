/*
 * Supplies the three welcome pages to a ViewPager and gives each page a looping drift animation.
 * The pages are inflated once up front and handed to the base adapter. Each time a page is
 * instantiated, a WelcomeAnimationTask is posted on it, which calls back into the matching start
 * method half a second later.
 */
package com.jb.safebox.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jb.safebox.R;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewPagerAdapter;

public class WelcomePagerAdapter extends ViewPagerAdapter {
  public WelcomePagerAdapter(Context context) {
    super(createPages(context));
  }

  /**
   * Inflated with a null parent, so the layout attributes on each page's root are dropped.
   */
  private static View[] createPages(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    return new View[] { inflater.inflate(R.layout.pin_welcome_view1, null),
        inflater.inflate(R.layout.pin_welcome_view2, null), inflater.inflate(R.layout.pin_welcome_view3, null)};
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View page = (View) super.instantiateItem(container, position);
    // Runs 500 ms later on the page's own queue. A page that is instantiated again gets a new
    // task, which starts its animations afresh.
    page.postDelayed(new WelcomeAnimationTask(this, position, page), 500);
    return page;
  }

  void startPage1Animations(View page) {
    View img2 = page.findViewById(R.id.pin_welcome_view1_img2);
    View img3 = page.findViewById(R.id.pin_welcome_view1_img3);
    View img4 = page.findViewById(R.id.pin_welcome_view1_img4);
    View img5 = page.findViewById(R.id.pin_welcome_view1_img5);

    // img2 and img3 share one animation object below, so they move in step. The other two images
    // get their own animations, which differ only in their offset values.
    TranslateAnimation translateAnimation = ViewAnimations.createTranslateAnimation(0f, 0f, 0f, 0.10f, 800);
    TranslateAnimation translateAnimationSlow = ViewAnimations.createTranslateAnimation(0f, 0f, 0f, 0.15f, 800);
    TranslateAnimation translateAnimationRight = ViewAnimations.createTranslateAnimation(0, 0.05f, 0f, 0f, 800);

    // INFINITE repeat with REVERSE mode makes each animation play forward, then backward, without
    // end, giving a back-and-forth drift.
    translateAnimationRight.setRepeatCount(Animation.INFINITE);
    translateAnimationRight.setRepeatMode(Animation.REVERSE);
    translateAnimation.setRepeatCount(Animation.INFINITE);
    translateAnimation.setRepeatMode(Animation.REVERSE);
    translateAnimationSlow.setRepeatCount(Animation.INFINITE);
    translateAnimationSlow.setRepeatMode(Animation.REVERSE);

    img2.startAnimation(translateAnimation);
    img3.startAnimation(translateAnimation);
    img4.startAnimation(translateAnimationRight);
    img5.startAnimation(translateAnimationSlow);
  }

  /**
   * Pages two and three each loop a single image with the same settings as the slow animation on
   * page one.
   */
  final void startPage2Animation(View page) {
    View img2 = page.findViewById(R.id.pin_welcome_view2_img2);
    TranslateAnimation translateAnimation = ViewAnimations.createTranslateAnimation(0f, 0f, 0f, 0.15f, 800);
    translateAnimation.setRepeatCount(Animation.INFINITE);
    translateAnimation.setRepeatMode(Animation.REVERSE);
    img2.startAnimation(translateAnimation);
  }

  final void startPage3Animation(View page) {
    View img2 = page.findViewById(R.id.pin_welcome_view3_img2);
    TranslateAnimation translateAnimation = ViewAnimations.createTranslateAnimation(0f, 0f, 0f, 0.15f, 800);
    translateAnimation.setRepeatCount(Animation.INFINITE);
    translateAnimation.setRepeatMode(Animation.REVERSE);
    img2.startAnimation(translateAnimation);
  }
}
