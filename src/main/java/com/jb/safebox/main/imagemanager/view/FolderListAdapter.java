package com.jb.safebox.main.imagemanager.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jb.safebox.main.imagemanager.db.ImageFolder;

import java.util.List;

/**
 * Folder grid adapter of the image locker page: one ImageFolderView cell in normal mode per folder.
 * It works on the list it is given, so folders added or removed here change that list.
 */
class FolderListAdapter extends BaseAdapter {

  private final List<ImageFolder> folders;

  @SuppressWarnings("unchecked")
  FolderListAdapter(List folders) {
    this.folders = folders;
  }

  /**
   * Compares by reference, as the folder events carry the stored folder objects.
   */
  public boolean containsFolder(ImageFolder folder) {
    return folders.contains(folder);
  }

  /**
   * A new folder goes first, where the newest folders are listed.
   */
  public void addFolder(ImageFolder folder) {
    folders.add(0, folder);
    notifyDataSetChanged();
  }

  public void removeFolder(ImageFolder folder) {
    folders.remove(folder);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return folders.size();
  }

  @Override
  public ImageFolder getItem(int position) {
    return folders.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageFolderView cell = (ImageFolderView) convertView;
    if (cell == null) {
      cell = new ImageFolderView(parent.getContext());
    }
    cell.setInfo(folders.get(position));
    return cell;
  }
}
