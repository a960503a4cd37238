/*
 * Loading indicator of four dots laid out in a two-by-two square, each sliding one cell clockwise
 * per step until it has gone round the square. onLayout places the dots, then startAnimations
 * builds four animation sets and posts them to start later. The animating flag is shared with
 * animateDot and stopAnimations, so a start is not repeated and a stop cancels a pending one.
 * Visibility changes, setVisibility and detaching start or stop the animation.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.utils.CommonUtils;
import com.evrotia.commerce.tokencoin.R;

public class LoadingProgress extends RelativeLayout {

  private boolean animating;
  private boolean laidOut;
  
  private int itemSize;
  private int gap;
  
  /**
   * Package-visible for DelayedAnimationStarter; after onLayout, dot1 sits top-left, dot2
   * top-right, dot3 bottom-right and dot4 bottom-left.
   */
  ImageView dot1;
  ImageView dot2;
  ImageView dot3;
  ImageView dot4;
  
  public LoadingProgress(Context context) {
    super(context);
  }
  
  public LoadingProgress(Context context, AttributeSet atts) {
    super(context, atts);
  }
  
  protected void onFinishInflate() {
    super.onFinishInflate();
    dot1 = (ImageView) findViewById(R.id.progress1);
    dot2 = (ImageView) findViewById(R.id.progress2);
    dot3 = (ImageView) findViewById(R.id.progress3);
    dot4 = (ImageView) findViewById(R.id.progress4);
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The square's side comes from dot1's width: a 20 px dot with a 4 px gap places dot2 at x 24
    // to 44 and dot3 at 24,24 to 44,44.
    itemSize = dot1.getWidth();
    gap = CommonUtils.dpToPxInt(2);
    dot1.layout(0, 0, itemSize, itemSize);
    dot2.layout(itemSize+gap, 0, itemSize*2+gap, itemSize);
    dot3.layout(itemSize+gap, itemSize+gap, itemSize*2+gap, itemSize*2+gap);
    dot4.layout(0, itemSize+gap, itemSize, itemSize*2+gap);
    // Animations cannot start before this point, since they are sized from itemSize and gap.
    laidOut = true;
    startAnimations();
  }
  
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAnimations();
  }
  
  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility != VISIBLE) {
      stopAnimations();
    } else {
      startAnimations();
    }
  }
  
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility != VISIBLE) {
      stopAnimations();
    } else {
      startAnimations();
    }
  }
  
  private void startAnimations() {
    // The guard keeps a second layout or visibility change from building new sets while one run is
    // active.
    if (!laidOut || animating) {
      return;
    }
    animating = true;
    AnimationSet firstSet = new AnimationSet(false);
    firstSet.addAnimation(createDotAnimation(1, 1));
    firstSet.addAnimation(createDotAnimation(1, 2));
    firstSet.addAnimation(createDotAnimation(1, 3));
    firstSet.addAnimation(createDotAnimation(1, 4));
    
    AnimationSet secondSet = new AnimationSet(false);
    secondSet.addAnimation(createDotAnimation(2, 1));
    secondSet.addAnimation(createDotAnimation(2, 2));
    secondSet.addAnimation(createDotAnimation(2, 3));
    secondSet.addAnimation(createDotAnimation(2, 4));
    
    AnimationSet thirdSet = new AnimationSet(false);
    thirdSet.addAnimation(createDotAnimation(3, 1));
    thirdSet.addAnimation(createDotAnimation(3, 2));
    thirdSet.addAnimation(createDotAnimation(3, 3));
    thirdSet.addAnimation(createDotAnimation(3, 4));
    
    AnimationSet fourthSet = new AnimationSet(false);
    fourthSet.addAnimation(createDotAnimation(4, 1));
    fourthSet.addAnimation(createDotAnimation(4, 2));
    fourthSet.addAnimation(createDotAnimation(4, 3));
    fourthSet.addAnimation(createDotAnimation(4, 4));
    // Posted rather than started here, so the dots begin on a later message, after the current
    // layout pass.
    post(new DelayedAnimationStarter(this, firstSet, secondSet, thirdSet, fourthSet));
  }
  
  void animateDot(ImageView view, AnimationSet set) {
    // A stopAnimations call after posting clears animating, so the pending start does nothing.
    if (view == null || set == null || !animating) {
      return;
    }
    view.startAnimation(set);
    set.setAnimationListener(new DotAnimationListener(this, view, set));
  }
  
  private void stopAnimations() {
    // Clearing the flag first also cancels a posted start that has not run yet.
    if (animating) {
      animating = false;
      dot1.clearAnimation();
      dot2.clearAnimation();
      dot3.clearAnimation();
      dot4.clearAnimation();
    }
  }
  
  private Animation createDotAnimation(int index, int from) {
    float toX = 0;
    float toY = 0;
    // Maps dot and step to a direction: seq 1 is right, 2 down, 3 left, 4 up, and values above 4
    // wrap by 4. For example, dot 2 at step 4 gives 5, which becomes 1, right.
    int seq = index-1+from;
    if (seq > 4) {
      seq %= 4;
    }
    switch (seq) {
      case 1:
        // Distance is measured in the dot's own widths: a 20 px dot with a 4 px gap moves 24 / 20
        // = 1.2 widths, one cell.
        toX = (float)(itemSize + gap) / itemSize;
        break;
      case 2:
        toY = (float)(itemSize + gap) / itemSize;
        break;
      case 3:
        toX = -(float)(itemSize + gap) / itemSize;
        break;
      case 4:
        toY = -(float)(itemSize + gap) / itemSize;
        break;
    }
    // Steps start 480 ms apart, at 80, 560, 1040 and 1520 ms, and each lasts 400 ms, leaving 80 ms
    // between steps.
    long delay = 80 + (from-1) * 480;
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toY);
    // Each step holds its end position, so the four translations in a set add up to a full lap
    // back to the start.
    animation.setFillAfter(true);
    animation.setDuration(400);
    animation.setStartOffset(delay);
    animation.setInterpolator(new LinearInterpolator());
    return animation;
  }
  
}
