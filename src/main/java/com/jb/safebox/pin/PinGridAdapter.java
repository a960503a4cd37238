/*
 * Adapter that fills a PIN pad grid with twelve keys: digits 1 to 9, a cancel key, 0 and a delete
 * icon. Every key view gets this adapter as its click listener and its own position as a tag, and
 * onClick maps that tag back to a digit, cancel or delete call on the grid's listener.
 */
package com.jb.safebox.pin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.jb.safebox.R;

class PinGridAdapter extends BaseAdapter implements View.OnClickListener {

	final PinGrid	grid;

	PinGridAdapter(PinGrid grid) {
		super();
		this.grid = grid;
	}

	@Override
	public int getCount() {
		// The layout is fixed: positions 0 to 8 are digits 1 to 9, 9 is cancel, 10 is 0 and 11 is
		// delete.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new view and overwrites convertView, so no view is recycled.
		TextView tv = null;
		if (position < 9) {
			tv = createKeyView();
			convertView = tv;
			// The digit shown is position + 1; for example, position 4 shows 5.
			tv.setText((position + 1) + "");
		} else if (position == 9) {
			tv = createKeyView();
			convertView = tv;
			tv.setText(R.string.cancel_str);
			tv.setTextSize(16);
		} else if (position == 10) {
			tv = createKeyView();
			convertView = tv;
			tv.setText("0");
		} else if (position == 11) {
			ImageView iv = new ImageView(grid.getContext());
			convertView = iv;
			iv.setImageResource(R.drawable.pin_delete);
			iv.setScaleType(ScaleType.CENTER);
			iv.setMinimumHeight(grid.getResources().getDimensionPixelOffset(R.dimen.pin_chara_height));
			iv.setBackgroundResource(R.drawable.click_bg_circle_number);
		}

		// The tag holds the position so that the shared onClick can tell the keys apart.
		if (convertView != null) {
			convertView.setOnClickListener(this);
			convertView.setTag(Integer.valueOf(position));
		}
		return convertView;
	}

	private TextView createKeyView() {
		TextView tv;
		tv = new TextView(grid.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setMinHeight(grid.getResources().getDimensionPixelOffset(R.dimen.pin_chara_height));
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(24);
		tv.setBackgroundResource(R.drawable.click_bg_circle_number);
		return tv;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while the grid has no listener.
		if (grid.listener != null) {
			int pos = (Integer) v.getTag();
			if (pos < 9) {
				grid.listener.onDigit((pos + 1) + "");
			} else if (pos == 9) {
				grid.listener.onCancel();
			} else if (pos == 10) {
				grid.listener.onDigit("0");
			} else if (pos == 11) {
				grid.listener.onDelete();
			}
		}
	}

}
