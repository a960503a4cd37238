/*
 * Carries the entered key through ImageTaskManager's queue. When run it does no work itself; it
 * only posts a LoginResultRunnable to the layer, so activation runs on the view's thread.
 */
package com.jb.safebox.account.view;

/**
 * 私钥登陆任务
 */
class PrivateKeyLoginTask implements Runnable {
    /** 所有者 */
    final AccountLoginLayer accountLoginLayer;
    
    /** 验证 */
    final String password;
    
    /**
     * 构造函数
     * @param accountLoginLayerArg 所有者 
     * @param authKeyArg 验证
     */
    PrivateKeyLoginTask(final AccountLoginLayer accountLoginLayerArg,
            final String authKeyArg) {
        accountLoginLayer = accountLoginLayerArg;
        password = authKeyArg;
    }

    @Override
    public void run() {
        accountLoginLayer.post(new LoginResultRunnable(this));
    }
}
