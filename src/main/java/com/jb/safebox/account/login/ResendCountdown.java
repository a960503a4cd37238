/*
 * Ticks the resend label each second with the view's tag as the count; e.g. tag 2 shows 1, then 0,
 * then on the next tick restores the resend text and enables the button.
 */
package com.jb.safebox.account.login;

import android.widget.TextView;

import com.jb.safebox.R;

class ResendCountdown implements Runnable {
    final EmailEnterLayout layout;

    ResendCountdown(EmailEnterLayout layer) {
        this.layout = layer;
    }

    @Override
    public void run() {
        TextView view = (TextView) this.layout.findViewById(R.id.tv_resend);
        int count = ((Integer) view.getTag()).intValue();
        if (count - 1 < 0) {
            view.setText(R.string.login_resend);
            view.setEnabled(true);
            return;
        }
        count--;
        view.setTag(Integer.valueOf(count));
        view.setText(String.valueOf(count));
        this.layout.postDelayed(this, 1000);
    }
}
