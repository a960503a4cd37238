package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

/**
 * Starts a dot's round again when it ends, for as long as the progress animates. The next round
 * starts after a short rest, from the view's queue rather than inside the frame that ended this
 * one.
 */
class DotAnimationListener implements Animation.AnimationListener, Runnable {

  /**
   * Rest between two rounds, in ms.
   */
  static final long ROUND_REST = 80;

  final LoadingProgress loadingProgress;
  final ImageView view;
  final AnimationSet set;

  DotAnimationListener(LoadingProgress loadingProgress, ImageView view, AnimationSet set) {
    this.loadingProgress = loadingProgress;
    this.view = view;
    this.set = set;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    view.postDelayed(this, ROUND_REST);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void run() {
    // animateDot does nothing once the progress has stopped.
    loadingProgress.animateDot(view, set);
  }
}
