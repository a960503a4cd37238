/*
 * Posted runnable that starts one prepared animation set on each of the four loading dots, pairing
 * the first set with dot1 through the fourth with dot4.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.animation.AnimationSet;

class DelayedAnimationStarter implements Runnable {

  final LoadingProgress loadingProgress;
  final AnimationSet firstSet;
  final AnimationSet secondSet;
  final AnimationSet thirdSet;
  final AnimationSet fourthSet;
  
  DelayedAnimationStarter(LoadingProgress loadingProgress, AnimationSet firstSet,
                          AnimationSet secondSet, AnimationSet thirdSet, AnimationSet fourthSet) {
    this.loadingProgress = loadingProgress;
    this.firstSet = firstSet;
    this.secondSet = secondSet;
    this.thirdSet = thirdSet;
    this.fourthSet = fourthSet;
  }
  
  @Override
  public void run() {
    // animateDot skips each dot if animation was stopped between posting and running, so a stop
    // before this runs leaves the dots still.
    loadingProgress.animateDot(loadingProgress.dot1, firstSet);
    loadingProgress.animateDot(loadingProgress.dot2, secondSet);
    loadingProgress.animateDot(loadingProgress.dot3, thirdSet);
    loadingProgress.animateDot(loadingProgress.dot4, fourthSet);
  }
}
