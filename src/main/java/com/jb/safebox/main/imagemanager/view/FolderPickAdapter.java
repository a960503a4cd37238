/*
 * Supplies the tiles of the folder pick layer from that layer's folders list, drawing each one as
 * a compact ImageFolderView that is set to tiny mode once, when it is created.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jb.safebox.R;

class FolderPickAdapter extends BaseAdapter {

  private final FolderPickLayer layer;

  FolderPickAdapter(FolderPickLayer layer) {
    this.layer = layer;
  }

  @Override
  public int getCount() {
    return layer.folders.size();
  }

  @Override
  public Object getItem(int position) {
    return layer.folders.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageFolderView cell = (ImageFolderView) convertView;
    if (cell == null) {
      cell = new ImageFolderView(layer.getContext());
      cell.setTinyMode(true);
    }
    // the first entry creates a new album
    if (position == 0) {
      cell.setPreview(layer.newFolderIcon, layer.getContext().getString(R.string.folder_pick_new_album));
    } else {
      cell.setInfo(layer.folders.get(position));
    }
    return cell;
  }
}
