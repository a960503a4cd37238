/*
 * Reports a failed token check by passing false to the task's callback.
 */
package com.jb.safebox.amazon.network;

class FailureNotifier implements Runnable{
    final TokenCheckTask task;

    FailureNotifier(TokenCheckTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(false);
    }
}
