package com.jb.safebox.main;

class SelectDefaultCardTask implements Runnable {
    final AnimationEndListener owner;

    SelectDefaultCardTask(AnimationEndListener owner1) {
        owner = owner1;
    }

    @Override
    public void run() {
        // The layer is reached through the listener that posted this task.
        owner.layer.selectCard(owner.layer.getDefaultSelectedCard());
    }
}
