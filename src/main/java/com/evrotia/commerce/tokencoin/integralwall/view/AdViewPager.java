/*
 * Subclasses ViewPager without adding behaviour, keeping the two constructors Android needs to
 * build it in code or inflate it from a layout with attributes.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the wall's banner (tokencoin_banner_view).
 */
public class AdViewPager extends ViewPager {

  public AdViewPager(Context context) {
    super(context);
  }

  public AdViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
