/*
 * Runs on the layer's thread after the key task: it applies the key through activateAccount, then
 * dismisses the loading dialog.
 */
package com.jb.safebox.account.view;

class LoginResultRunnable implements Runnable {

    final PrivateKeyLoginTask task;

    LoginResultRunnable(final PrivateKeyLoginTask taskArg) {
        task = taskArg;
    }

    @Override
    public void run() {
        task.accountLoginLayer.activateAccount(task.password);
        task.accountLoginLayer.loading.dismiss();
    }

}
