/*
 * Adds 10 dp of empty space above and below each RecyclerView item. The value is converted to
 * pixels once, in the constructor.
 */
package com.jb.safebox.main.password.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jb.utils.CommonUtils;

class AccountSpacingDecoration extends RecyclerView.ItemDecoration {
	
	private int spacing;
	
	final URLAccountAutoFillLayer layer;
	
	AccountSpacingDecoration(URLAccountAutoFillLayer layer) {
		
		this.layer = layer;
		spacing = CommonUtils.dpToPxInt(10);
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		
		// The left and right offsets stay 0, and two neighbouring items end up 20 dp apart
		// vertically (10 + 10).
		outRect.set(0, spacing, 0, spacing);
	}
}
