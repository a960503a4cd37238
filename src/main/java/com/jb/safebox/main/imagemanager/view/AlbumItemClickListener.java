/*
 * Opens the tapped album. The grid gets a new ImageListAdapter for that folder, so it starts
 * outside selection mode. The folder list is hidden, the image panel is shown and the add button
 * is animated in. The toolbar title and the empty view are refreshed, and the tap is reported
 * together with its folder.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.View;
import android.widget.AdapterView;

import com.jb.safebox.main.imagemanager.ImageStatReporter;
import com.jb.safebox.main.imagemanager.db.ImageFolder;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {

  final ImageManagerView managerView;

  AlbumItemClickListener(ImageManagerView managerView) {
    this.managerView = managerView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ImageFolder folder = (ImageFolder) parent.getItemAtPosition(position);
    managerView.imageGrid.setAdapter(new ImageListAdapter(folder));
    managerView.folderView.setVisibility(View.GONE);
    managerView.imagePanel.setVisibility(View.VISIBLE);
    managerView.animateAddFolderButton(true);
    managerView.updateToolbarTitle();
    managerView.updateEmptyView();
    ImageStatReporter.reportFolderSource("sample_album_cli", folder);
  }

}
