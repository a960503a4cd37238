package com.jb.safebox.main.password.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for UrlMatchAdapter.
 */
class MatchRowHolder {
    final UrlMatchAdapter owner;

    MatchRowHolder(UrlMatchAdapter owner) {this.owner = owner; }

    TextView textView;
    ImageView imageView;
}
