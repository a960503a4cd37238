package com.jb.safebox.main;

/**
 * Selects the integral wall layer's default card. AnimationEndListener posts it 300 ms after an
 * animation ends and gives it the layer.
 */
class SelectDefaultCardTask implements Runnable {
    final AnimationEndListener owner;

    SelectDefaultCardTask(AnimationEndListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.layer.selectCard(owner.layer.getDefaultSelectedCard());
    }
}
