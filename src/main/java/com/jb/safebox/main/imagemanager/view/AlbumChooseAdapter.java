/*
 * Supplies rows for the album picker list, one text row per entry of the layer's albums list.
 * Count and contents are read from that list on every call, so they follow it live, and the final
 * position is drawn as the new-album action instead of the album stored there.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

class AlbumChooseAdapter extends BaseAdapter {

  private final AlbumChooseLayer layer;

  AlbumChooseAdapter(AlbumChooseLayer layer) {
    this.layer = layer;
  }

  @Override
  public int getCount() {
    return this.layer.albums.size();
  }

  @Override
  public Object getItem(int position) {
    return layer.albums.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row already has the size, color, padding and text styling, so these are set only
    // when a new TextView is built.
    TextView cell = (TextView) convertView;
    if (cell == null) {
      cell = new TextView(layer.getContext());
      cell.setHeight(CommonUtils.dpToPxInt(40));
      cell.setTextColor(0xff000000);
      cell.setTextSize(16.0f);
      cell.setGravity(Gravity.CENTER_VERTICAL);
      cell.setPadding(CommonUtils.dpToPxInt(16), 0, CommonUtils.dpToPxInt(16), 0);
      cell.setCompoundDrawablePadding(CommonUtils.dpToPxInt(10));
    }
    // the last entry creates a new album
    if (position == layer.albums.size() - 1) {
      cell.setText(R.string.new_image_folder_title);
      cell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_pick_new_folder, 0, 0, 0);
    } else {
      cell.setText(layer.albums.get(position).getDisplayName());
      cell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_pick_old_folder, 0, 0, 0);
    }
    return cell;
  }
}
