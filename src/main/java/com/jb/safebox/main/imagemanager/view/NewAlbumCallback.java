/*
 * Confirm handler of the new-album input dialog inside the album choose layer. An empty name keeps
 * the dialog open and shows a toast. Otherwise a folder is created, announced, passed on as the
 * chosen album, and the layer is closed.
 */
package com.jb.safebox.main.imagemanager.view;

import android.text.TextUtils;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.NewFolderDialog;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class NewAlbumCallback implements ConfirmListener {

  private final AlbumChooseLayer layer;
  private final NewFolderDialog inputDialog;

  NewAlbumCallback(AlbumChooseLayer layer, NewFolderDialog inputDialog) {
    this.layer = layer;
    this.inputDialog = inputDialog;
  }

  @Override
  public void onLeftClick() {
    inputDialog.dismiss();
  }

  @Override
  public void onRightClick() {
    // TextUtils.isEmpty rejects only null or zero-length text, so a name made of spaces is
    // accepted.
    if (TextUtils.isEmpty(inputDialog.getFolderName())) {
      ToastUtils.show(R.string.folder_rename_empyt_tips);
    } else {
      // 建文件夹
      ImageFolder folder = new ImageFolder();
      folder.folderName = inputDialog.getFolderName();
      AppDataManager.getInstance().getImageFolderManager().addFolder(folder);
      // 消息通知界面
      EventBus.getDefault().post(new EventMessages.ImageLoadEvent(folder, 0));
      inputDialog.dismiss();
      // The listener is optional; the layer is closed whether or not one is set, after the dialog
      // has been dismissed.
      if (layer.listener != null) {
        layer.listener.onAlbumSelected(folder);
      }
      layer.onBackPressed();
    }
  }
}
