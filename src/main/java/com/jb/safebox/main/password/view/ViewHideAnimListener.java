/*
 * Sets the list view's animating flag while an animator runs, and when it ends makes the given
 * target view invisible if it is still visible; a cancel only clears the flag.
 */
package com.jb.safebox.main.password.view;

import android.animation.Animator;
import android.view.View;

class ViewHideAnimListener implements Animator.AnimatorListener {
    final URLAccountListView owner;
    final View target;

    ViewHideAnimListener(URLAccountListView owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.animating = true;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The null check lets a listener built without a target manage only the flag.
        if(target != null && target.getVisibility() == View.VISIBLE) {
            target.setVisibility(View.INVISIBLE);
        }
        owner.animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
