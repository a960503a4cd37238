package com.jb.safebox.amazon.network;

/**
 * Hands the token check's fresh credentials to the service, then delivers true to its callback.
 */
class SuccessNotifier implements Runnable{
    final TokenCheckTask task;

    SuccessNotifier(TokenCheckTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.service.initClients(task.credentials);
        task.callback.onResult(true);
    }
}
