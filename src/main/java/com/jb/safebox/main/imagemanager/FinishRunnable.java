/*
 * Closes the fullscreen activity when run; the back button posts it with a 300 ms delay.
 */
package com.jb.safebox.main.imagemanager;

class FinishRunnable implements Runnable
{
    final ImageFullscreenActivity activity;

    FinishRunnable(ImageFullscreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
    }
}
