package com.jb.safebox.amazon.network;

/**
 * Delivers true to the token check's callback when run.
 */
class SuccessNotifier implements Runnable{
    final TokenCheckTask task;

    SuccessNotifier(TokenCheckTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(true);
    }
}
