/*
 * Sends a tap on an ad row to the row's own click handler, so tapping the row acts like its get or
 * open button; other views are ignored.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final IntegralwallActivity activity;

    ItemClickListener(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view instanceof AdListItemView) {
            ((AdListItemView) view).onClick(view);
        }
    }
}
