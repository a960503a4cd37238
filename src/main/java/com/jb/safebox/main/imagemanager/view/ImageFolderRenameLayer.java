/*
 * Full-screen layer for typing a new name for an image folder. show() takes the folder from
 * args.data, puts its display name fully selected into the edit field and raises the keyboard. On
 * the ok button, empty text is rejected with a toast. Otherwise the layer renames the cloud copy,
 * saves the new name locally, posts an ImageLoadEvent for the folder and closes itself. Back and
 * the toolbar back button both go through onBackPressed, which hides the keyboard before closing
 * the layer by its id.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.CloudImageManager;
import com.jb.safebox.main.imagemanager.ImageStatReporter;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.KeyboardUtils;
import com.jb.utils.ToastUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;

public class ImageFolderRenameLayer extends RelativeLayout implements View.OnClickListener,
        View.OnFocusChangeListener, Layer {

    private EditText nameEdit;
    private ToolbarView toolbar;
    private ImageFolder folder;

    public ImageFolderRenameLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees the event, but returning true consumes every touch so nothing
        // under this layer receives it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameEdit = (EditText) findViewById(R.id.folderName);
        nameEdit.setOnFocusChangeListener(this);
        // Keyboard editor actions are handled by a separate listener that holds this layer.
        nameEdit.setOnEditorActionListener(new RenameEditorActionListener(this));
        toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolbar.setTitle(getContext().getString(R.string.folder_rename_titile));
        toolbar.setBtBack(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void show(Layer.LayerAnimationCallback args) {
        folder = (ImageFolder) args.data;
        String name = folder.getDisplayName();
        nameEdit.setText(name);
        // Selecting the whole name lets typing replace it; this is skipped for an empty name.
        if (name.length() > 0) {
            nameEdit.setSelection(0, name.length());
        }
        nameEdit.requestFocus();
        KeyboardUtils.setSoftInputVisible(nameEdit, true);
    }

    @Override
    public boolean hide(Layer.LayerAnimationCallback args) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtils.setSoftInputVisible(nameEdit, false);
        ViewLayerManager.getInstance().hideLayer(R.id.layer_folder_rename);
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public boolean onHomePressed() {
        return false;
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isInterceptingTouch() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            Editable text = nameEdit.getText();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(getContext().getString(R.string.folder_rename_empyt_tips));
            } else {
                // The cloud rename runs before folderName is overwritten, so the folder object it
                // gets still holds the old name.
                CloudImageManager.renameCloudFolder(this.folder, text.toString());
                folder.folderName = text.toString();
                // The folder is marked renamed and saved. The event then carries this same object,
                // so ImageFolderInfoLayer, which compares by reference, redraws.
                folder.renamed = 1;
                AppDataManager.getInstance().getImageFolderManager().update(folder);

                EventBus.getDefault().post(new EventMessages.ImageLoadEvent(folder, 2));
                ViewLayerManager.getInstance().hideLayer(R.id.layer_folder_rename);
                StatisticsManager.getInstance().trackEvent("pic_pack_rename", new String[0]);
                ImageStatReporter.reportFolderSource("sample_album_rename", folder);
            }
        } else if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard follows the field's focus: shown on gain, hidden on loss.
        if (v == nameEdit) {
            if (hasFocus) {
                KeyboardUtils.setSoftInputVisible(v, true);
            } else {
                KeyboardUtils.setSoftInputVisible(v, false);
            }
        }
    }

}
