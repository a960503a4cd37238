/*
 * Provides a fixed 12-key numeric keypad as a grid. The inner adapter builds one view per cell and
 * tags it with its position. A single click handler maps that position back to a digit, cancel or
 * delete call on the registered PinCharacterListener. Touch moves are swallowed so the grid stays
 * still while keys are pressed.
 */
package com.jb.safebox.pin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.R;

public class PinGrid extends GridView {

	/**
	 * May be null, in which case key clicks are ignored.
	 */
	PinCharacterListener listener;

	public PinGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		BaseAdapter adapter = new PinGridAdapter();
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// swallow move events so the keypad never scrolls
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void setPinCharaterListener(PinCharacterListener l) {
		this.listener = l;
	}

	public interface PinCharacterListener {
		void onDigit(String digit);

		void onCancel();

		void onDelete();
	}

	/**
	 * Cell layout is 1–9 at positions 0–8, cancel at 9, "0" at 10 and delete at 11, so 0 sits
	 * under 8 as on a phone keypad.
	 */
	class PinGridAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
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
			// Every position from 0 to 11 builds a fresh view, so convertView is only returned for
			// a position outside that range.
			View v = convertView;
			if (position < 9) {
				TextView txt = createKeyView();
				// Position p shows digit p + 1, e.g. position 4 shows "5".
				txt.setText(String.valueOf(position + 1));
				v = txt;
			} else if (position == 9) {
				TextView txt = createKeyView();
				txt.setText(R.string.cancel_str);
				// Smaller than the 24 set by createKeyView, so the longer cancel label fits the
				// cell.
				txt.setTextSize(16);
				v = txt;
			} else if (position == 10) {
				TextView txt = createKeyView();
				txt.setText("0");
				v = txt;
			} else if (position == 11) {
				ImageView img = new ImageView(getContext());
				img.setImageResource(R.drawable.pin_delete);
				img.setScaleType(ImageView.ScaleType.CENTER);
				img.setMinimumHeight(getResources().getDimensionPixelOffset(
						R.dimen.pin_chara_height));
				img.setBackgroundResource(R.drawable.click_bg_circle_number);
				v = img;
			}

			if (v != null) {
				v.setOnClickListener(this);
				// onClick reads the position back from this tag, so the tag must stay an Integer.
				v.setTag(position);
			}
			return v;
		}

		private TextView createKeyView() {
			TextView txt = new TextView(getContext());
			txt.setGravity(Gravity.CENTER);
			txt.setMinHeight(getResources().getDimensionPixelOffset(
					R.dimen.pin_chara_height));
			txt.setTextColor(0xffffffff);
			txt.setTextSize(24);
			// Row height comes from the same dimension as the minimum height, so text keys and the
			// delete image line up.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelOffset(
							R.dimen.pin_chara_height));
			txt.setLayoutParams(lp);
			txt.setBackgroundResource(R.drawable.click_bg_circle_number);
			txt.setSingleLine();
			txt.setEllipsize(TextUtils.TruncateAt.END);
			return txt;
		}

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			// Position 10 sends "0" rather than position + 1, which would give "11".
			int position = (Integer) v.getTag();
			if (position < 9) { // 0-8
				listener.onDigit(String.valueOf(position + 1));
			} else if (position == 9) { // cancel
				listener.onCancel();
			} else if (position == 10) { // 0
				listener.onDigit("0");
			} else if (position == 11) { // delete
				listener.onDelete();
			}
		}

	}

}
