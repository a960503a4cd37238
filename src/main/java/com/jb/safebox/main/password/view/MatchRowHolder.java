/*
 * Caches the text and image views of one site match row, together with its owning adapter.
 */
package com.jb.safebox.main.password.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for URLMatchAdapter.
 */
class MatchRowHolder {
    final URLMatchAdapter owner;

    MatchRowHolder(URLMatchAdapter owner) {this.owner = owner; }

    TextView textView;
    ImageView imageView;
}
