/*
 * Caches the five views of one account row so recycled rows skip repeated view lookups.
 */
package com.jb.safebox.main.password.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for URLAccountAdapter.
 */
class AccountRowHolder {
  TextView nameText;
  TextView markText;
  ImageView iconBg;
  ImageView iconImage;
  TextView iconText;
}
