/*
 * Marks the owning list view as animating while an animator runs, and when the animator ends makes
 * the list content invisible if it is still visible; a cancel only clears the flag.
 */
package com.jb.safebox.main.password.view;

import android.animation.Animator;
import android.view.View;

/**
 * Listener for the edit view's show animation; hides the list content when it ends.
 */
class ListFadeListener implements Animator.AnimatorListener {
    final URLAccountListView owner;

    ListFadeListener(URLAccountListView owner) { this.owner = owner; }


    @Override
    public void onAnimationStart(Animator animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE rather than GONE keeps the content's layout space, and the null check covers
        // an owner whose content layout is not set.
        if(owner.contentLayout != null && owner.contentLayout.getVisibility() == View.VISIBLE) {
            owner.contentLayout.setVisibility(View.INVISIBLE);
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
