/*
 * Runnable that opens the folder-rename overlay with the layer's folder as its tag, then hides the
 * protect overlay with its default hide.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.R;
import com.jb.utils.view.OverlayManager;
import com.jb.utils.view.OverlayOptions;

class RenameLayerOpener implements Runnable {
    /**
     * Supplies the folder, which is read when run executes, not when this opener is built.
     */
    final ImageFolderInfoLayer layer;

    RenameLayerOpener(ImageFolderInfoLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        OverlayOptions opts = new OverlayOptions();
        opts.tag = layer.folder;
        OverlayManager.getInstance().showOverlay(R.id.layer_folder_rename, opts);
        OverlayManager.getInstance().hideOverlayDefault(R.id.layer_protect);
    }
}
